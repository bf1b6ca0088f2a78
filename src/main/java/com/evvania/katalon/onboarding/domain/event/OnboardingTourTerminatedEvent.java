package com.evvania.katalon.onboarding.domain.event;

import com.evvania.katalon.onboarding.core.domain.model.OnboardingTour;

/**
 * Data of the ONBOARDING/TOUR_TERMINATED event.
 */
public class OnboardingTourTerminatedEvent {
    private final OnboardingTour tour;

    /**
     * @param tour the tour.
     */
    public OnboardingTourTerminatedEvent(OnboardingTour tour) {
        this.tour = tour;
    }

    /**
     * @return the tour.
     */
    public OnboardingTour getTour() {
        return tour;
    }
}
