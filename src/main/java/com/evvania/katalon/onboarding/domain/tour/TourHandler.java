package com.evvania.katalon.onboarding.domain.tour;

import com.evvania.katalon.onboarding.core.domain.model.OnboardingTour;
import com.evvania.katalon.onboarding.presentation.popover.NativePopoverHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * A tour: its step groups, in order, and what it leaves on screen.
 */
public abstract class TourHandler {
    private static TourHandler activeTour;

    private final OnboardingTour tour;

    private final List<StepGroupHandler> stepGroupHandlers = new ArrayList<>();

    /**
     * @param tour the tour's hub item.
     */
    protected TourHandler(OnboardingTour tour) {
        this.tour = tour;
    }

    /**
     * @return the tour's hub item.
     */
    public OnboardingTour getTour() {
        return tour;
    }

    /**
     * @return the step groups, in order.
     */
    public List<StepGroupHandler> getStepGroupHandlers() {
        return stepGroupHandlers;
    }

    /**
     * Adds a step group at the end.
     */
    public void addStepGroupHandler(StepGroupHandler stepGroupHandler) {
        stepGroupHandlers.add(stepGroupHandler);
    }

    /**
     * Removes what the tour shows.
     */
    public abstract void cleanup();

    /**
     * Ends a tour that still runs, with its popover, so that this one starts alone.
     */
    public void ensureOnboardingReady() {
        if (activeTour != null && activeTour != this) {
            activeTour.stepGroupHandlers.forEach(group -> group.getStepHandlers().forEach(step -> step.isDisposed = true));
            activeTour.cleanup();
        }
        if (NativePopoverHandler.stepInfoPopover != null && !NativePopoverHandler.stepInfoPopover.isDisposed()) {
            NativePopoverHandler.stepInfoPopover.close();
        }
        activeTour = this;
    }
}
