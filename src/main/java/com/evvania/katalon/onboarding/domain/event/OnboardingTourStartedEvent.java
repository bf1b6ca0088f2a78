package com.evvania.katalon.onboarding.domain.event;

import com.evvania.katalon.onboarding.core.domain.model.OnboardingTour;

/**
 * Data of the ONBOARDING/TOUR_STARTED event.
 */
public class OnboardingTourStartedEvent {
    private final OnboardingTour tour;

    /**
     * @param tour the tour.
     */
    public OnboardingTourStartedEvent(OnboardingTour tour) {
        this.tour = tour;
    }

    /**
     * @return the tour.
     */
    public OnboardingTour getTour() {
        return tour;
    }
}
