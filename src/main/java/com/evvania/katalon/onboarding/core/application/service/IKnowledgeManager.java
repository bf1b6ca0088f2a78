package com.evvania.katalon.onboarding.core.application.service;

import com.evvania.katalon.onboarding.core.domain.model.KnowledgeItem;
import com.evvania.katalon.onboarding.core.domain.model.OnboardingTour;
import com.evvania.katalon.onboarding.core.domain.model.OnboardingTourProgress;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;

/**
 * Runs tours, opens articles and saves ratings.
 */
public interface IKnowledgeManager {
    /**
     * Runs the tour from its first step.
     */
    void startTour(OnboardingTour tour) throws Exception;

    /**
     * Opens the article in the desktop's browser.
     */
    void startKnowledgeItem(KnowledgeItem item) throws IOException, URISyntaxException;

    /**
     * Saves the progress with its rating and tracks the feedback.
     */
    void rateTour(OnboardingTour tour, OnboardingTourProgress progress, String feedback)
            throws UnsupportedEncodingException;
}
