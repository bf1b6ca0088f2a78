/*
 * Builds a guided onboarding tour that walks the user through creating a test suite, adding
 * exactly two test cases, running it, reviewing the log, result and report, and finally opening
 * the platform menu from the toolbar. The constructor assembles four ordered step groups of
 * NativeStepHandler objects. Each step gets lambdas that locate a shell and a target widget, plus
 * hooks that run before and after the step and when the user interacts with the target. All steps
 * share one OverlayManager, and the first step only starts after two one-shot event subscriptions
 * have set their volatile flags. The execution and project-URL controllers are injected through
 * setters, and a null controller is tolerated.
 */
package com.evvania.katalon.onboarding.onboardingtour;

import com.katalon.execution.controller.IExecutionController;
import com.evvania.katalon.composer.components.event.EventBrokerSingleton;
import com.evvania.katalon.composer.components.impl.constants.StringConstants;
import com.evvania.katalon.composer.components.impl.tree.FolderTreeEntity;
import com.evvania.katalon.composer.components.impl.util.TreeEntityUtil;
import com.evvania.katalon.composer.components.services.UISynchronizeService;
import com.evvania.katalon.composer.components.util.ComponentFinder;
import com.evvania.katalon.composer.components.util.ComponentUtil;
import com.evvania.katalon.composer.components.util.ShellManager;
import com.evvania.katalon.composer.components.util.UITimeUtil;
import com.evvania.katalon.composer.helpers.KatalonPartHelper;
import com.evvania.katalon.constants.GlobalMessageConstants;
import com.evvania.katalon.controller.ProjectController;
import com.evvania.katalon.entity.project.ProjectEntity;
import com.evvania.katalon.onboarding.core.constants.OnboardingMessageConstants;
import com.evvania.katalon.onboarding.core.domain.model.OnboardingTour;
import com.evvania.katalon.onboarding.domain.tour.NativeStepHandler;
import com.evvania.katalon.onboarding.domain.tour.OverlayManager;
import com.evvania.katalon.onboarding.domain.tour.StepGroupHandler;
import com.evvania.katalon.onboarding.domain.tour.StepHandler;
import com.evvania.katalon.onboarding.domain.tour.TourHandler;
import com.evvania.katalon.onboarding.presentation.popover.NativePopoverHandler;
import com.evvania.katalon.testops.core.services.ITestOpsController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.openqa.selenium.Platform;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestSuiteExecutorTour extends TourHandler {

    /**
     * Set by the project-load event handler, which can fire on another thread; volatile makes the
     * write visible to the waitToStart check of the first step.
     */
    private volatile boolean isProjectLoadClass;

    /**
     * Second gate for the first step: together with isProjectLoadClass it must be true before the
     * tour starts, so the tour never opens over the integration dialog.
     */
    private volatile boolean isTruePlatformDialogClosed = false;

    private static final Logger logger = LoggerFactory.getLogger(TestSuiteExecutorTour.class);

    /**
     * Exact count, not a minimum: the select step finishes only when precisely this many tree
     * items are checked.
     */
    private static final int REQUIRED_TEST_CASES_SELECTION = 2;

    private static final int DIALOG_POSITION_Y_OFFSET = 20;

    /**
     * Delay before the first poll of the execution controller, which gives the launcher time to
     * register the run before hasActiveExecutions is trusted.
     */
    private static final long LAUNCHER_START_DELAY_MS = 5000L;

    /**
     * Poll interval for the active-execution check started in the wait step.
     */
    private static final long LAUNCHER_STATUS_CHECK_INTERVAL_MS = 1000L;

    private static final long FIRST_STEP_DELAY_MS = 30000L;

    /**
     * Passed as the timeout argument to every UITimeUtil.waitFor call in the run and interaction
     * steps.
     */
    private static final long WAIT_FOR_EXECUTION_COMPLETE_TIMEOUT = 0;

    private final IEventBroker eventBroker = EventBrokerSingleton.getInstance().getEventBroker();

    /**
     * The manager is given this tour's cleanup as its callback, and cleanup disposes the manager
     * again, so the overlay's lifetime is tied to the tour.
     */
    private OverlayManager overlayManager = new OverlayManager(this::cleanup);

    private IExecutionController executionController;

    private ITestOpsController testOpsController;

    /**
     * Steps are built first, then both subscriptions are registered. If either event fires before
     * subscription, its flag stays false and the first step never passes waitToStart.
     */
    public TestSuiteExecutorTour(OnboardingTour tour) {
        super(tour);
        create();
        subscribeProjectOpenedEvent();
        subscribeTestOpsDialogClosedEvent();
    }

    /**
     * Must be set before the wait-for-execution step polls; otherwise hasActiveExecutions reports
     * false and the wait ends at once.
     */
    public void setExecutionController(IExecutionController executionController) {
        this.executionController = executionController;
    }

    /**
     * Optional; when it is left unset, the link handler of the last step opens the fallback
     * address from getTestOpsProjectUrl.
     */
    public void setTestOpsController(ITestOpsController testOpsController) {
        this.testOpsController = testOpsController;
    }

    /**
     * One-shot handler: it expands the test case folder, raises the load flag and then
     * unsubscribes itself, so later project loads do not repeat the work.
     */
    private void subscribeProjectOpenedEvent() {
        eventBroker.subscribe("PROJECT/LOAD_CLASS", new EventHandler() {
            @Override
            public void handleEvent(Event event) {
                // expandTestCaseFolder swallows its own exceptions, so the flag and unsubscribe
                // below still run when the expand fails.
                expandTestCaseFolder();
                isProjectLoadClass = true;
                eventBroker.unsubscribe(this);
            }
        });
    }

    /**
     * One-shot handler that raises the dialog-closed flag on the first matching event and then
     * removes itself.
     */
    private void subscribeTestOpsDialogClosedEvent() {
        eventBroker.subscribe("PROJECT/TRUE_PLATFORM_INTEGRATION_DIALOG_CLOSED", new EventHandler() {
            @Override
            public void handleEvent(Event event) {
                isTruePlatformDialogClosed = true;
                eventBroker.unsubscribe(this);
            }
        });
    }

    /**
     * Posts an expand request for the test case root of the current project to the explorer. Any
     * failure, such as a missing current project, is only logged.
     */
    private void expandTestCaseFolder() {
        try {
            ProjectEntity projectEntity = ProjectController.getInstance().getCurrentProject();
            FolderTreeEntity testCaseFolder = TreeEntityUtil.getTestCaseFolderTreeEntity(projectEntity);
            eventBroker.post("EXPLORER/EXPAND_TREE_ENTITY", testCaseFolder);
        } catch (Exception e) {
            logger.error("Failed to expand test case folder", e);
        }
    }

    /**
     * The order of addStepHandler and addStepGroupHandler calls is the order the user sees: 6
     * steps to build the suite, 3 to run it, 3 to review the report, and 2 for the platform menu.
     */
    private void create() {
        StepGroupHandler firstStepGroup = new StepGroupHandler(this, "create-test-suite-and-add-test-case");
        firstStepGroup.addStepHandler(getTestCaseOnExplorerStep());
        firstStepGroup.addStepHandler(getTestSuiteOnExplorerStep());
        firstStepGroup.addStepHandler(getCreateNewTestSuiteStep());
        firstStepGroup.addStepHandler(getAddTestCasesStep());
        firstStepGroup.addStepHandler(getSelectTestCasesStep());
        firstStepGroup.addStepHandler(getSaveTestSuiteStep());

        StepGroupHandler secondStepGroup = new StepGroupHandler(this, "run-test-suite-and-view-result");
        secondStepGroup.addStepHandler(getRunTestCaseStep());
        secondStepGroup.addStepHandler(getWaitForExecutionStep());
        secondStepGroup.addStepHandler(getIntroduceLogViewerStep());

        StepGroupHandler thirdStepGroup = new StepGroupHandler(this, "review-test-report");
        thirdStepGroup.addStepHandler(getIntroduceTestSuiteResultStep());
        thirdStepGroup.addStepHandler(getIntroduceExportReportStep());
        thirdStepGroup.addStepHandler(getReportOnExplorerStep());

        StepGroupHandler fourthStepGroup = new StepGroupHandler(this, "review-true-platform");
        fourthStepGroup.addStepHandler(getIntroduceReportOnTruePlatformStep1());
        fourthStepGroup.addStepHandler(getIntroduceReportOnTruePlatformStep2());

        addStepGroupHandler(firstStepGroup);
        addStepGroupHandler(secondStepGroup);
        addStepGroupHandler(thirdStepGroup);
        addStepGroupHandler(fourthStepGroup);

    }

    /**
     * First step of the tour. It highlights the test case root in the explorer tree and waits for
     * the project to load and the integration dialog to close before showing.
     */
    private StepHandler getTestCaseOnExplorerStep() {
        NativeStepHandler stepInfo = new NativeStepHandler("introduce_test_case_on_explorer");

        stepInfo.description = OnboardingMessageConstants.TEST_SUITE_TOUR_INTRODUCE_TEST_CASE_ON_EXPLORER_DESCRIPTION;

        stepInfo.beforeStep = () -> {
            // A previous run of the tour may have disposed the shared overlay through cleanup, so
            // it is rebuilt and opened before this step points overlay and parentOverlay at it.
            if (overlayManager.isOverlayDisposed()) {
                overlayManager.getOrCreateOverlay();
                overlayManager.openOverlay();
            }
            stepInfo.overlay = overlayManager.getCurrentOverlay();
            stepInfo.parentOverlay = overlayManager.getCurrentOverlay();
        };

        stepInfo.dialogFinder = timer -> {
            return ShellManager.getMainShell();
        };

        stepInfo.targetFinder = (mainShell) -> {
            try {
                // The cast assumes the explorer part stack widget is a Composite. Any exception
                // here is logged, reported through stepInfo.error, and turned into a null target.
                Composite explorerWidget = (Composite) KatalonPartHelper.getExplorerPartStack().getWidget();
                Tree explorerTreeView = ComponentFinder.findByType(explorerWidget, Tree.class);
                if (explorerTreeView == null) {
                    return null;
                }
                return ComponentFinder.findByTypeAndText(explorerTreeView, TreeItem.class, StringConstants.ROOT_FOLDER_NAME_TEST_CASE);
            } catch (Exception e) {
                logger.error(OnboardingMessageConstants.TEST_SUITE_TOUR_FAILED_TO_FIND_TEST_CASE_MENU, e);
                stepInfo.error(e);
                return null;
            }
        };

        stepInfo.nextable = true;

        stepInfo.keepTarget = true;

        stepInfo.findElementTimeoutMs = 30000L;

        stepInfo.waitToStartTimeout = 0L;

        stepInfo.waitToStart = args -> {
            // Both volatile flags are read on each check; the step starts only once both events
            // have arrived, in either order.
            return isProjectLoadClass && isTruePlatformDialogClosed;
        };

        stepInfo.keepOverlay = true;

        stepInfo.position = SWT.LEFT;

        // args[1] holds the target bounds. The dialog goes 10 px right of the target and is
        // shifted by the tab bar height minus the offset. For example, with target x=100,
        // width=200, y=50 and a tab height of 30, the dialog lands at (310, 60).
        stepInfo.guidingDialogPositionProvider = (shell, args) -> {
            Rectangle targetArea = (Rectangle) args[1];
            return new Point(
                targetArea.x + targetArea.width + 10,
                targetArea.y + ComponentUtil.getTabNavHeight() - DIALOG_POSITION_Y_OFFSET
            );
        };

        return stepInfo;

    }

    /**
     * Highlights the test suite root. The step advances through the interaction observer rather
     * than a Next button, because nextable is not set.
     */
    private StepHandler getTestSuiteOnExplorerStep() {
        NativeStepHandler stepInfo = new NativeStepHandler("introduce_test_suite_on_explorer");
        stepInfo.description = OnboardingMessageConstants.TEST_SUITE_TOUR_INTRODUCE_TEST_SUITE_ON_EXPLORER_DESCRIPTION;
        stepInfo.dialogFinder = (timer) -> {
            return ShellManager.getMainShell();
        };

        stepInfo.beforeStep = () -> {
            stepInfo.overlay = overlayManager.getCurrentOverlay();
            stepInfo.parentOverlay = overlayManager.getCurrentOverlay();
        };

        stepInfo.targetFinder = (mainShell) -> {
            try {
                Composite explorerWidget = (Composite) KatalonPartHelper.getExplorerPartStack().getWidget();
                Tree explorerTreeView = ComponentFinder.findByType(explorerWidget, Tree.class);

                if (explorerTreeView == null) {
                    return null;
                }
                return ComponentFinder.findByTypeAndText(explorerTreeView, TreeItem.class, StringConstants.ROOT_FOLDER_NAME_TEST_SUITE);
            } catch (Exception e) {
                logger.error(OnboardingMessageConstants.TEST_SUITE_TOUR_FAILED_TO_FIND_TEST_SUITE_MENU, e);
                stepInfo.error(e);
                return null;
            }
        };

        stepInfo.keepTarget = true;

        stepInfo.position = SWT.LEFT;

        stepInfo.keepOverlay = true;

        // Interacting with the target starts polling for the dialog the user should open from the
        // test suite folder.
        stepInfo.onTargetInteractionObserver = () ->  waitForNewTestSuiteDialog(stepInfo);

        stepInfo.guidingDialogPositionProvider = (shell, args) -> {
            Rectangle targetArea = (Rectangle) args[1];
            // Same placement as the test case step, but 10 px higher, so for target y=50 and a tab
            // height of 30 the y value is 50.
            return new Point(
                targetArea.x + targetArea.width + 10,
                targetArea.y + ComponentUtil.getTabNavHeight() - DIALOG_POSITION_Y_OFFSET - 10
            );
        };

        return stepInfo;
    }

    /**
     * Polls ShellManager.getNewDialog every 300 ms and keeps the last result in an
     * AtomicReference, because the lambda cannot assign a local. When the poll succeeds, it checks
     * whether the dialog is the create-test-suite one, and only then cleans up the step so the
     * tour moves on.
     */
    private void waitForNewTestSuiteDialog(NativeStepHandler stepInfo) {
        AtomicReference<Shell> newDialogRef = new AtomicReference<>();
        UITimeUtil.waitFor((timer) -> {
            Shell dialog = ShellManager.getNewDialog();
            newDialogRef.set(dialog);
            return dialog != null && !dialog.isDisposed();
        }, () -> {
            Shell newDialog = newDialogRef.get();

            // If no dialog was found or it is not the "Create Test Suite" dialog,
            // ask the popover whether the tour should go on
            if ((newDialog == null || newDialog.isDisposed() ||
                 ComponentFinder.findByTypeAndText(newDialog, Text.class, "Create Test Suite") == null) &&
                NativePopoverHandler.stepInfoPopover != null && !NativePopoverHandler.stepInfoPopover.isDisposed()) {

                // The popover is marked closed before its beforeClose callback runs, so the
                // callback sees a close, not a confirm.
                NativePopoverHandler.stepInfoPopover.setReturnCode(IDialogConstants.CLOSE_ID);
                if (NativePopoverHandler.stepInfoPopover.getBeforeClose() != null) {
                    // A false answer from beforeClose means the user chose to stay in the tour.
                    // The wrong dialog is then closed and polling restarts by calling this method
                    // again.
                    boolean shouldContinueTour = !NativePopoverHandler.stepInfoPopover.getBeforeClose().call();

                    if (shouldContinueTour) {

                        if (newDialog != null && !newDialog.isDisposed()) {
                            newDialog.close();
                        }

                        // Wait for a new dialog to appear again
                        waitForNewTestSuiteDialog(stepInfo);

                    } else {
                        // Close the popover
                        NativePopoverHandler.stepInfoPopover.close();
                    }
                    // Returning here skips the cleanup below, so the step does not advance on a
                    // wrong dialog.
                    return;
                }
            }

            // The guard keeps cleanup from running twice when the step was already disposed, for
            // example by the user closing the tour.
            if (!stepInfo.isDisposed) {
                stepInfo.cleanup();
            }
        }, () ->  {
            stepInfo.error(new Exception());
        }, WAIT_FOR_EXECUTION_COMPLETE_TIMEOUT, 300L);
    }

    /**
     * Points at the OK button of the test suite saving dialog. triggerWhenClickTarget makes the
     * click on OK advance the step, and the overlay is released because the dialog is modal.
     */
    private StepHandler getCreateNewTestSuiteStep() {
        NativeStepHandler stepInfo = new NativeStepHandler("create_new_test_suite");

        stepInfo.description = OnboardingMessageConstants.TEST_SUITE_TOUR_CREATE_NEW_TEST_SUITE_DESCRIPTION;

        stepInfo.beforeStep = () -> {
            stepInfo.parentOverlay = overlayManager.getCurrentOverlay();
        };

        stepInfo.keepOverlay = false;

        stepInfo.triggerWhenClickTarget = true;

        stepInfo.dialogFinder = (timer) -> {
            return ShellManager.getTestSuiteSavingDialog();
        };

        stepInfo.targetFinder = (dialog) -> {
            return ComponentFinder.findByTypeAndText(dialog, Button.class, GlobalMessageConstants.DIA_OK);
        };

        return stepInfo;
    }

    private StepHandler getAddTestCasesStep() {
        NativeStepHandler stepInfo =  new NativeStepHandler("add_test_cases");

        stepInfo.description = OnboardingMessageConstants.TEST_SUITE_TOUR_ADD_TEST_CASES_DESCRIPTION;

        stepInfo.dialogFinder = (timer) -> {
            return ShellManager.getMainShell();
        };

        // Looks for the tool item labelled Add inside the editor part stack, which holds the newly
        // created test suite editor.
        stepInfo.targetFinder = (mainShell) -> {
            Composite editorWidget = (Composite) KatalonPartHelper.getEditorPartStack().getWidget();
            return ComponentFinder.findByTypeAndText(editorWidget, ToolItem.class, "Add");
        };

        stepInfo.beforeStep = () -> {
            stepInfo.overlay = overlayManager.getCurrentOverlay();
            stepInfo.parentOverlay = overlayManager.getCurrentOverlay();
        };

        stepInfo.triggerWhenClickTarget = true;

        stepInfo.position = SWT.LEFT | SWT.BOTTOM;

        stepInfo.keepOverlay = true;

        // After the click, the step waits until the test case browser dialog exists and is not
        // disposed, and only then cleans up, so the next step can find that dialog.
        stepInfo.onTargetInteractionObserver = () -> {
            UITimeUtil.waitFor((timer) -> {
                Shell testCaseBrowserDialog = ShellManager.getTestCaseBrowserDialog();
                return testCaseBrowserDialog != null && !testCaseBrowserDialog.isDisposed();
            }, () -> {
                if (!stepInfo.isDisposed) {
                    stepInfo.cleanup();
                }
            }, () ->  {
                stepInfo.error(new Exception());
            }, WAIT_FOR_EXECUTION_COMPLETE_TIMEOUT, 300L);
        };

        return stepInfo;
    }

    /**
     * Points at the tree of the test case browser dialog and advances only once exactly
     * REQUIRED_TEST_CASES_SELECTION items are checked.
     */
    private StepHandler getSelectTestCasesStep() {
        NativeStepHandler stepInfo = new NativeStepHandler("select_test_cases");

        stepInfo.description = OnboardingMessageConstants.TEST_SUITE_TOUR_SELECT_TEST_CASES_DESCRIPTION;

        stepInfo.dialogFinder = (timer) -> {
            return ShellManager.getTestCaseBrowserDialog();
        };

        stepInfo.targetFinder = (dialog) -> {
            return ComponentFinder.findByType(dialog, Tree.class);
        };

        stepInfo.beforeStep = () -> {
            stepInfo.parentOverlay = overlayManager.getCurrentOverlay();
        };

        stepInfo.onTargetInteractionObserver = () -> {
            UITimeUtil.waitFor((timer) -> {
                Shell testCaseBrowserDialog = ShellManager.getTestCaseBrowserDialog();
                if (testCaseBrowserDialog == null || testCaseBrowserDialog.isDisposed()) {
                    return false;
                }
                Tree testCaseTreeView = ComponentFinder.findByType(testCaseBrowserDialog, Tree.class);
                if (testCaseTreeView == null) {
                    return false;
                }
                // Counts every checked TreeItem in the tree, so folder items count too when they
                // carry a check. With two checked the wait succeeds; one or three keep it polling.
                List<TreeItem> testCaseItems = ComponentFinder.findAllByType(testCaseTreeView, TreeItem.class);
                int selectedTestCases = 0;
                for (TreeItem testCase : testCaseItems) {
                    if (testCase.getChecked()) {
                        selectedTestCases++;
                    }
                }
                if (selectedTestCases == REQUIRED_TEST_CASES_SELECTION) {
                    return true;
                }
                return false;
            }, () -> {
                if (!stepInfo.isDisposed) {
                    stepInfo.cleanup();
                }
            }, () ->  {
                stepInfo.error(new Exception());
            }, WAIT_FOR_EXECUTION_COMPLETE_TIMEOUT, 300L);
        };

        // Space in pixels reserved to the left of the popover close button.
        stepInfo.marginLeftXButton = 10;

        stepInfo.keepOverlay = false;

        stepInfo.position = SWT.RIGHT;

        // Places the dialog 10 px left of the target and DIALOG_POSITION_Y_OFFSET below its top.
        // For a target at (400, 100) this gives (390, 120).
        stepInfo.guidingDialogPositionProvider = (shell, args) -> {
            Rectangle targetArea = (Rectangle) args[1];
            return new Point(
                targetArea.x - 10,
                targetArea.y + DIALOG_POSITION_Y_OFFSET
            );
        };

        return stepInfo;
    }

    /**
     * Points at the OK button of the test case browser dialog; clicking it confirms the selection
     * and moves on to the run group.
     */
    private StepHandler getSaveTestSuiteStep() {
        NativeStepHandler stepInfo = new NativeStepHandler("save_test_suite");

        stepInfo.description = OnboardingMessageConstants.TEST_SUITE_TOUR_SAVE_TEST_SUITE_DESCRIPTION;

        stepInfo.beforeStep = () -> {
            stepInfo.parentOverlay = overlayManager.getCurrentOverlay();
        };

        stepInfo.dialogFinder = (timer) -> {
            return ShellManager.getTestCaseBrowserDialog();
        };

        stepInfo.targetFinder = (dialog) -> {
            return ComponentFinder.findByTypeAndText(dialog, Button.class, GlobalMessageConstants.DIA_OK);
        };

        stepInfo.triggerWhenClickTarget = true;

        stepInfo.position = SWT.RIGHT | SWT.BOTTOM;

        stepInfo.keepOverlay = true;

        return stepInfo;
    }

    private StepHandler getRunTestCaseStep() {
        // The run tool item's text includes the shortcut, which differs between macOS and other
        // systems, so the exact label is chosen from the Selenium Platform check.
        String findingText = Platform.getCurrent().is(Platform.MAC) ? "Run (Command + Shift + A)" : "Run (Ctrl + Shift + A)";

        NativeStepHandler stepInfo = new NativeStepHandler("run_test_suite");

        stepInfo.description = OnboardingMessageConstants.TEST_SUITE_TOUR_RUN_TEST_SUITE_DESCRIPTION;

        // Opens a new group, so the overlay is recreated if an earlier modal step or cleanup
        // disposed it.
        stepInfo.beforeStep = () -> {
            if(overlayManager.isOverlayDisposed()) {
                overlayManager.getOrCreateOverlay();
                overlayManager.openOverlay();
            }
            stepInfo.overlay = overlayManager.getCurrentOverlay();
        };

        stepInfo.dialogFinder = (timer) -> {
            return ShellManager.getMainShell();
        };

        stepInfo.targetFinder = (mainShell) -> {
            return ComponentFinder.findByTypeAndText(mainShell, ToolItem.class, findingText);
        };

        stepInfo.keepOverlay = true;

        stepInfo.triggerWhenClickTarget = true;

        stepInfo.iconPath = "toolbar/play_24@2x.png";

        // A click on the drop-down arrow of the run item would open its menu. The menu is hidden
        // again so only the main button part drives the tour; this lookup assumes the item and its
        // Run menu exist.
        stepInfo.customClickHandler = event -> {
            if (event.detail == SWT.ARROW) {
                Shell shell = ShellManager.getMainShell();
                Widget item = ComponentFinder.findByTypeAndText(shell, ToolItem.class, findingText);
                Menu runMenu = ComponentFinder.findByTypeAndText(item, Menu.class, "Run");
                runMenu.setVisible(false);
            }
        };

        return stepInfo;
    }

    /**
     * Shows no target: mainScript waits LAUNCHER_START_DELAY_MS, then polls hasActiveExecutions
     * every LAUNCHER_STATUS_CHECK_INTERVAL_MS and calls completeStep once nothing is running. A 12
     * s run finishes on roughly the eighth poll after the 5 s delay.
     */
    private StepHandler getWaitForExecutionStep() {
        NativeStepHandler stepInfo = new NativeStepHandler("wait_for_execution");

        stepInfo.waitToStartTimeout = WAIT_FOR_EXECUTION_COMPLETE_TIMEOUT;

        stepInfo.beforeStep = () -> {
            stepInfo.parentOverlay = overlayManager.getCurrentOverlay();
        };

        stepInfo.keepOverlay = false;

        stepInfo.mainScript = () -> {

            UITimeUtil.setTimeout(() -> {
                UITimeUtil.waitFor((timer) -> {
                    return !hasActiveExecutions();
                }, stepInfo::completeStep, WAIT_FOR_EXECUTION_COMPLETE_TIMEOUT, LAUNCHER_STATUS_CHECK_INTERVAL_MS);
            }, LAUNCHER_START_DELAY_MS);

        };

        return stepInfo;
    }

    /**
     * Returns false when no controller was injected. In that case the wait step finishes at the
     * first poll instead of blocking the tour.
     */
    private boolean hasActiveExecutions() {
        if (executionController == null) {
            logger.warn("Execution controller is not initialized.");
            return false;
        }

        boolean result = executionController.hasActiveExecutions();

        logger.info("Check active executions: {}", result);

        return result;
    }

    /**
     * Highlights the Log Viewer tab. The search runs through Display.syncExec because SWT widgets
     * may only be read on the UI thread.
     */
    private StepHandler getIntroduceLogViewerStep() {
        NativeStepHandler stepInfo = new NativeStepHandler("introduce_log_viewer");

        stepInfo.description = OnboardingMessageConstants.TEST_SUITE_TOUR_INTRODUCE_LOG_VIEWER_DESCRIPTION;

        stepInfo.beforeStep = () -> {
            stepInfo.parentOverlay = overlayManager.getCurrentOverlay();
        };

        stepInfo.dialogFinder = (timer) -> {
            return ShellManager.getMainShell();
        };

        stepInfo.targetFinder = (mainShell) -> {
            if (mainShell == null || mainShell.isDisposed()) {
                return null;
            }
            List<CTabItem> tabItems = new ArrayList<>();
            // syncExec blocks until the runnable finishes, so tabItems is filled before it is read
            // below. The disposal check is repeated because the shell can close between the outer
            // check and the UI thread run.
            Display.getDefault().syncExec(() -> {
                if (mainShell.isDisposed()) {
                    return;
                }
                tabItems.addAll(
                    ComponentFinder.findAllByType(mainShell, CTabFolder.class)
                        .stream()
                        .filter(Objects::nonNull)
                        .filter(folder -> !folder.isDisposed())
                        .flatMap(folder -> Arrays.stream(folder.getItems()))
                        .filter(Objects::nonNull)
                        .filter(item -> !item.isDisposed() && "Log Viewer".equals(item.getText()))
                        .toList()
                );
            });

            // When several folders contain a matching tab, the first one found is used; when there
            // are none, null makes the handler keep looking.
            return tabItems.isEmpty() ? null : tabItems.get(0);
        };

        stepInfo.nextable = true;

        return stepInfo;
    }

    /**
     * Same tab search as the log viewer step, but for the tab labelled Result. Clicking that tab
     * advances the tour.
     */
    private StepHandler getIntroduceTestSuiteResultStep() {
        NativeStepHandler stepInfo = new NativeStepHandler("introduce_test_suite_result");

        stepInfo.description = OnboardingMessageConstants.TEST_SUITE_TOUR_INTRODUCE_TEST_SUITE_RESULT_DESCRIPTION;

        stepInfo.beforeStep = () -> {
            stepInfo.overlay = overlayManager.getCurrentOverlay();
        };

        stepInfo.dialogFinder = (timer) -> {
            return ShellManager.getMainShell();
        };

        stepInfo.targetFinder = (mainShell) -> {
            if (mainShell == null || mainShell.isDisposed()) {
                return null;
            }
            List<CTabItem> tabItems = new ArrayList<>();
            Display.getDefault().syncExec(() -> {
                if (mainShell.isDisposed()) {
                    return;
                }
                tabItems.addAll(
                    ComponentFinder.findAllByType(mainShell, CTabFolder.class)
                        .stream()
                        .filter(Objects::nonNull)
                        .filter(folder -> !folder.isDisposed())
                        .flatMap(folder -> Arrays.stream(folder.getItems()))
                        .filter(Objects::nonNull)
                        .filter(item -> !item.isDisposed() && "Result".equals(item.getText()))
                        .toList()
                );
            });

            return tabItems.isEmpty() ? null : tabItems.get(0);
        };

        stepInfo.keepOverlay = false;

        stepInfo.triggerWhenClickTarget = true;

        stepInfo.position = SWT.TOP;

        return stepInfo;
    }

    /**
     * Introduces the export report tool item but disables it for the duration of the step, so a
     * click cannot open export while the popover explains it. afterStep enables it again.
     */
    private StepHandler getIntroduceExportReportStep() {
        NativeStepHandler stepInfo = new NativeStepHandler("introduce_export_report");

        stepInfo.description = OnboardingMessageConstants.TEST_SUITE_TOUR_INTRODUCE_EXPORT_REPORT_DESCRIPTION;

        stepInfo.dialogFinder = (timer) -> {
            return ShellManager.getMainShell();
        };

        stepInfo.targetFinder = this::findExportReportToolItem;

        stepInfo.beforeStep = () -> {

            stepInfo.parentOverlay = overlayManager.getCurrentOverlay();

            // asyncExec is needed because findExportReportToolItem throws when it is not called on
            // the UI thread.
            UISynchronizeService.asyncExec(() -> {
                ToolItem exportReportItem = findExportReportToolItem(ShellManager.getMainShell());
                if (exportReportItem != null) {
                    exportReportItem.setEnabled(false);
                }
            });
        };

        stepInfo.afterStep = () -> {

            UISynchronizeService.asyncExec(() -> {
                ToolItem exportReportItem = findExportReportToolItem(ShellManager.getMainShell());
                if (exportReportItem != null) {
                    exportReportItem.setEnabled(true);
                }
            });
        };

        stepInfo.nextable = true;

        stepInfo.keepOverlay = false;

        stepInfo.position = SWT.RIGHT | SWT.BOTTOM;

        return stepInfo;
    }

    /**
     * Highlights the report root folder in the explorer with the same placement rule as the test
     * case step. Errors go to stepInfo.error without logging.
     */
    private StepHandler getReportOnExplorerStep() {
        NativeStepHandler stepInfo = new NativeStepHandler("introduce_report_on_explorer");

        stepInfo.description = OnboardingMessageConstants.TEST_SUITE_TOUR_INTRODUCE_REPORT_ON_EXPLORER_DESCRIPTION;

        stepInfo.dialogFinder = (timer) -> {
            return ShellManager.getMainShell();
        };

        stepInfo.beforeStep = () -> {
            stepInfo.parentOverlay = overlayManager.getCurrentOverlay();
        };

        stepInfo.targetFinder = (mainShell) -> {
            try {
                Composite explorerWidget = (Composite) KatalonPartHelper.getExplorerPartStack().getWidget();
                Tree explorerTreeView = ComponentFinder.findByType(explorerWidget, Tree.class);

                if (explorerTreeView == null) {
                    return null;
                }
                return ComponentFinder.findByTypeAndText(explorerTreeView, TreeItem.class, StringConstants.ROOT_FOLDER_NAME_REPORT);
            } catch (Exception e) {
                stepInfo.error(e);
                return null;
            }
        };

        stepInfo.nextable = true;

        stepInfo.position = SWT.LEFT;

        stepInfo.guidingDialogPositionProvider = (shell, args) -> {
            Rectangle targetArea = (Rectangle) args[1];
            return new Point(
                targetArea.x + targetArea.width + 10,
                targetArea.y + ComponentUtil.getTabNavHeight() - DIALOG_POSITION_Y_OFFSET
            );
        };

        return stepInfo;
    }

    /**
     * Points at the platform tool item and waits, through waitForTruePlatformMenuOpen, until the
     * user has opened its menu and an access entry is visible and enabled.
     */
    private StepHandler getIntroduceReportOnTruePlatformStep1() {
        NativeStepHandler stepInfo = new NativeStepHandler("introduce_true_platform_step_1");

        stepInfo.description = OnboardingMessageConstants.TEST_SUITE_TOUR_INTRODUCE_REPORT_ON_TRUE_PLATFORM_STEP_1_DESCRIPTION;

        stepInfo.dialogFinder = (timer) -> {
            return ShellManager.getMainShell();
        };

        stepInfo.targetFinder = this::findTruePlatformToolItem;

        stepInfo.onTargetInteractionObserver = () -> {
            waitForTruePlatformMenuOpen(stepInfo);
        };

        stepInfo.keepOverlay = false;

        stepInfo.position = SWT.LEFT | SWT.BOTTOM;

        return stepInfo;
    }

    private StepHandler getIntroduceReportOnTruePlatformStep2() {
        NativeStepHandler stepInfo = new NativeStepHandler("introduce_true_platform_step_2");

        stepInfo.description = OnboardingMessageConstants.TEST_SUITE_TOUR_INTRODUCE_REPORT_ON_TRUE_PLATFORM_STEP_2_DESCRIPTION;

        // The single link in the description opens the project URL in the system browser. Failures
        // to launch are logged and ignored.
        stepInfo.onDescriptionLinkClickHandlers = List.of(
            (index) -> {
                try {
                    String testOpsProjectUrl = getTestOpsProjectUrl();
                    logger.info("TestOps project URL: {}", testOpsProjectUrl);
                    Program.launch(testOpsProjectUrl);
                } catch (Exception e) {
                    logger.warn("Failed to open URL", e);
                }
            }
        );

        // The menu opened in the previous step would cover the popover, so it is hidden before
        // this step shows.
        stepInfo.beforeStep = () -> {
            ToolItem toolItem = findTruePlatformToolItem(ShellManager.getMainShell());
            if (toolItem != null) {
                Object data = toolItem.getData();
                if (data instanceof Menu) {
                    Menu menu = (Menu) data;
                    menu.setVisible(false);
                }
            }
        };

        // Kept outside the observer so the simulated click fires at most once, even if the
        // observer or the poll runs again.
        AtomicBoolean triedToOpenMenu = new AtomicBoolean(false);

        stepInfo.onTargetInteractionObserver = () -> {
            // Open the True Platform menu once by simulating a click on its tool item
            UITimeUtil.waitFor((timer) -> {
                // Once the click has been sent, the poll reports success at once. The success
                // callback is empty, so this step ends through the Finish button, not the menu.
                if (triedToOpenMenu.get()) {
                    return true;
                }

                ToolItem toolItem = findTruePlatformToolItem(ShellManager.getMainShell());
                if (toolItem != null) {
                    Object data = toolItem.getData();
                    if (data instanceof Menu) {
                        Menu menu = (Menu) data;
                        menu.setVisible(true);

                        logger.info("Simulate click on 'Katalon True Platform' tool item to show the menu");
                        // A Selection event with detail set to SWT.ARROW mimics a click on the
                        // drop-down arrow, so listeners on the tool item open its menu.
                        org.eclipse.swt.widgets.Event event = new org.eclipse.swt.widgets.Event();
                        event.detail = SWT.ARROW;
                        event.widget = toolItem;
                        toolItem.notifyListeners(SWT.Selection, event);

                        triedToOpenMenu.set(true);
                        return true;
                    }
                }
                return false;
            }, () -> {

            }, () ->  {
                stepInfo.error(new Exception());
            }, 0L, 300L);
        };

        stepInfo.dialogFinder = (timer) -> {
            return ShellManager.getMainShell();
        };

        stepInfo.targetFinder = this::findTruePlatformToolItem;

        stepInfo.marginLeftXButton = 10;

        stepInfo.useFinishButton = true;

        // args[0] is the popover bounds and args[1] the target bounds. The popover sits to the
        // left of the target with a 10 px gap. For a target x=800 and dialog width 300, x is 490.
        // Missing bounds fall back to (0, 0).
        stepInfo.guidingDialogPositionProvider = (shell, args) -> {
            Rectangle dialogArea = (Rectangle) args[0];
            Rectangle targetArea = (Rectangle) args[1];

            if (dialogArea != null && targetArea != null) {
                return new Point(
                    targetArea.x - dialogArea.width - 10,
                    targetArea.y
                );
            }
            return new Point(0, 0);
        };

        return stepInfo;
    }

    /**
     * Uses the injected controller's URL when it is non-null and non-empty. A null controller, an
     * empty result or an exception all lead to the fixed fallback address.
     */
    private String getTestOpsProjectUrl() {
        if (testOpsController != null) {
            try {
                String url = testOpsController.getProjectUrl();
                if (url != null && !url.isEmpty()) {
                    return url;
                }
            } catch (Exception e) {
                logger.error("Failed to get TestOps project URL", e);
            }
        }
        return "https://www.katalon.com/";
    }

    /**
     * Must run on the UI thread; elsewhere it throws IllegalStateException. It scans the items of
     * every live toolbar in the shell and returns the first one labelled Export report, or null.
     */
    private ToolItem findExportReportToolItem(Shell mainShell) {
        if (Display.getCurrent() == null) {
            throw new IllegalStateException("Must be called from UI thread");
        }

        if (mainShell == null || mainShell.isDisposed()) {
            return null;
        }
        return ComponentFinder.findAllByType(mainShell, ToolBar.class)
            .stream()
            .filter(toolbar -> toolbar != null && !toolbar.isDisposed())
            .flatMap(toolbar -> Arrays.stream(toolbar.getItems()))
            .filter(item -> item != null && !item.isDisposed() && "Export report".equals(item.getText()))
            .findFirst()
            .orElse(null);
    }

    /**
     * Same toolbar scan, matching either of the two labels the platform tool item can carry, so
     * both product namings are found.
     */
    private ToolItem findTruePlatformToolItem(Shell mainShell) {
        if (Display.getCurrent() == null) {
            throw new IllegalStateException("Must be called from UI thread");
        }

        if (mainShell == null || mainShell.isDisposed()) {
            return null;
        }
        return ComponentFinder.findAllByType(mainShell, ToolBar.class)
            .stream()
            .filter(toolbar -> toolbar != null && !toolbar.isDisposed())
            .flatMap(toolbar -> Arrays.stream(toolbar.getItems()))
            .filter(item -> item != null && !item.isDisposed() &&
                (("Katalon True Platform".equals(item.getText()) || "Katalon TestOps".equals(item.getText()))))
            .findFirst()
            .orElse(null);
    }

    /**
     * Returns an access menu item only when the tool item's data holds a Menu that is currently
     * visible, and the item is enabled. Both labels are tried, first for the tool item and then
     * for the menu item.
     */
    private MenuItem findTruePlatformAccessMenuItem(Shell mainShell) {
        if (Display.getCurrent() == null) {
            throw new IllegalStateException("Must be called from UI thread");
        }

        ToolItem toolItem = ComponentFinder.findByTypeAndText(mainShell, ToolItem.class, "Katalon True Platform");
        if (toolItem == null || toolItem.isDisposed()) {
            toolItem = ComponentFinder.findByTypeAndText(mainShell, ToolItem.class, "Katalon TestOps");
        }

        if (toolItem == null || toolItem.isDisposed()) {
            return null;
        }

        Object data = toolItem.getData();
        if (!(data instanceof Menu)) {
            return null;
        }

        Menu menu = (Menu) data;
        if (!menu.isVisible()) {
            return null;
        }

        MenuItem menuItem = ComponentFinder.findByTypeAndText(menu, MenuItem.class, "Access Katalon True Platform");
        if (menuItem == null || menuItem.isDisposed() || !menuItem.isEnabled()) {
            menuItem = ComponentFinder.findByTypeAndText(menu, MenuItem.class, "Access Katalon TestOps");
        }

        if (menuItem != null && !menuItem.isDisposed() && menuItem.isEnabled()) {
            logger.info("Found visible menu item 'Access Katalon True Platform': {}", menuItem);
            return menuItem;
        }
        return null;
    }

    /**
     * Polls every 300 ms until the access menu item is visible and enabled, which shows that the
     * user opened the menu. The step is then cleaned up unless it was already disposed.
     */
    private void waitForTruePlatformMenuOpen(NativeStepHandler stepInfo) {
        UITimeUtil.waitFor((timer) -> {
            Shell mainShell = ShellManager.getMainShell();
            if (mainShell == null || mainShell.isDisposed()) {
                return false;
            }

            MenuItem menuItem = findTruePlatformAccessMenuItem(mainShell);
            return menuItem != null;
        }, () -> {

            if (!stepInfo.isDisposed) {
                stepInfo.cleanup();
            }
        }, () ->  {
            stepInfo.error(new Exception());
        }, 0L, 300L);
    }

    /**
     * Called by the overlay manager and by the tour framework. It disposes the shared overlay,
     * which later steps recreate when they start a new group.
     */
    @Override
    public void cleanup() {
        if (overlayManager != null) {
            overlayManager.dispose();
        }
    }
}
