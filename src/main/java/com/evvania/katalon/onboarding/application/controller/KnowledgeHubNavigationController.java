package com.evvania.katalon.onboarding.application.controller;

import com.evvania.katalon.composer.components.log.LoggerSingleton;
import com.evvania.katalon.composer.components.util.ShellManager;
import com.evvania.katalon.onboarding.core.application.controller.IKnowledgeController;
import com.evvania.katalon.onboarding.core.application.controller.IKnowledgeHubNavigationController;
import com.evvania.katalon.onboarding.core.constants.OnboardingMessageConstants;
import com.evvania.katalon.onboarding.core.domain.model.BaseItem;
import com.evvania.katalon.onboarding.core.domain.model.KnowledgeItem;
import com.evvania.katalon.onboarding.core.domain.model.OnboardingTour;
import com.evvania.katalon.onboarding.core.domain.model.OnboardingTourItem;
import com.evvania.katalon.onboarding.core.domain.model.OnboardingTourProgress;
import com.evvania.katalon.onboarding.core.domain.repository.IKnowledgeRepository;
import com.evvania.katalon.onboarding.core.domain.repository.ITourRepository;
import com.evvania.katalon.onboarding.core.presentation.part.KnowledgeHubPart;
import com.evvania.katalon.onboarding.domain.event.OnboardingStepCompletedEvent;
import com.evvania.katalon.onboarding.domain.event.OnboardingTourCompletedEvent;
import com.evvania.katalon.onboarding.domain.event.OnboardingTourStartedEvent;
import com.evvania.katalon.onboarding.domain.event.OnboardingTourTerminatedEvent;
import com.evvania.katalon.onboarding.presentation.dialog.RatingOnboardingDialog;
import com.evvania.katalon.onboarding.presentation.dialog.TestSuiteExecutorStartTourDialog;
import com.evvania.katalon.tracking.service.Trackings;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Creatable;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.dialogs.Dialog;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

/**
 * Controller responsible for managing navigation within the Knowledge Hub.
 *
 * <p>
 * This controller handles interactions such as opening tours, showing progress, replaying tours, handling item
 * clicks, opening the overview page, and navigating within browser history. It also subscribes to onboarding events to
 * synchronize UI state with backend progress changes.
 * </p>
 */
@Creatable
@Singleton
public class KnowledgeHubNavigationController implements IKnowledgeHubNavigationController, EventHandler {

    private final Deque<String> navigationHistory = new ArrayDeque<>();

    @Inject
    private IKnowledgeController knowledgeController;

    @Inject
    private IKnowledgeRepository knowledgeRepository;

    @Inject
    private ITourRepository tourRepository;

    @Inject
    private IEventBroker eventBroker;

    @Inject
    private IEclipseContext context;

    private KnowledgeHubPart part;

    /**
     * Subscribe to onboarding events.
     */
    @PostConstruct
    private void subscribeEvent() {
        eventBroker.subscribe("ONBOARDING/TOUR_STARTED", this);
        eventBroker.subscribe("ONBOARDING/TOUR_COMPLETED", this);
        eventBroker.subscribe("ONBOARDING/STEP_COMPLETED", this);
        eventBroker.subscribe("ONBOARDING/TOUR_TERMINATED", this);
    }

    /**
     * Handle onboarding events.
     *
     * @param event
     *            event.
     */
    @Override
    public void handleEvent(Event event) {
        Object dataObject = event.getProperty(IEventBroker.DATA);
        try {
            switch (event.getTopic()) {
                case "ONBOARDING/TOUR_COMPLETED":
                    if (dataObject instanceof OnboardingTourCompletedEvent tourCompleted) {
                        tourCompletedHandler(tourCompleted);
                    }
                    break;
                case "ONBOARDING/TOUR_STARTED":
                    if (dataObject instanceof OnboardingTourStartedEvent tourStarted) {
                        tourStartedHandler(tourStarted);
                    }
                    break;
                case "ONBOARDING/STEP_COMPLETED":
                    if (dataObject instanceof OnboardingStepCompletedEvent stepCompleted) {
                        stepCompletedHandler(stepCompleted);
                    }
                    break;
                case "ONBOARDING/TOUR_TERMINATED":
                    if (dataObject instanceof OnboardingTourTerminatedEvent tourTerminated) {
                        tourTerminatedHandler(tourTerminated);
                    }
                    break;
            }
        } catch (Exception e) {
            handleException(e, MessageFormat.format(OnboardingMessageConstants.ERROR_HANDLING_ONBOARDING_EVENT,
                    event.getTopic()));
        }
    }

    /**
     * Handles the event triggered when a tour item is clicked.
     *
     * @param tourId
     *            the ID of the clicked tour
     */
    public void onTourItemClicked(String tourId) {
        try {
            pushToHistory();
            OnboardingTourProgress progress = tourRepository.getProgressById(tourId);
            OnboardingTour tour = getTour(tourId);
            if (progress.getPercentage() != 0) {
                updateProgress(tour, progress, false);
            } else {
                handleOnboardingTourItem(tour);
            }
            Trackings.trackNavigateToTour(tourId);
        } catch (Exception e) {
            handleException(e, OnboardingMessageConstants.ERROR_ACCESSING_TOUR_ITEM);
        }
    }

