/*
 * Runs an onboarding tour one step at a time and records how far the user got. startTour gets a
 * TourHandler from the registry, splits 100 percent evenly across all steps, resets the stored
 * progress and sets up the first step. Each step gets a listener. When a step finishes, the
 * listener adds the per-step weight, saves the progress, posts a step event and sets up the next
 * step found by findNextStep. After the last step it forces progress to 100 and posts a completion
 * event. The per-step weight is one field on the shared instance, so starting another tour
 * replaces it for every listener still attached.
 */
package com.evvania.katalon.onboarding.application.service;

import com.evvania.katalon.composer.components.impl.dialogs.MultiStatusErrorDialog;
import com.evvania.katalon.composer.components.log.LoggerSingleton;
import com.evvania.katalon.onboarding.core.application.service.IKnowledgeManager;
import com.evvania.katalon.onboarding.core.constants.OnboardingMessageConstants;
import com.evvania.katalon.onboarding.core.domain.model.KnowledgeItem;
import com.evvania.katalon.onboarding.core.domain.model.OnboardingTour;
import com.evvania.katalon.onboarding.core.domain.model.OnboardingTourProgress;
import com.evvania.katalon.onboarding.core.domain.repository.ITourRepository;
import com.evvania.katalon.onboarding.domain.event.OnboardingStepCompletedEvent;
import com.evvania.katalon.onboarding.domain.event.OnboardingTourCompletedEvent;
import com.evvania.katalon.onboarding.domain.event.OnboardingTourStartedEvent;
import com.evvania.katalon.onboarding.domain.event.OnboardingTourTerminatedEvent;
import com.evvania.katalon.onboarding.domain.tour.IStepListener;
import com.evvania.katalon.onboarding.domain.tour.StepGroupHandler;
import com.evvania.katalon.onboarding.domain.tour.StepHandler;
import com.evvania.katalon.onboarding.domain.tour.TourHandler;
import com.evvania.katalon.onboarding.onboardingtour.IOnboardingTourRegistry;
import com.evvania.katalon.tracking.service.Trackings;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.awt.Desktop;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.eclipse.e4.core.di.annotations.Creatable;
import org.eclipse.e4.core.services.events.IEventBroker;

/**
 * Created by the Eclipse context as one shared instance; the injected fields are filled after
 * construction, so none of them can be used from a constructor.
 */
@Creatable
@Singleton
public class KnowledgeManager implements IKnowledgeManager {
    @Inject
    private ITourRepository tourRepository;

    @Inject
    private IEventBroker eventBroker;

    @Inject
    private IOnboardingTourRegistry tourRegistry;

    /**
     * Set by startTour and read by every step listener's onActionCompleted; stays zero until a
     * tour with at least one step has started.
     */
    private int weightPercentagePerStep = 0;

    @Override
    public void startTour(OnboardingTour tour) throws Exception {
        if (tour == null) {
            return;
        }

        // Posted before the handler is looked up, so subscribers see TOUR_STARTED even when no
        // handler exists and the error dialog follows.
        if (eventBroker != null) {
            eventBroker.post("ONBOARDING/TOUR_STARTED", new OnboardingTourStartedEvent(tour));
        }

        TourHandler tourHandler = tourRegistry.getTourHandler(tour);

        // Without a handler the method stops here, so nothing is tracked and no progress is
        // written.
        if (tourHandler == null) {
            LoggerSingleton.logError(OnboardingMessageConstants.ERROR_UNABLE_TO_CREATE_ONBOARDING_TOUR);
            MultiStatusErrorDialog.showErrorDialog(OnboardingMessageConstants.ERROR_DIALOG_TITLE_ONBOARDING_TOUR_ERROR,
                    OnboardingMessageConstants.ERROR_UNABLE_TO_CREATE_ONBOARDING_TOUR,
                    OnboardingMessageConstants.ERROR_TOUR_NOT_FOUND);
            return;
        }

        tourHandler.ensureOnboardingReady();

        this.weightPercentagePerStep = this.calculateWeightPercentagePerStep(tourHandler);

        StepHandler firstStepHandler = this.getFirstStepHandler(tourHandler);

        if (firstStepHandler != null) {
            Trackings.trackOnboardingTourStart(tourHandler.getTour().getId());
            // Overwrites any stored record for this tour id with zero percent and no completed
            // groups, so a restarted tour counts again from the beginning.
            OnboardingTourProgress progress = new OnboardingTourProgress(tour.getId(), 0, 0, new ArrayList<>());
            tourRepository.updateProgress(progress);
            executeStep(firstStepHandler, tourHandler);
        } else {
            // A tour with no runnable first step is tracked as complete at once, with no progress
            // record and no events.
            Trackings.trackOnboardingTourComplete(tourHandler.getTour().getId());
        }
    }

