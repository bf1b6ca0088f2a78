package com.evvania.katalon.onboarding.core.application.controller;

import com.evvania.katalon.onboarding.core.domain.model.KnowledgeItem;
import com.evvania.katalon.onboarding.core.domain.model.OnboardingTour;
import com.evvania.katalon.onboarding.core.domain.model.OnboardingTourProgress;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;

/**
 * Carries out what the Knowledge Hub asks for.
 */
public interface IKnowledgeController {
    /**
     * Starts the tour; a failure shows the error dialog.
     */
    void startTour(OnboardingTour tour);

    /**
     * Opens the article in the desktop's browser.
     */
    void startKnowledgeItem(KnowledgeItem item) throws IOException, URISyntaxException;

    /**
     * Saves the rating held in the progress, with the user's feedback.
     */
    void rateTour(OnboardingTour tour, OnboardingTourProgress progress, String feedback)
            throws UnsupportedEncodingException;

    /**
     * Shows the host's error dialog.
     */
    void showErrorDialog(Exception exception, String message);
}