    /**
     * Handles the event triggered when a replay action is clicked on a tour.
     *
     * @param tourId
     *            the ID of the tour to replay
     */
    public void onReplayClicked(String tourId) {
        try {
            knowledgeController.startTour(getTour(tourId));
        } catch (Exception e) {
            handleException(e, OnboardingMessageConstants.ERROR_REPLAYING_ONBOARDING_TOUR);
        }
    }

    /**
     * Handles the event triggered when a knowledge item is clicked.
     *
     * @param itemId
     *            the ID of the clicked item
     */
    public void onKnowledgeItemClicked(String itemId) {
        try {
            pushToHistory();
            BaseItem item = knowledgeRepository.getItemById(itemId);
            if (item == null) {
                throw new Exception(MessageFormat.format(OnboardingMessageConstants.ERROR_ITEM_IS_NOT_FOUND, itemId));
            }
            if (item instanceof KnowledgeItem knowledgeItem) {
                knowledgeController.startKnowledgeItem(knowledgeItem);
            } else if (item instanceof OnboardingTour onboardingItem) {
                handleOnboardingTourItem(onboardingItem);
                Trackings.trackNavigateToTour(itemId);
            } else {
                throw new Exception(MessageFormat.format(OnboardingMessageConstants.ERROR_ITEM_IS_NOT_A_TOUR, itemId));
            }
        } catch (Exception e) {
            handleException(e, OnboardingMessageConstants.ERROR_ACCESSING_KNOWLEDGE_ITEM);
        }
    }

    /**
     * Handles the event triggered when a tour is rated,
     * opening the rating dialog for user input.
     *
     * @param tourId
     *            the ID of the rated tour
     * @param rate
     *            the rating value selected by the user
     */
    public void onRated(String tourId, int rate) {
        try {
            OnboardingTourProgress progress = tourRepository.getProgressById(tourId);
            progress.setRating(rate);
            OnboardingTour tour = getTour(tourId);
            RatingOnboardingDialog dialog = new RatingOnboardingDialog(ShellManager.getMainShell(), tour, progress);
            if (dialog.open() == Dialog.OK) {
                knowledgeController.rateTour(tour, progress, dialog.getFeedback());
            }
        } catch (Exception e) {
            handleException(e, OnboardingMessageConstants.ERROR_RATING_ONBOARDING_TOUR);
        }
    }

    /**
     * Sets the reference to the KnowledgeHubPart. Allows interaction with part to update.
     *
     * @param part
     *            the knowledge hub part.
     */
    public void setPart(KnowledgeHubPart part) {
        this.part = part;
    }

    /**
     * Opens overview page.
     */
    public void openOverviewPage() {
        try {
            openOverviewHandler();
        } catch (Exception e) {
            handleException(e, OnboardingMessageConstants.ERROR_FAILED_TO_OPEN_OVERVIEW_PAGE);
        }
    }

    /**
     * Navigates back to previous page.
     */
    public void navigateBack() {
        if (navigationHistory.isEmpty()) {
            openOverviewPage();
            return;
        }

        try {
            String previousUrl = navigationHistory.pollLast();
            if (previousUrl != null && !previousUrl.isEmpty()) {
                part.updateBrowser(previousUrl);
            } else {
                openOverviewPage();
            }
        } catch (Exception e) {
            handleException(e, OnboardingMessageConstants.ERROR_NAVIGATING_BACK_TO_PREVIOUS_PAGE);
            openOverviewPage();
        }
    }

    /**
     * Switches to the specified tab in the knowledge hub UI.
     *
     * @param tabId
     *            the ID of the tab to switch to
     */
    public void switchTab(String tabId) {
        String currentUrl = part.getCurrentUrl();

        if (currentUrl.contains("tab=")) {
            String newUrl = currentUrl.replaceAll("([?&])tab=[^&]*", "$1tab=" + tabId);
            part.updateBrowser(newUrl);
        } else {
            part.updateBrowser(currentUrl + "&tab=" + tabId);
        }
    }

    /**
     * Dispose navigation controller.
     */
    @PreDestroy
    public void dispose() {
        if (eventBroker != null) {
            eventBroker.unsubscribe(this);
        }
        navigationHistory.clear();
    }

    /**
     * Gets onboarding tour by identity.
     *
     * @param tourId
     *            tour item identity.
     * @return tour.
     */
    private OnboardingTour getTour(String tourId) {
        Object item = knowledgeRepository.loadHub().getItemById(tourId);
        if (item == null) {
            throw new IllegalArgumentException(
                    MessageFormat.format(OnboardingMessageConstants.ERROR_TOUR_NOT_FOUND_BY_ID, tourId));
        }

        if (!(item instanceof OnboardingTour)) {
            throw new IllegalArgumentException(
                    MessageFormat.format(OnboardingMessageConstants.ERROR_ITEM_IS_NOT_A_TOUR, tourId));
        }
        return OnboardingTour.class.cast(item);
    }

