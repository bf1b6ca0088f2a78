/*
 * Runs the test-suite tour through the host's SWT window. Before each test the host starts, the
 * tour's start dialog is answered with its start button, the tour is launched, the Integration
 * dialog is answered with OK and the project is opened, so the first step's popover can be
 * awaited. Steps are driven by waiting until NativePopoverHandler.stepInfoPopover shows a given
 * description in its Link, then pressing its buttons or acting on the host's widgets. Stored
 * progress is read back through a new TourRepository each time.
 */
package com.evvania.katalon.onboarding;

import static com.evvania.katalon.onboarding.HostFixture.answer;
import static com.evvania.katalon.onboarding.HostFixture.click;
import static com.evvania.katalon.onboarding.HostFixture.navigation;
import static com.evvania.katalon.onboarding.HostFixture.pumpUntil;
import static com.evvania.katalon.onboarding.HostFixture.shell;
import static com.evvania.katalon.onboarding.KnowledgeHubTest.TEST_SUITE_TOUR;
import static com.evvania.katalon.onboarding.core.constants.OnboardingMessageConstants.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvania.katalon.application.HostWindow;
import com.evvania.katalon.composer.components.util.ComponentFinder;
import com.evvania.katalon.onboarding.core.domain.model.OnboardingTourProgress;
import com.evvania.katalon.onboarding.domain.repository.TourRepository;
import com.evvania.katalon.onboarding.presentation.popover.NativePopoverHandler;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TourTest {
    private HostWindow window;

    /** Closes the tour's error dialog, so that a step that fails makes the next wait fail rather than hang. */
    private final Listener closeErrorDialog = event -> {
        // The SWT.Show filter sees each shell as it becomes visible. The close is queued with
        // asyncExec, so it runs after the Show event returns.
        if (event.widget instanceof Shell shell && ERROR_DIALOG_TITLE_ONBOARDING_TOUR_ERROR.equals(shell.getText())) {
            shell.getDisplay().asyncExec(shell::close);
        }
    };

    @BeforeEach
    void startTourAndOpenProject() {
        window = HostFixture.start();
        // The start dialog must be answered during onTourItemClicked, since the very next line
        // expects the list to be filled.
        List<String> startDialog = answer(START_TOUR_DIALOG_TITLE, START_TOUR_BUTTON);
        navigation().onTourItemClicked(TEST_SUITE_TOUR);
        assertFalse(startDialog.isEmpty());
        // openProject shows the Integration dialog with MessageDialog.openInformation, which
        // blocks until the dialog closes, so its answer has to be registered first. The
        // integration-closed topic is posted only after that dialog closes.
        answer("Integration", "OK");
        window.openProject();
    }

    @AfterEach
    void keepErrorDialogs() {
        // Only the full-run test adds the filter. It is removed after every test so that the
        // error-dialog test can answer that dialog itself instead of having it closed.
        HostFixture.display.removeFilter(SWT.Show, closeErrorDialog);
    }

    @Test
    void testSuiteExecutorTourRunsToItsEnd() {
        HostFixture.display.addFilter(SWT.Show, closeErrorDialog);
        press(TEST_SUITE_TOUR_INTRODUCE_TEST_CASE_ON_EXPLORER_DESCRIPTION, POPOVER_NEXT_BUTTON);
        awaitPopover(TEST_SUITE_TOUR_INTRODUCE_TEST_SUITE_ON_EXPLORER_DESCRIPTION);
        // One step has been passed with Next, and the stored percentage is 7.
        assertEquals(7, progress().getPercentage());
        window.openNewTestSuiteDialog();
        awaitPopover(TEST_SUITE_TOUR_CREATE_NEW_TEST_SUITE_DESCRIPTION);
        click(button(shell("New Test Suite"), "OK"));
        awaitPopover(TEST_SUITE_TOUR_ADD_TEST_CASES_DESCRIPTION);
        // The hub page follows the running tour: three steps in, it shows 21% with the running
        // marker.
        HostFixture.awaitPage("21% done (running)");
        click(find(ToolItem.class, "Add"));
        awaitPopover(TEST_SUITE_TOUR_SELECT_TEST_CASES_DESCRIPTION);
        List<TreeItem> testCases = ComponentFinder.findAllByType(shell("Test Case Browser"), TreeItem.class);
        // setChecked sends no SWT event. The next wait relies on the tour seeing the checked first
        // and third test cases by itself.
        testCases.get(0).setChecked(true);
        testCases.get(2).setChecked(true);
        awaitPopover(TEST_SUITE_TOUR_SAVE_TEST_SUITE_DESCRIPTION);
        click(button(shell("Test Case Browser"), "OK"));
        awaitPopover(TEST_SUITE_TOUR_RUN_TEST_SUITE_DESCRIPTION);
        // The Run item is found by RUN_LABEL, whose shortcut text differs on macOS.
        click(find(ToolItem.class, HostWindow.RUN_LABEL));
        press(TEST_SUITE_TOUR_INTRODUCE_LOG_VIEWER_DESCRIPTION, POPOVER_NEXT_BUTTON);
        // After Next on the log viewer step, only the first group is recorded as complete.
        assertEquals(List.of("create-test-suite-and-add-test-case"), progress().getCompletedGroupIds());

        awaitPopover(TEST_SUITE_TOUR_INTRODUCE_TEST_SUITE_RESULT_DESCRIPTION);
        CTabItem result = find(CTabItem.class, "Result");
        // CTabFolder.setSelection does not notify listeners, so a Selection event with its item
        // set to the Result tab is sent by hand, as a user's click would send it.
        Event select = new Event();
        select.item = result;
        result.getParent().setSelection(result);
        result.getParent().notifyListeners(SWT.Selection, select);
        press(TEST_SUITE_TOUR_INTRODUCE_EXPORT_REPORT_DESCRIPTION, POPOVER_NEXT_BUTTON);
        press(TEST_SUITE_TOUR_INTRODUCE_REPORT_ON_EXPLORER_DESCRIPTION, POPOVER_NEXT_BUTTON);
        awaitPopover(TEST_SUITE_TOUR_INTRODUCE_REPORT_ON_TRUE_PLATFORM_STEP_1_DESCRIPTION);
        click(find(ToolItem.class, "Katalon True Platform"));
        press(TEST_SUITE_TOUR_INTRODUCE_REPORT_ON_TRUE_PLATFORM_STEP_2_DESCRIPTION, POPOVER_FINISH_BUTTON);

        // Finish ends the tour, but the percentage is polled rather than asserted at once. All
        // four groups are then expected in the order they were completed.
        pumpUntil(() -> progress().getPercentage() == 100);
        assertEquals(List.of("create-test-suite-and-add-test-case", "run-test-suite-and-view-result",
                "review-test-report", "review-true-platform"), progress().getCompletedGroupIds());
        // The page must show 100% and lose the running marker once the tour has ended.
        pumpUntil(() -> HostFixture.pageText().contains("100% done") && !HostFixture.pageText().contains("running"));
    }

    @Test
    void closeButtonLeavesTheTourOrStaysInIt() {
        Shell popover = awaitPopover(TEST_SUITE_TOUR_INTRODUCE_TEST_CASE_ON_EXPLORER_DESCRIPTION);
        // The ampersand in "&No" is SWT's mnemonic marker on the confirm dialog's button.
        // Answering No keeps the popover open.
        List<String> stay = answer(CONFIRM_EXIT_TOUR_TITLE, "&No");
        click(button(popover, "X"));
        assertFalse(stay.isEmpty());
        assertFalse(popover.isDisposed());

        List<String> leave = answer(CONFIRM_EXIT_TOUR_TITLE, "&Yes");
        // Yes leaves the tour: the popover is disposed, and no shell but the main window stays
        // visible.
        click(button(popover, "X"));
        assertFalse(leave.isEmpty());
        assertTrue(NativePopoverHandler.stepInfoPopover.isDisposed());
        assertOnlyMainWindowShows();
        // Leaving resets the stored percentage to 0, and the page drops the running marker.
        pumpUntil(() -> HostFixture.pageText().contains("0% done") && !HostFixture.pageText().contains("running"));
        assertEquals(0, progress().getPercentage());
    }

    @Test
    void stepWhoseTargetNeverAppearsEndsInTheErrorDialog() {
        awaitPopover(TEST_SUITE_TOUR_INTRODUCE_TEST_CASE_ON_EXPLORER_DESCRIPTION);
        // Disposing the Test Suites item removes the next step's target. Pressing Next must then
        // end in the error dialog, whose message names that step's id.
        find(TreeItem.class, "Test Suites").dispose();
        List<String> error = answer(ERROR_DIALOG_TITLE_ONBOARDING_TOUR_ERROR, "OK");
        press(TEST_SUITE_TOUR_INTRODUCE_TEST_CASE_ON_EXPLORER_DESCRIPTION, POPOVER_NEXT_BUTTON);
        // The error does not come within the click, so the list is polled.
        pumpUntil(() -> !error.isEmpty());
        assertTrue(String.join("\n", error).contains(
                MessageFormat.format(ERROR_SETUP_ONBOARDING_STEP, "introduce_test_suite_on_explorer")));
        assertOnlyMainWindowShows();
    }

    private void assertOnlyMainWindowShows() {
        // Compares the visible shells with a list that holds only the main window, so any popover
        // or dialog still showing fails the test.
        assertEquals(List.of(window.getShell()),
                Arrays.stream(HostFixture.display.getShells()).filter(Shell::isVisible).toList());
    }

    private static OnboardingTourProgress progress() {
        return new TourRepository().getProgressById(TEST_SUITE_TOUR);
    }

    private static Shell awaitPopover(String description) {
        // Waits until a popover exists, is not disposed and its Link shows exactly this
        // description. Matching the text tells a new step's popover from the one left by the step
        // before.
        pumpUntil(() -> NativePopoverHandler.stepInfoPopover != null && !NativePopoverHandler.stepInfoPopover.isDisposed()
                && description.equals(ComponentFinder.findByType(NativePopoverHandler.stepInfoPopover.getShell(),
                        Link.class).getText()));
        return NativePopoverHandler.stepInfoPopover.getShell();
    }

    private static void press(String description, String buttonText) {
        click(button(awaitPopover(description), buttonText));
    }

    private static Button button(Shell shell, String text) {
        return ComponentFinder.findByTypeAndText(shell, Button.class, text);
    }

    /**
     * Searches only the main window's widget tree. Dialog shells are looked up through
     * HostFixture.shell instead.
     */
    private <T extends Widget> T find(Class<T> type, String text) {
        return ComponentFinder.findByTypeAndText(window.getShell(), type, text);
    }
}
