package com.evvania.katalon.onboarding.domain.tour;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of steps of a tour, recorded as completed once the tour has passed it.
 */
public class StepGroupHandler {
    private final TourHandler tour;

    private final String id;

    private final List<StepHandler> stepHandlers = new ArrayList<>();

    /**
     * @param tour the tour.
     * @param id the group's id.
     */
    public StepGroupHandler(TourHandler tour, String id) {
        this.tour = tour;
        this.id = id;
    }

    /**
     * @return the group's id.
     */
    public String getId() {
        return id;
    }

    /**
     * @return the tour.
     */
    public TourHandler getTour() {
        return tour;
    }

    /**
     * @return the steps, in order.
     */
    public List<StepHandler> getStepHandlers() {
        return stepHandlers;
    }

    /**
     * Adds a step at the end of the group.
     */
    public void addStepHandler(StepHandler stepHandler) {
        stepHandler.setGroup(this);
        stepHandlers.add(stepHandler);
    }
}