    private void handleException(Exception e, String errorMessage) {
        LoggerSingleton.logError(e);
        knowledgeController.showErrorDialog(e, errorMessage);
    }

    /**
     * Updates progress when tour is completed.
     *
     * @param event
     *            OnboardingTourCompletedEvent event.
     * @throws UnsupportedEncodingException
     */
    private void tourCompletedHandler(OnboardingTourCompletedEvent event) throws UnsupportedEncodingException {
        OnboardingTour tour = event.getTour();
        OnboardingTourProgress progress = event.getProgress();
        updateProgress(tour, progress, false);
    }

    /**
     * Updates progress when tour is started.
     *
     * @param event
     *            OnboardingTourStartedEvent event.
     * @throws UnsupportedEncodingException
     */
    private void tourStartedHandler(OnboardingTourStartedEvent event) throws UnsupportedEncodingException {
        OnboardingTour tour = event.getTour();
        OnboardingTourProgress progress = new OnboardingTourProgress(tour.getId(), 0, 0, new ArrayList<>());
        updateProgress(tour, progress, true);
    }

    /**
     * Updates progress when tour step is completed.
     *
     * @param event
     *            OnboardingStepCompletedEvent event.
     * @throws UnsupportedEncodingException
     */
    private void stepCompletedHandler(OnboardingStepCompletedEvent event) throws UnsupportedEncodingException {
        OnboardingTour tour = event.getTour();
        OnboardingTourProgress progress = event.getProgress();
        updateProgress(tour, progress, true);
    }

    /**
     * Handles a tour back navigation.
     *
     * @param tourId
     *            a tour id.
     * @throws UnsupportedEncodingException
     */
    private void navigateBackHandler(String tourId) throws UnsupportedEncodingException {
        OnboardingTourItem tourItem = OnboardingTourItem.fromTourId(tourId);
        if (tourItem == null) {
            return;
        }
        switch (tourItem) {
            case WEB_RECORDING_TOUR:
                openOverviewHandler();
                break;
            case TEST_SUITE_EXECUTOR_TOUR:
                OnboardingTourProgress previousTourProgress = tourRepository
                        .getProgressById(OnboardingTourItem.WEB_RECORDING_TOUR.getTourId());
                OnboardingTour previousTour = getTour(OnboardingTourItem.WEB_RECORDING_TOUR.getTourId());
                updateProgress(previousTour, previousTourProgress, false);
                break;
        }
    }

    /**
     * Clears the navigation history and opens the overview page with the hub and all tour progress.
     *
     * @throws UnsupportedEncodingException
     */
    private void openOverviewHandler() throws UnsupportedEncodingException {
        navigationHistory.clear();
        String hubJson = knowledgeRepository.loadHub().toJson();
        String progressesJson = tourRepository.getAllProgressAsJson();
        part.openOverview(hubJson, progressesJson);
    }

    /**
     * Handles tour termination.
     *
     * @param event
     *            OnboardingTourTerminatedEvent event.
     * @throws UnsupportedEncodingException
     */
    private void tourTerminatedHandler(OnboardingTourTerminatedEvent event) throws UnsupportedEncodingException {
        OnboardingTour tour = event.getTour();
        OnboardingTourProgress progress = tourRepository.getProgressById(tour.getId());
        updateProgress(tour, progress, false);
    }

    /**
     * Updates tour progress.
     *
     * @param tour
     *            tour.
     * @param progress
     *            tour progress.
     * @throws UnsupportedEncodingException
     */
    private void updateProgress(OnboardingTour tour, OnboardingTourProgress progress, boolean isRunning)
            throws UnsupportedEncodingException {
        part.updateProgress(tour, progress, isRunning);
    }

    /**
     * Handles onboarding tour item.
     *
     * @param tour
     *            tour item.
     * @throws UnsupportedEncodingException
     */
    private void handleOnboardingTourItem(OnboardingTour tour) throws UnsupportedEncodingException {
        OnboardingTourProgress progress = tourRepository.getProgressById(tour.getId());
        OnboardingTourItem tourItem = OnboardingTourItem.fromTourId(tour.getId());
        if (tourItem == null) {
            return;
        }
        switch (tourItem) {
            case WEB_RECORDING_TOUR:
                knowledgeController.startTour(tour);
                break;
            case TEST_SUITE_EXECUTOR_TOUR:
                if (progress.getPercentage() != 0) {
                    updateProgress(tour, progress, false);
                } else {
                    TestSuiteExecutorStartTourDialog dialog = ContextInjectionFactory
                            .make(TestSuiteExecutorStartTourDialog.class, context);
                    dialog.setTour(tour);
                    dialog.open();
                }
                break;
        }
    }

    private void pushToHistory() {
        String currentUrl = part.getCurrentUrl();
        if (currentUrl == null || currentUrl.isEmpty()) {
            return;
        }

        navigationHistory.offerLast(currentUrl);
    }
}
