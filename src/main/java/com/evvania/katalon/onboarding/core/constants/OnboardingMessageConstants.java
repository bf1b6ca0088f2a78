package com.evvania.katalon.onboarding.core.constants;

/**
 * Texts of the onboarding plug-in. Those with a placeholder are used with MessageFormat.
 */
public class OnboardingMessageConstants {
    private OnboardingMessageConstants() {
    }

    /** Title of the welcome dialog. */
    public static final String WELCOME_DIALOG_TITLE = "Welcome";

    /** Message of the welcome dialog. */
    public static final String WELCOME_DIALOG_MESSAGE = "Welcome to the onboarding! The Knowledge Hub lists guided tours "
            + "that walk you through the IDE step by step, and articles to read when you need them.";

    /** Title of the rating dialog. */
    public static final String RATING_DIALOG_TITLE = "Rate this tour";

    /** Message of the rating dialog; {0} is the rating, {1} the tour title. */
    public static final String RATING_DIALOG_MESSAGE = "You rated {1} {0} of 5. Tell us more (optional):";

    /** Title of the dialog that starts the Test Suite Executor tour. */
    public static final String START_TOUR_DIALOG_TITLE = "Start the tour";

    /** Message of the dialog that starts the Test Suite Executor tour; {0} is the tour title. */
    public static final String START_TOUR_DIALOG_MESSAGE = "{0}\n\nThe tour starts once a project is open: "
            + "start it, then open a project.";

    /** Label of the button that starts a tour. */
    public static final String START_TOUR_BUTTON = "Start";

    /** Title of the question asked by the popover close button. */
    public static final String CONFIRM_EXIT_TOUR_TITLE = "Leave the tour";

    /** Question asked by the popover close button. */
    public static final String CONFIRM_EXIT_TOUR_MESSAGE = "Do you want to leave the tour? Your progress so far is kept.";

    /** Label of the popover Next button. */
    public static final String POPOVER_NEXT_BUTTON = "Next";

    /** Label of the popover Finish button. */
    public static final String POPOVER_FINISH_BUTTON = "Finish";

    /** Title of the error dialogs of the Knowledge Hub. */
    public static final String ERROR_DIALOG_TITLE_KNOWLEDGE_HUB_ERROR = "Knowledge Hub error";

    /** Title of the error dialogs of a tour. */
    public static final String ERROR_DIALOG_TITLE_ONBOARDING_TOUR_ERROR = "Onboarding tour error";

    /** Error opening a knowledge item. */
    public static final String ERROR_ACCESSING_KNOWLEDGE_ITEM = "Unable to open the knowledge item.";

    /** Error opening a tour item. */
    public static final String ERROR_ACCESSING_TOUR_ITEM = "Unable to open the tour.";

    /** Error starting a tour. */
    public static final String ERROR_STARTING_ONBOARDING_TOUR = "Unable to start the tour.";

    /** Error loading the tour progress file. */
    public static final String ERROR_FAILED_TO_LOAD_TOUR_PROGRESS = "Failed to load the tour progress.";

    /** Error saving the tour progress file; {0} is the cause. */
    public static final String ERROR_FAILED_TO_SAVE_TOUR_PROGRESS = "Failed to save the tour progress: {0}";

    /** Error loading the Knowledge Hub data. */
    public static final String ERROR_FAILED_TO_LOAD_KNOWLEDGE_HUB = "Failed to load the Knowledge Hub.";

    /** Error opening the overview page. */
    public static final String ERROR_FAILED_TO_OPEN_OVERVIEW_PAGE = "Failed to open the overview page.";

    /** Error handling an onboarding event; {0} is its topic. */
    public static final String ERROR_HANDLING_ONBOARDING_EVENT = "Failed to handle the onboarding event {0}.";

    /** Error for an item that is not a tour; {0} is its id. */
    public static final String ERROR_ITEM_IS_NOT_A_TOUR = "The item {0} is not a tour.";

    /** Error for an item that the hub lacks; {0} is its id. */
    public static final String ERROR_ITEM_IS_NOT_FOUND = "The item {0} is not found.";

