package com.evvania.katalon.onboarding.core.domain.model;

/**
 * The tours that the plug-in knows.
 */
public enum OnboardingTourItem {
    WEB_RECORDING_TOUR("web-recording-tour"),
    TEST_SUITE_EXECUTOR_TOUR("test-suite-executor-tour");

    private final String tourId;

    OnboardingTourItem(String tourId) {
        this.tourId = tourId;
    }

    /**
     * @return the tour's id.
     */
    public String getTourId() {
        return tourId;
    }

    /**
     * @return the tour with the id, or null for an unknown id.
     */
    public static OnboardingTourItem fromTourId(String tourId) {
        for (OnboardingTourItem item : values()) {
            if (item.tourId.equals(tourId)) {
                return item;
            }
        }
        return null;
    }
}
