/*
 * Starts the host once per test run and drives it as a user would: it answers dialogs by title
 * from timers, pumps the display until a condition holds, clicks widgets by sending them selection
 * events, and reads or clicks the hub's browser page through script. The static display and window
 * are set by the first start() and shared by later calls, so start() must run before the other
 * helpers.
 */
package com.evvania.katalon.onboarding;

import static org.junit.jupiter.api.Assertions.fail;

import com.evvania.katalon.application.HostApplication;
import com.evvania.katalon.application.HostWindow;
import com.evvania.katalon.composer.components.util.ComponentFinder;
import com.evvania.katalon.constants.GlobalStringConstants;
import com.evvania.katalon.onboarding.application.controller.KnowledgeHubNavigationController;
import com.evvania.katalon.onboarding.core.domain.model.OnboardingTourProgress;
import com.evvania.katalon.onboarding.domain.repository.TourRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * The host started once for all tests, as the README's start command starts it, and what a user does in it.
 */
final class HostFixture {
    /**
     * Saved tour progress; deleting it lets each test begin as if no tour had been taken.
     */
    static final File PROGRESS_FILE = new File(GlobalStringConstants.ONBOARDING_FOLDER_PATH, "tourProgress.json");

    static Display display;

    static HostWindow window;

    static List<String> welcomeTexts;

    private HostFixture() {
    }

    static HostWindow start() {
        if (window == null) {
            // Deleted before launch as well, so nothing left from an earlier run is there while
            // the host starts.
            PROGRESS_FILE.delete();
            display = Display.getDefault();
            // The answer timer is set before the host starts, so that it is already polling when
            // the welcome dialog shows during start-up.
            welcomeTexts = answer("Welcome", "OK");
            window = HostApplication.start(display);
            // The labels and the button name are added in one UI-thread run, so a non-empty list
            // means the welcome dialog has been answered.
            pumpUntil(() -> !welcomeTexts.isEmpty());
        }
        PROGRESS_FILE.delete();
        return window;
    }

    /** The singleton that the part calls; the injector gives the one instance. */
    static KnowledgeHubNavigationController navigation() {
        return ContextInjectionFactory.make(KnowledgeHubNavigationController.class, EclipseContextFactory.create());
    }

    static void saveProgress(String tourId, int percentage, int rating) {
        new TourRepository().updateProgress(new OnboardingTourProgress(tourId, percentage, rating, new ArrayList<>()));
    }

    static void pumpUntil(BooleanSupplier condition) {
        // A 30 second limit; fail throws, so a condition that never holds ends the test instead of
        // hanging it.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            if (!display.readAndDispatch()) {
                sleep();
            }
        }
    }

    static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static Shell shell(String title) {
        for (Shell shell : display.getShells()) {
            if (shell.isVisible() && title.equals(shell.getText())) {
                return shell;
            }
        }
        return null;
    }

    /** Once the dialog with the title shows, records its labels and presses the button; the list fills then. */
    static List<String> answer(String title, String button) {
        return answer(title, button, null);
    }

    /** Like answer, typing the text first into the dialog's text box. */
    static List<String> answer(String title, String button, String typed) {
        List<String> texts = new ArrayList<>();
        display.timerExec(50, new Runnable() {
            @Override
            public void run() {
                Shell shell = shell(title);
                if (shell == null) {
                    // Polls again in 50 ms with no limit, so pumpUntil's timeout is what stops a
                    // wait for a dialog that never opens.
                    display.timerExec(50, this);
                    return;
                }
                ComponentFinder.findAllByType(shell, Label.class).forEach(label -> texts.add(label.getText()));
                if (typed != null) {
                    ComponentFinder.findByType(shell, Text.class).setText(typed);
                }
                click(ComponentFinder.findByTypeAndText(shell, Button.class, button));
                texts.add(button);
            }
        });
        return texts;
    }

    static void click(Widget widget) {
        // Sends the Selection event straight to the widget's listeners; no real mouse click takes
        // place.
        widget.notifyListeners(SWT.Selection, new Event());
    }

    static String pageText() {
        // Gives an empty string until the document has finished loading, so callers waiting for
        // text never match a half-built page.
        Object text = browser().evaluate("return document.readyState == 'complete' ? document.body.innerText : ''");
        return String.valueOf(text);
    }

    static void awaitPage(String text) {
        pumpUntil(() -> pageText().contains(text));
    }

    static void clickOnPage(String elementId) {
        awaitPage("");
        // Waits until the element exists before clicking it through script.
        pumpUntil(() -> Boolean.TRUE.equals(browser().evaluate("return document.getElementById('" + elementId + "') != null")));
        browser().execute("document.getElementById('" + elementId + "').click()");
    }

    static Browser browser() {
        return ComponentFinder.findByType(window.getHubArea(), Browser.class);
    }
}
