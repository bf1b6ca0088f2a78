/*
 * Shows a wrapping message naming the tour, with Start as the default button and Cancel beside it.
 * Start closes the dialog and then asks the injected knowledge controller to start that tour,
 * while Cancel only closes it. setTour must be called before the dialog opens, because building
 * the dialog area reads the tour's title.
 */
package com.evvania.katalon.onboarding.presentation.dialog;

import com.evvania.katalon.composer.components.util.ShellManager;
import com.evvania.katalon.onboarding.core.application.controller.IKnowledgeController;
import com.evvania.katalon.onboarding.core.constants.OnboardingMessageConstants;
import com.evvania.katalon.onboarding.core.domain.model.OnboardingTour;

import jakarta.inject.Inject;

import java.text.MessageFormat;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Offers to start the Test Suite Executor tour, which goes on once a project is open.
 */
public class TestSuiteExecutorStartTourDialog extends Dialog {
    private static final int MESSAGE_WIDTH = 400;

    /**
     * Filled only when the dialog is made or injected through the Eclipse injector; an instance
     * built with plain new leaves it null, and OK then throws.
     */
    @Inject
    private IKnowledgeController knowledgeController;

    private OnboardingTour tour;

    /**
     * Creates the dialog over the main window.
     */
    public TestSuiteExecutorStartTourDialog() {
        super(ShellManager.getMainShell());
    }

    /**
     * @param tour the tour to start.
     */
    public void setTour(OnboardingTour tour) {
        this.tour = tour;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(OnboardingMessageConstants.START_TOUR_DIALOG_TITLE);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        Label message = new Label(area, SWT.WRAP);
        message.setText(MessageFormat.format(OnboardingMessageConstants.START_TOUR_DIALOG_MESSAGE, tour.getTitle()));
        GridDataFactory.fillDefaults().hint(MESSAGE_WIDTH, SWT.DEFAULT).applyTo(message);
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Passing true makes Start the default button, so Enter starts the tour.
        createButton(parent, IDialogConstants.OK_ID, OnboardingMessageConstants.START_TOUR_BUTTON, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected void okPressed() {
        // The dialog closes first, so the tour starts with the dialog already off screen.
        super.okPressed();
        knowledgeController.startTour(tour);
    }
}
