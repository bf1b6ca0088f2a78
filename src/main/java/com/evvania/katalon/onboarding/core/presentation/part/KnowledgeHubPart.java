/*
 * Shows the bundled Knowledge Hub page in an SWT browser and links it to the navigation controller
 * in both directions. createControls registers JavaScript functions that forward page clicks to
 * the controller, then hands this part to the controller and asks it for the overview. The
 * controller answers through openOverview or updateProgress. Both build a file URL to the page and
 * carry the data as URL-encoded JSON query parameters. Every load of the browser runs on the UI
 * thread.
 */
package com.evvania.katalon.onboarding.core.presentation.part;

import com.evvania.katalon.onboarding.core.application.controller.IKnowledgeHubNavigationController;
import com.evvania.katalon.onboarding.core.domain.model.OnboardingTour;
import com.evvania.katalon.onboarding.core.domain.model.OnboardingTourProgress;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.file.Path;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * The Knowledge Hub part: a browser showing the hub page, whose clicks reach the navigation controller.
 */
public class KnowledgeHubPart {
    private static final String HUB_PAGE = "/knowledge-hub/index.html";

    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Inject
    private IKnowledgeHubNavigationController navigationController;

    private Browser browser;

    /**
     * Creates the browser in the parent, gives the part to the controller and opens the overview.
     */
    @PostConstruct
    public void createControls(Composite parent) {
        // The browser must exist before addFunction, because each BrowserFunction binds to it.
        browser = new Browser(parent, SWT.NONE);
        // args[0] is cast to String, so the page must pass the id as a string; a call with no
        // argument fails on args[0].
        addFunction("onTourItemClicked", args -> navigationController.onTourItemClicked((String) args[0]));
        addFunction("onKnowledgeItemClicked", args -> navigationController.onKnowledgeItemClicked((String) args[0]));
        addFunction("onReplayClicked", args -> navigationController.onReplayClicked((String) args[0]));
        // JavaScript numbers arrive as a Number, and intValue truncates them, so 4.0 becomes 4.
        addFunction("onRated",
                args -> navigationController.onRated((String) args[0], ((Number) args[1]).intValue()));
        addFunction("navigateBack", args -> navigationController.navigateBack());
        addFunction("switchTab", args -> navigationController.switchTab((String) args[0]));
        // setPart comes before openOverviewPage because the controller answers by calling back
        // into this part.
        navigationController.setPart(this);
        navigationController.openOverviewPage();
    }

    /**
     * Shows the overview of the hub with the user's progress.
     */
    public void openOverview(String hubJson, String progressesJson) throws UnsupportedEncodingException {
        // Each JSON value is URL-encoded, so hubJson {"tours":[]} goes into the URL as
        // %7B%22tours%22%3A%5B%5D%7D.
        updateBrowser(pageUrl() + "?view=overview&hub=" + encode(hubJson) + "&progress=" + encode(progressesJson));
    }

    /**
     * Shows a tour's page with its progress.
     */
    public void updateProgress(OnboardingTour tour, OnboardingTourProgress progress, boolean isRunning)
            throws UnsupportedEncodingException {
        // running is appended as the literal true or false.
        updateBrowser(pageUrl() + "?view=tour&tour=" + encode(toJson(tour)) + "&progress="
                + encode(toJson(progress)) + "&running=" + isRunning);
    }

    /**
     * Loads the URL, on the UI thread.
     */
    public void updateBrowser(String url) {
        Display display = browser.getDisplay();
        // SWT widgets may only be used on their display's thread. Other threads re-post the call
        // with asyncExec, and the call then takes this branch.
        if (display.getThread() == Thread.currentThread()) {
            browser.setUrl(url);
        } else {
            display.asyncExec(() -> updateBrowser(url));
        }
    }

    /**
     * @return the URL that the browser shows.
     */
    public String getCurrentUrl() {
        return browser.getUrl();
    }

    private void addFunction(String name, Consumer<Object[]> action) {
        new BrowserFunction(browser, name) {
            @Override
            public Object function(Object[] arguments) {
                // Returns null to the page at once. The controller's work runs later on the UI
                // thread, outside the browser callback.
                browser.getDisplay().asyncExec(() -> action.accept(arguments));
                return null;
            }
        };
    }

    private static String pageUrl() {
        try {
            // Resolves the page from the classpath to a file URI that the browser can load.
            return Path.of(KnowledgeHubPart.class.getResource(HUB_PAGE).toURI()).toUri().toString();
        } catch (URISyntaxException e) {
            // Rethrown unchecked because the public methods only declare
            // UnsupportedEncodingException.
            throw new IllegalStateException(e);
        }
    }

    private static String toJson(Object value) {
        try {
            // Jackson writes the object through its getters.
            return MAPPER.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        // URLEncoder also turns spaces into '+'.
        return URLEncoder.encode(value, "UTF-8");
    }
}
