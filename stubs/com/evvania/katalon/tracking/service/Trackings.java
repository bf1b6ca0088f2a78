/*
 * Stands in for the host IDE: its usage tracking, which here only logs what it is given.
 */
package com.evvania.katalon.tracking.service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Trackings {
    private static final Logger LOGGER = LoggerFactory.getLogger("tracking");

    /** Tracks a tour's start. */
    public static void trackOnboardingTourStart(String tourId) {
        LOGGER.info("tour start: {}", tourId);
    }

    /** Tracks a tour's completion. */
    public static void trackOnboardingTourComplete(String tourId) {
        LOGGER.info("tour complete: {}", tourId);
    }

    /** Tracks a completed step. */
    public static void trackOnboardingTourCompletedStep(String stepId, String tourId) {
        LOGGER.info("step completed: {} of {}", stepId, tourId);
    }

    /** Tracks a tour's exit, or a resume when exited is false. */
    public static void trackOnboardingTourExit(String tourId, boolean exited) {
        LOGGER.info("tour exit: {} {}", tourId, exited);
    }

    /** Tracks a rating and its feedback. */
    public static void trackOnboardingTourFeedback(String tourId, int rating, String feedback) {
        LOGGER.info("tour feedback: {} {} {}", tourId, rating, feedback);
    }

    /** Tracks a navigation to a tour's page. */
    public static void trackNavigateToTour(String tourId) {
        LOGGER.info("navigate to tour: {}", tourId);
    }
}