    @Override
    public void startKnowledgeItem(KnowledgeItem item) throws IOException, URISyntaxException {
        if (item == null) {
            return;
        }
        // The URL must parse as a URI or URISyntaxException reaches the caller; the system's
        // default browser handler opens it.
        Desktop.getDesktop().browse(new URI(item.getUrl()));
    }

    @Override
    public void rateTour(OnboardingTour tour, OnboardingTourProgress progress, String feedback)
            throws UnsupportedEncodingException {
        // The caller's progress object, including its rating, is saved unchanged before the
        // feedback is tracked and the completion event is posted.
        tourRepository.updateProgress(progress);
        Trackings.trackOnboardingTourFeedback(tour.getId(), progress.getRating(), feedback);
        eventBroker.post("ONBOARDING/TOUR_COMPLETED", new OnboardingTourCompletedEvent(tour, progress));
    }

    /**
     * Looks only at the first group; if that group has no steps, null is returned even when later
     * groups have steps.
     */
    private StepHandler getFirstStepHandler(TourHandler tourHandler) {
        if (tourHandler.getStepGroupHandlers().isEmpty()
                || tourHandler.getStepGroupHandlers().get(0).getStepHandlers().isEmpty()) {
            return null;
        }
        return tourHandler.getStepGroupHandlers().get(0).getStepHandlers().get(0);
    }

    /**
     * Each step gets its own listener that captures currentStep, so callbacks know their position;
     * completing a step calls this method again for the next one.
     */
    private void executeStep(StepHandler currentStep, TourHandler tourHandler) {
        currentStep.addStepListener(new IStepListener() {
            @Override
            public void onExit() {
                // Exiting cleans up the tour, posts a termination event and tracks the exit with
                // true; stored progress is left where it was.
                tourHandler.cleanup();
                eventBroker.post("ONBOARDING/TOUR_TERMINATED",
                        new OnboardingTourTerminatedEvent(tourHandler.getTour()));

                Trackings.trackOnboardingTourExit(tourHandler.getTour().getId(), true);
            }

            @Override
            public void onActionCompleted() throws UnsupportedEncodingException {
                OnboardingTour tour = tourHandler.getTour();

                // Re-read from the repository so each completed step adds to the value saved by
                // the previous one.
                OnboardingTourProgress progress = tourRepository.getProgressById(tour.getId());

                // With 3 steps the weight is 33, giving 33, 66 and then 99; the clamp keeps the
                // sum at or below 100, and the last-step branch below sets exactly 100.
                int newPercentage = progress.getPercentage() + weightPercentagePerStep;
                if (newPercentage > 100) {
                    newPercentage = 100;
                }
                progress.setPercentage(newPercentage);

                tourRepository.updateProgress(progress);
                eventBroker.post("ONBOARDING/STEP_COMPLETED",
                        new OnboardingStepCompletedEvent(tour, progress));
                Trackings.trackOnboardingTourCompletedStep(currentStep.getId(), tour.getId());

                // When another step exists, it is set up and the completion branch is skipped.
                StepHandler nextStep = findNextStep(tourHandler, currentStep);
                if (nextStep != null) {
                    executeStep(nextStep, tourHandler);
                    return;
                }

                tourHandler.cleanup();
                progress.setPercentage(100);
                // Only the last step's group is added here; earlier groups are added by
                // findNextStep while it scans.
                progress.addCompletedGroupId(currentStep.getGroup().getId());
                tourRepository.updateProgress(progress);
                eventBroker.post("ONBOARDING/TOUR_COMPLETED",
                        new OnboardingTourCompletedEvent(tour, progress));
            }

            @Override
            public void onError(Exception e) {
                // An error only logs, cleans up and shows a dialog with the step id; progress is
                // not changed and no event is posted, so the tour just stops.
                LoggerSingleton.logError(
                        MessageFormat.format(OnboardingMessageConstants.ERROR_SETUP_ONBOARDING_STEP, e));
                tourHandler.cleanup();
                MultiStatusErrorDialog.showErrorDialog(e,
                        OnboardingMessageConstants.ERROR_DIALOG_TITLE_ONBOARDING_TOUR_ERROR, MessageFormat.format(
                                OnboardingMessageConstants.ERROR_SETUP_ONBOARDING_STEP, currentStep.getId()));
            }

            @Override
            public void onResume() {
                // Tracked as an exit with false, in contrast to onExit, which passes true.
                Trackings.trackOnboardingTourExit(tourHandler.getTour().getId(), false);
            }
        });

        // The listener is registered before setUp, so any callback fired during setup can reach
        // it.
        currentStep.setUp();
    }

