/*
 * Stands in for the host IDE: its main window, with the widgets that the tours look for. Open Project
 * fills the explorer and posts PROJECT/LOAD_CLASS, then PROJECT/TRUE_PLATFORM_INTEGRATION_DIALOG_CLOSED
 * once its integration dialog closes; New Test Suite, Add, Run, the result tabs and the platform menu
 * behave as plain versions of the IDE's own.
 */
package com.evvania.katalon.application;

import com.evvania.katalon.composer.components.event.EventBrokerSingleton;
import com.evvania.katalon.composer.components.impl.constants.StringConstants;
import com.evvania.katalon.composer.components.impl.tree.FolderTreeEntity;
import com.evvania.katalon.composer.components.util.ComponentFinder;
import com.evvania.katalon.composer.components.util.ShellManager;
import com.evvania.katalon.constants.GlobalMessageConstants;
import com.evvania.katalon.controller.ProjectController;
import com.evvania.katalon.entity.project.ProjectEntity;
import com.evvania.katalon.testops.core.services.ITestOpsController;
import com.katalon.execution.controller.IExecutionController;

import java.io.File;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.openqa.selenium.Platform;

public class HostWindow implements IExecutionController, ITestOpsController {
    /** The Run tool item's label: its shortcut uses Command on macOS and Ctrl elsewhere. */
    public static final String RUN_LABEL = Platform.getCurrent().is(Platform.MAC) ? "Run (Command + Shift + A)"
            : "Run (Ctrl + Shift + A)";

    /**
     * The project always holds these three fixed test cases, whereas the IDE lists the opened
     * project's own.
     */
    private static final String[] TEST_CASES = { "Login", "Search", "Checkout" };

    private static final int RUN_DURATION_MS = 3000;

    private final IEventBroker eventBroker = EventBrokerSingleton.getInstance().getEventBroker();

    private final Shell shell;

    private final Tree explorerTree;

    private final CTabFolder editorFolder;

    private final CTabFolder consoleFolder;

    private final Text logText;

    private final Composite hubArea;

    private volatile boolean running;

    private int runCount;

    /**
     * Builds the main window.
     */
    public HostWindow(Display display) {
        shell = new Shell(display);
        shell.setText("IDE (host stand-in)");
        shell.setData(ShellManager.ROLE, "main");
        shell.setLayout(new GridLayout());
        shell.setSize(1280, 800);

        ToolBar toolBar = new ToolBar(shell, SWT.FLAT | SWT.RIGHT);
        toolItem(toolBar, SWT.PUSH, "Open Project").addListener(SWT.Selection, e -> openProject());
        ToolItem runItem = toolItem(toolBar, SWT.DROP_DOWN, RUN_LABEL);
        Menu runMenu = menu(runItem, "Run", "Chrome");
        runItem.addListener(SWT.Selection, e -> {
            if (e.detail == SWT.ARROW) {
                runMenu.setVisible(true);
            } else {
                run();
            }
        });
        toolItem(toolBar, SWT.PUSH, "Export report");
        ToolItem platformItem = toolItem(toolBar, SWT.DROP_DOWN, "Katalon True Platform");
        Menu platformMenu = menu(platformItem, "Katalon True Platform", "Access Katalon True Platform");
        platformItem.addListener(SWT.Selection, e -> platformMenu.setVisible(true));

        SashForm sash = new SashForm(shell, SWT.HORIZONTAL);
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        CTabFolder explorerFolder = folder(sash, "explorer");
        explorerTree = new Tree(explorerFolder, SWT.SINGLE);
        tab(explorerFolder, "Tests Explorer", explorerTree);
        Menu treeMenu = new Menu(explorerTree);
        MenuItem newTestSuite = new MenuItem(treeMenu, SWT.PUSH);
        newTestSuite.setText("New Test Suite");
        newTestSuite.addListener(SWT.Selection, e -> openNewTestSuiteDialog());
        explorerTree.setMenu(treeMenu);

        SashForm center = new SashForm(sash, SWT.VERTICAL);
        editorFolder = folder(center, "editor");
        consoleFolder = folder(center, null);
        logText = new Text(consoleFolder, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL);
        tab(consoleFolder, "Log Viewer", logText);
        tab(consoleFolder, "Result", new Text(consoleFolder, SWT.MULTI | SWT.READ_ONLY));
        hubArea = new Composite(sash, SWT.NONE);
        hubArea.setLayout(new FillLayout());
        sash.setWeights(1, 2, 2);

        eventBroker.subscribe("EXPLORER/EXPAND_TREE_ENTITY", event -> {
            if (event.getProperty(IEventBroker.DATA) instanceof FolderTreeEntity folder) {
                TreeItem item = ComponentFinder.findByTypeAndText(explorerTree, TreeItem.class, folder.text());
                if (item != null) {
                    item.setExpanded(true);
                }
            }
        });
    }

    /**
     * @return the main window.
     */
    public Shell getShell() {
        return shell;
    }

    /**
     * @return where the Knowledge Hub part goes.
     */
    public Composite getHubArea() {
        return hubArea;
    }

    /**
     * Shows the window.
     */
    public void open() {
        shell.layout(true, true);
        shell.open();
    }

