package com.evvania.katalon.onboarding.onboardingtour;

import com.evvania.katalon.onboarding.core.domain.model.OnboardingTour;
import com.evvania.katalon.onboarding.domain.tour.TourHandler;

/**
 * Makes the handler that runs a tour.
 */
public interface IOnboardingTourRegistry {
    /**
     * @return a new handler of the tour, or null when the plug-in has none for it.
     */
    TourHandler getTourHandler(OnboardingTour tour);
}
