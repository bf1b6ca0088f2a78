/*
 * Picks the handler for a tour by its id: only the Test Suite Executor tour gets one, a new
 * TestSuiteExecutorTour on each call, given the execution and TestOps controllers looked up in the
 * injected Eclipse context at that moment.
 */
package com.evvania.katalon.onboarding.onboardingtour;

import com.evvania.katalon.onboarding.core.domain.model.OnboardingTour;
import com.evvania.katalon.onboarding.core.domain.model.OnboardingTourItem;
import com.evvania.katalon.onboarding.domain.tour.TourHandler;
import com.evvania.katalon.testops.core.services.ITestOpsController;
import com.katalon.execution.controller.IExecutionController;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Creatable;

/**
 * Makes a new handler for each run of a tour, handed the host's services from the context.
 */
@Creatable
@Singleton
public class OnboardingTourRegistry implements IOnboardingTourRegistry {
    @Inject
    private IEclipseContext context;

    @Override
    public TourHandler getTourHandler(OnboardingTour tour) {
        if (OnboardingTourItem.fromTourId(tour.getId()) != OnboardingTourItem.TEST_SUITE_EXECUTOR_TOUR) {
            return null;
        }
        // Each call builds a new handler, so two runs of the tour never share step groups or
        // steps.
        TestSuiteExecutorTour tourHandler = new TestSuiteExecutorTour(tour);
        tourHandler.setExecutionController(context.get(IExecutionController.class));
        tourHandler.setTestOpsController(context.get(ITestOpsController.class));
        return tourHandler;
    }
}
