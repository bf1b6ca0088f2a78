/*
 * Drives the Knowledge Hub through HostFixture, whose start() runs before each test. Each test
 * seeds stored tour progress with saveProgress, opens the overview through navigation() or clicks
 * elements on the page, and waits for page text with awaitPage. A dialog the test expects is
 * registered with answer before the call that opens it, and the returned list is read afterwards
 * as that dialog's texts. Results are checked on the page, in the browser URL, in the progress
 * file, or through a new TourRepository.
 */
package com.evvania.katalon.onboarding;

import static com.evvania.katalon.onboarding.HostFixture.answer;
import static com.evvania.katalon.onboarding.HostFixture.awaitPage;
import static com.evvania.katalon.onboarding.HostFixture.browser;
import static com.evvania.katalon.onboarding.HostFixture.clickOnPage;
import static com.evvania.katalon.onboarding.HostFixture.navigation;
import static com.evvania.katalon.onboarding.HostFixture.pumpUntil;
import static com.evvania.katalon.onboarding.HostFixture.saveProgress;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvania.katalon.onboarding.core.constants.OnboardingMessageConstants;
import com.evvania.katalon.onboarding.core.domain.model.OnboardingTourItem;
import com.evvania.katalon.onboarding.domain.repository.TourRepository;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class KnowledgeHubTest {
    /**
     * Package-private rather than private so TourTest can import it statically and drive the same
     * tour.
     */
    static final String TEST_SUITE_TOUR = OnboardingTourItem.TEST_SUITE_EXECUTOR_TOUR.getTourId();

    private static final String WEB_TOUR = OnboardingTourItem.WEB_RECORDING_TOUR.getTourId();

    @BeforeEach
    void start() {
        HostFixture.start();
    }

    @Test
    void overviewListsToursWithStoredProgressAndItemsUnderTabs() {
        // The stored 40 appears on the overview as the tour's percentage. The web tour, with
        // nothing saved, is listed at 0%.
        saveProgress(TEST_SUITE_TOUR, 40, 0);
        navigation().openOverviewPage();
        awaitPage("Run a test suite 40%");
        assertTrue(HostFixture.pageText().contains("Record a web test 0%"));

        // Each tab click changes the page URL's query to tab=articles or tab=tours, which the
        // asserts read through the browser.
        clickOnPage("tab-articles");
        awaitPage("The practical test pyramid");
        assertTrue(browser().getUrl().contains("tab=articles"));
        clickOnPage("tab-tours");
        awaitPage("Run a test suite 40%");
        assertTrue(browser().getUrl().contains("tab=tours"));
    }

    @Test
    void knowledgeItemGoesToTheDesktopAndAnUnknownOneShowsTheError() {
        // Registered before the click because the error dialog is expected to have been answered
        // by the time onKnowledgeItemClicked returns; the list is then joined and searched.
        List<String> unknown = answer(OnboardingMessageConstants.ERROR_DIALOG_TITLE_KNOWLEDGE_HUB_ERROR, "OK");
        navigation().onKnowledgeItemClicked("missing");
        String shown = String.join("\n", unknown);
        assertTrue(shown.contains(OnboardingMessageConstants.ERROR_ACCESSING_KNOWLEDGE_ITEM));
        // The message names the unknown id itself.
        assertTrue(shown.contains("missing is not found"));

        // This machine's desktop has no browser, so the desktop's refusal is shown in its place.
        List<String> known = answer(OnboardingMessageConstants.ERROR_DIALOG_TITLE_KNOWLEDGE_HUB_ERROR, "OK");
        navigation().onKnowledgeItemClicked("test-pyramid");
        // Only the not-found wording is ruled out, because the dialog text for a known item
        // depends on the desktop.
        assertFalse(String.join("\n", known).contains("is not found"));
    }

    @Test
    void openingATourFollowsItsProgress() throws Exception {
        // Cancel dismisses the start dialog, and the test checks only that the dialog appeared.
        List<String> startDialog = answer(OnboardingMessageConstants.START_TOUR_DIALOG_TITLE, "Cancel");
        navigation().onTourItemClicked(TEST_SUITE_TOUR);
        assertFalse(startDialog.isEmpty());

        saveProgress(TEST_SUITE_TOUR, 30, 0);
        navigation().openOverviewPage();
        // With 30 stored, clicking the tour on the page leads to its page showing the stored
        // percentage.
        clickOnPage("tour-" + TEST_SUITE_TOUR);
        awaitPage("30% done");

        List<String> error = answer(OnboardingMessageConstants.ERROR_DIALOG_TITLE_ONBOARDING_TOUR_ERROR, "OK");
        // The web tour cannot be created in this host, so the tour error dialog is expected. The
        // file check shows that no record for that tour id was written.
        navigation().onTourItemClicked(WEB_TOUR);
        assertTrue(String.join("\n", error).contains(OnboardingMessageConstants.ERROR_UNABLE_TO_CREATE_ONBOARDING_TOUR));
        assertFalse(Files.readString(HostFixture.PROGRESS_FILE.toPath()).contains(WEB_TOUR));
    }

    @Test
    void rateBackAndReplay() {
        saveProgress(TEST_SUITE_TOUR, 100, 0);
        navigation().openOverviewPage();
        clickOnPage("tour-" + TEST_SUITE_TOUR);
        awaitPage("100% done");

        // Registered before the rate-4 click, because the rating dialog is answered as part of
        // rating.
        List<String> rating = answer(OnboardingMessageConstants.RATING_DIALOG_TITLE, "OK", "Clear steps");
        clickOnPage("rate-4");
        // The URL is polled until it holds the percent-encoded form of "rating":4 (%22 is a double
        // quote, %3A a colon). The repository must then hold the same rating.
        pumpUntil(() -> !rating.isEmpty() && browser().getUrl().contains("%22rating%22%3A4"));
        assertEquals(4, new TourRepository().getProgressById(TEST_SUITE_TOUR).getRating());

        // Back returns to the hub. Replay then restarts the finished tour from 0% in the running
        // state.
        clickOnPage("back");
        awaitPage("Knowledge Hub");
        clickOnPage("tour-" + TEST_SUITE_TOUR);
        clickOnPage("replay");
        awaitPage("0% done (running)");
        // Two steps back lead from the replayed tour's page to the list, which then shows the
        // reset 0%.
        navigation().navigateBack();
        navigation().navigateBack();
        awaitPage("Run a test suite 0%");
    }
}
