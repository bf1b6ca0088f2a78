package com.evvania.katalon.onboarding.core.domain.model;

/**
 * A guided tour of the Knowledge Hub; its id is one of {@link OnboardingTourItem}.
 */
public class OnboardingTour extends BaseItem {
}