    /** Error navigating back. */
    public static final String ERROR_NAVIGATING_BACK_TO_PREVIOUS_PAGE = "Failed to go back to the previous page.";

    /** Error rating a tour. */
    public static final String ERROR_RATING_ONBOARDING_TOUR = "Failed to rate the tour.";

    /** Error replaying a tour. */
    public static final String ERROR_REPLAYING_ONBOARDING_TOUR = "Failed to replay the tour.";

    /** Error setting up a step; {0} is the step id or the cause. */
    public static final String ERROR_SETUP_ONBOARDING_STEP = "Failed to set up the onboarding step {0}.";

    /** Reason for a tour without a handler. */
    public static final String ERROR_TOUR_NOT_FOUND = "No handler is registered for this tour.";

    /** Error for an unknown tour id; {0} is the id. */
    public static final String ERROR_TOUR_NOT_FOUND_BY_ID = "No tour has the id {0}.";

    /** Error creating a tour. */
    public static final String ERROR_UNABLE_TO_CREATE_ONBOARDING_TOUR = "Unable to create the onboarding tour.";

    /** Log message when the Test Cases folder is not found. */
    public static final String TEST_SUITE_TOUR_FAILED_TO_FIND_TEST_CASE_MENU = "Failed to find the Test Cases folder.";

    /** Log message when the Test Suites folder is not found. */
    public static final String TEST_SUITE_TOUR_FAILED_TO_FIND_TEST_SUITE_MENU = "Failed to find the Test Suites folder.";

    /** Step 1 of the Test Suite Executor tour. */
    public static final String TEST_SUITE_TOUR_INTRODUCE_TEST_CASE_ON_EXPLORER_DESCRIPTION = "Your test cases live in the "
            + "Test Cases folder. A test suite runs several of them together.";

    /** Step 2. */
    public static final String TEST_SUITE_TOUR_INTRODUCE_TEST_SUITE_ON_EXPLORER_DESCRIPTION = "Right-click Test Suites "
            + "and choose New Test Suite to create one.";

    /** Step 3. */
    public static final String TEST_SUITE_TOUR_CREATE_NEW_TEST_SUITE_DESCRIPTION = "Name your test suite, then click OK.";

    /** Step 4. */
    public static final String TEST_SUITE_TOUR_ADD_TEST_CASES_DESCRIPTION = "Click Add to pick the test cases of the suite.";

    /** Step 5. */
    public static final String TEST_SUITE_TOUR_SELECT_TEST_CASES_DESCRIPTION = "Tick two test cases.";

    /** Step 6. */
    public static final String TEST_SUITE_TOUR_SAVE_TEST_SUITE_DESCRIPTION = "Click OK to add them to the suite.";

    /** Step 7. */
    public static final String TEST_SUITE_TOUR_RUN_TEST_SUITE_DESCRIPTION = "Click Run to execute the test suite.";

    /** Step 9. */
    public static final String TEST_SUITE_TOUR_INTRODUCE_LOG_VIEWER_DESCRIPTION = "The Log Viewer shows each step of "
            + "the run as it happens.";

    /** Step 10. */
    public static final String TEST_SUITE_TOUR_INTRODUCE_TEST_SUITE_RESULT_DESCRIPTION = "Click Result to see how "
            + "each test case went.";

    /** Step 11. */
    public static final String TEST_SUITE_TOUR_INTRODUCE_EXPORT_REPORT_DESCRIPTION = "Export report saves the result "
            + "to share it.";

    /** Step 12. */
    public static final String TEST_SUITE_TOUR_INTRODUCE_REPORT_ON_EXPLORER_DESCRIPTION = "Every run leaves a report "
            + "in the Reports folder.";

    /** Step 13. */
    public static final String TEST_SUITE_TOUR_INTRODUCE_REPORT_ON_TRUE_PLATFORM_STEP_1_DESCRIPTION = "Open this menu "
            + "to reach your reports online.";

    /** Step 14; its link opens the project page. */
    public static final String TEST_SUITE_TOUR_INTRODUCE_REPORT_ON_TRUE_PLATFORM_STEP_2_DESCRIPTION = "Your reports "
            + "are also on the <a>project page</a>. Click Finish to end the tour.";
}