    /**
     * Opens the sample project: fills the explorer, then shows the integration dialog.
     */
    public void openProject() {
        // Always opens one fixed project under the temp directory, where the IDE opens the project
        // the user picks.
        ProjectEntity project = new ProjectEntity("Sample", new File(System.getProperty("java.io.tmpdir"), "Sample"));
        ProjectController.getInstance().setCurrentProject(project);
        explorerTree.removeAll();
        TreeItem testCases = treeItem(null, StringConstants.ROOT_FOLDER_NAME_TEST_CASE);
        for (String testCase : TEST_CASES) {
            treeItem(testCases, testCase);
        }
        treeItem(null, StringConstants.ROOT_FOLDER_NAME_TEST_SUITE);
        treeItem(null, StringConstants.ROOT_FOLDER_NAME_REPORT);
        eventBroker.post("PROJECT/LOAD_CLASS", project);
        MessageDialog.openInformation(shell, "Integration", "Connect the project to your test management account.");
        eventBroker.post("PROJECT/TRUE_PLATFORM_INTEGRATION_DIALOG_CLOSED", project);
    }

    /**
     * Opens the dialog that creates a test suite.
     */
    public void openNewTestSuiteDialog() {
        Shell dialog = dialog("New Test Suite", "new");
        new Text(dialog, SWT.READ_ONLY).setText("Create Test Suite");
        Text name = new Text(dialog, SWT.BORDER);
        name.setText("New Test Suite");
        okButton(dialog).addListener(SWT.Selection, e -> {
            treeItem(rootItem(StringConstants.ROOT_FOLDER_NAME_TEST_SUITE), name.getText());
            openTestSuiteEditor(name.getText());
            dialog.dispose();
        });
        dialog.open();
    }

    private void openTestSuiteEditor(String name) {
        Composite editor = new Composite(editorFolder, SWT.NONE);
        editor.setLayout(new GridLayout());
        ToolBar toolBar = new ToolBar(editor, SWT.FLAT | SWT.RIGHT);
        Tree testCases = new Tree(editor, SWT.BORDER);
        testCases.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        toolItem(toolBar, SWT.PUSH, "Add").addListener(SWT.Selection, e -> openTestCaseBrowser(testCases));
        editorFolder.setSelection(tab(editorFolder, name, editor));
    }

    private void openTestCaseBrowser(Tree suiteTestCases) {
        Shell dialog = dialog("Test Case Browser", "test-case-browser");
        Tree tree = new Tree(dialog, SWT.CHECK | SWT.BORDER);
        tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        for (String testCase : TEST_CASES) {
            new TreeItem(tree, SWT.NONE).setText(testCase);
        }
        okButton(dialog).addListener(SWT.Selection, e -> {
            for (TreeItem item : tree.getItems()) {
                if (item.getChecked()) {
                    new TreeItem(suiteTestCases, SWT.NONE).setText(item.getText());
                }
            }
            dialog.dispose();
        });
        dialog.open();
    }

    /**
     * Runs the open test suite for a while, then leaves its report.
     */
    public void run() {
        running = true;
        runCount++;
        consoleFolder.setSelection(0);
        logText.append("Run " + runCount + " started\n");
        // A run executes nothing: it stays running for RUN_DURATION_MS, then always logs a pass
        // and adds a report item. The IDE's run executes the suite's test cases, which can fail.
        shell.getDisplay().timerExec(RUN_DURATION_MS, () -> {
            running = false;
            logText.append("Run " + runCount + " passed\n");
            treeItem(rootItem(StringConstants.ROOT_FOLDER_NAME_REPORT), "Report " + runCount);
        });
    }

    @Override
    public boolean hasActiveExecutions() {
        return running;
    }

    @Override
    public String getProjectUrl() {
        ProjectEntity project = ProjectController.getInstance().getCurrentProject();
        return project == null ? null : project.folder().toURI().toString();
    }

    private TreeItem rootItem(String text) {
        for (TreeItem item : explorerTree.getItems()) {
            if (item.getText().equals(text)) {
                return item;
            }
        }
        return null;
    }

    private TreeItem treeItem(TreeItem parent, String text) {
        TreeItem item = parent == null ? new TreeItem(explorerTree, SWT.NONE) : new TreeItem(parent, SWT.NONE);
        item.setText(text);
        return item;
    }

    private static ToolItem toolItem(ToolBar toolBar, int style, String text) {
        ToolItem item = new ToolItem(toolBar, style);
        item.setText(text);
        return item;
    }

    private Menu menu(ToolItem owner, String text, String itemText) {
        Menu menu = new Menu(shell, SWT.POP_UP);
        menu.setData(ComponentFinder.TEXT, text);
        new MenuItem(menu, SWT.PUSH).setText(itemText);
        owner.setData(menu);
        return menu;
    }

    private static CTabFolder folder(Composite parent, String role) {
        CTabFolder folder = new CTabFolder(parent, SWT.BORDER);
        folder.setData(ShellManager.ROLE, role);
        return folder;
    }

    private static CTabItem tab(CTabFolder folder, String text, org.eclipse.swt.widgets.Control control) {
        CTabItem item = new CTabItem(folder, SWT.NONE);
        item.setText(text);
        item.setControl(control);
        if (folder.getSelectionIndex() < 0) {
            folder.setSelection(item);
        }
        return item;
    }

    private Shell dialog(String title, String role) {
        Shell dialog = new Shell(shell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        dialog.setText(title);
        dialog.setData(ShellManager.ROLE, role);
        dialog.setLayout(new GridLayout());
        dialog.setSize(360, 280);
        new Label(dialog, SWT.NONE).setText(title);
        return dialog;
    }

    private static Button okButton(Shell dialog) {
        Button button = new Button(dialog, SWT.PUSH);
        button.setText(GlobalMessageConstants.DIA_OK);
        return button;
    }
}
