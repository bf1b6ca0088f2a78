package com.evvania.katalon.onboarding.domain.event;

import com.evvania.katalon.onboarding.core.domain.model.OnboardingTour;
import com.evvania.katalon.onboarding.core.domain.model.OnboardingTourProgress;

/**
 * Data of the ONBOARDING/STEP_COMPLETED event.
 */
public class OnboardingStepCompletedEvent {
    private final OnboardingTour tour;

    private final OnboardingTourProgress progress;

    /**
     * @param tour the tour.
     * @param progress its progress.
     */
    public OnboardingStepCompletedEvent(OnboardingTour tour, OnboardingTourProgress progress) {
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
