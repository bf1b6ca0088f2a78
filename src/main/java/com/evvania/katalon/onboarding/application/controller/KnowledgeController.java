/*
 * Passes the Knowledge Hub's requests to the injected knowledge manager. Only startTour catches
 * failures: it logs them and shows an error dialog. startKnowledgeItem and rateTour let their
 * checked exceptions reach the caller, and showErrorDialog puts every message under the Knowledge
 * Hub error title.
 */
package com.evvania.katalon.onboarding.application.controller;

import com.evvania.katalon.composer.components.impl.dialogs.MultiStatusErrorDialog;
import com.evvania.katalon.composer.components.log.LoggerSingleton;
import com.evvania.katalon.onboarding.core.application.controller.IKnowledgeController;
import com.evvania.katalon.onboarding.core.application.service.IKnowledgeManager;
import com.evvania.katalon.onboarding.core.constants.OnboardingMessageConstants;
import com.evvania.katalon.onboarding.core.domain.model.KnowledgeItem;
import com.evvania.katalon.onboarding.core.domain.model.OnboardingTour;
import com.evvania.katalon.onboarding.core.domain.model.OnboardingTourProgress;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;

import org.eclipse.e4.core.di.annotations.Creatable;

/**
 * Hands what the Knowledge Hub asks for to the knowledge manager.
 */
@Creatable
@Singleton
public class KnowledgeController implements IKnowledgeController {
    /**
     * Set by field injection, so the controller must be obtained from the injector; one built with
     * new keeps this null.
     */
    @Inject
    private IKnowledgeManager knowledgeManager;

    @Override
    public void startTour(OnboardingTour tour) {
        // Catches Exception because the manager's startTour declares it; the caller of this method
        // never sees the failure.
        try {
            knowledgeManager.startTour(tour);
        } catch (Exception e) {
            // Logs first, so the stack trace is kept even after the dialog is closed.
            LoggerSingleton.logError(e);
            showErrorDialog(e, OnboardingMessageConstants.ERROR_STARTING_ONBOARDING_TOUR);
        }
    }

    @Override
    public void startKnowledgeItem(KnowledgeItem item) throws IOException, URISyntaxException {
        // Not caught here: IOException and URISyntaxException reach the caller, which must report
        // them.
        knowledgeManager.startKnowledgeItem(item);
    }

    @Override
    public void rateTour(OnboardingTour tour, OnboardingTourProgress progress, String feedback)
            throws UnsupportedEncodingException {
        knowledgeManager.rateTour(tour, progress, feedback);
    }

    @Override
    public void showErrorDialog(Exception exception, String message) {
        // The title is always the Knowledge Hub one; only the message comes from the caller.
        MultiStatusErrorDialog.showErrorDialog(exception,
                OnboardingMessageConstants.ERROR_DIALOG_TITLE_KNOWLEDGE_HUB_ERROR, message);
    }
}
