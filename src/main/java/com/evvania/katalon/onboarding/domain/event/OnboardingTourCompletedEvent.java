package com.evvania.katalon.onboarding.domain.event;

import com.evvania.katalon.onboarding.core.domain.model.OnboardingTour;
import com.evvania.katalon.onboarding.core.domain.model.OnboardingTourProgress;

/**
 * Data of the ONBOARDING/TOUR_COMPLETED event.
 */
public class OnboardingTourCompletedEvent {
    private final OnboardingTour tour;

    private final OnboardingTourProgress progress;

    /**
     * @param tour the tour.
     * @param progress its progress.
     */
    public OnboardingTourCompletedEvent(OnboardingTour tour, OnboardingTourProgress progress) {
        this.tour = tour;
        this.progress = progress;
    }

    /**
     * @return the tour.
     */
    public OnboardingTour getTour() {
        return tour;
    }

    /**
     * @return its progress.
     */
    public OnboardingTourProgress getProgress() {
        return progress;
    }
}
