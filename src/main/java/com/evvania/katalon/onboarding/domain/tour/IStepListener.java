package com.evvania.katalon.onboarding.domain.tour;

import java.io.UnsupportedEncodingException;

/**
 * Told how a step of a tour ends.
 */
public interface IStepListener {
    /**
     * The user left the tour.
     */
    void onExit();

    /**
     * The step is done.
     */
    void onActionCompleted() throws UnsupportedEncodingException;

    /**
     * The step failed.
     */
    void onError(Exception e);

    /**
     * The user chose to stay in the tour.
     */
    void onResume();
}