    /**
     * Scans groups in order and compares steps by identity. Returns the next step in the same
     * group, otherwise the first step of the following group. Returns null if the step was the
     * last one, if the following group is empty, or if the step is not found.
     */
    private StepHandler findNextStep(TourHandler tourHandler, StepHandler currentStep)
            throws UnsupportedEncodingException {
        for (int groupIndex = 0; groupIndex < tourHandler.getStepGroupHandlers().size(); groupIndex++) {
            StepGroupHandler stepGroup = tourHandler.getStepGroupHandlers().get(groupIndex);

            for (int stepIndex = 0; stepIndex < stepGroup.getStepHandlers().size(); stepIndex++) {
                StepHandler step = stepGroup.getStepHandlers().get(stepIndex);

                if (step == currentStep) {
                    if (stepIndex + 1 < stepGroup.getStepHandlers().size()) {
                        return stepGroup.getStepHandlers().get(stepIndex + 1);
                    }

                    if (groupIndex + 1 < tourHandler.getStepGroupHandlers().size()) {
                        StepGroupHandler nextGroup = tourHandler.getStepGroupHandlers().get(groupIndex + 1);
                        if (nextGroup.getStepHandlers().isEmpty()) {
                            return null;
                        }
                        return nextGroup.getStepHandlers().get(0);
                    }
                    return null;
                }
            }
            // Groups passed before the current step's group are recorded as completed; a group
            // recorded already is neither saved nor announced again.
            OnboardingTour tour = tourHandler.getTour();
            OnboardingTourProgress progress = tourRepository.getProgressById(tour.getId());
            if (!progress.getCompletedGroupIds().contains(stepGroup.getId())) {
                progress.addCompletedGroupId(stepGroup.getId());
                tourRepository.updateProgress(progress);
                eventBroker.post("ONBOARDING/STEP_COMPLETED", new OnboardingStepCompletedEvent(tour, progress));
            }
        }

        return null;
    }

    private int calculateWeightPercentagePerStep(TourHandler tourHandler) {
        int totalSteps = 0;
        for (StepGroupHandler stepGroupHandler : tourHandler.getStepGroupHandlers()) {
            totalSteps += stepGroupHandler.getStepHandlers().size();
        }

        // Integer division: 7 steps give 14 each, so all seven add up to 98; zero steps give 0
        // instead of dividing by zero.
        return totalSteps > 0 ? 100 / totalSteps : 0;
    }
}
