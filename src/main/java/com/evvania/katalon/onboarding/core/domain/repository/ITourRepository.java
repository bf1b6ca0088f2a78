package com.evvania.katalon.onboarding.core.domain.repository;

import com.evvania.katalon.onboarding.core.domain.model.OnboardingTourProgress;

/**
 * Keeps the current user's tour progress.
 */
public interface ITourRepository {
    /**
     * @return the stored progress of the tour, a zero record when none is stored, or null for no id.
     */
    OnboardingTourProgress getProgressById(String tourId);

    /**
     * Stores the progress, replacing the tour's earlier record.
     */
    void updateProgress(OnboardingTourProgress progress);

    /**
     * @return every progress record of the current user as a JSON array.
     */
    String getAllProgressAsJson();
}
