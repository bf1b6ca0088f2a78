package com.evvania.katalon.onboarding.core.application.controller;

import com.evvania.katalon.onboarding.core.presentation.part.KnowledgeHubPart;

/**
 * Handles what the Knowledge Hub page offers.
 */
public interface IKnowledgeHubNavigationController {
    /**
     * Gives the controller the part to update.
     */
    void setPart(KnowledgeHubPart part);

    /**
     * Opens the overview page.
     */
    void openOverviewPage();

    /**
     * Opens a tour: its page, or the tour itself when it has not begun.
     */
    void onTourItemClicked(String tourId);

    /**
     * Opens a knowledge item.
     */
    void onKnowledgeItemClicked(String itemId);

    /**
     * Starts a tour again.
     */
    void onReplayClicked(String tourId);

    /**
     * Rates a tour.
     */
    void onRated(String tourId, int rate);

    /**
     * Goes back to the page before.
     */
    void navigateBack();

    /**
     * Switches the page's tab.
     */
    void switchTab(String tabId);
}
