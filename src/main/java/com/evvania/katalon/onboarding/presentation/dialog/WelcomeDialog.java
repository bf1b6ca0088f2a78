/*
 * Shows the welcome text in a label wrapped at 420 pixels over the main window, with OK as its
 * only button.
 */
package com.evvania.katalon.onboarding.presentation.dialog;

import com.evvania.katalon.composer.components.util.ShellManager;
import com.evvania.katalon.onboarding.core.constants.OnboardingMessageConstants;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Welcomes the user to the onboarding at start-up.
 */
public class WelcomeDialog extends Dialog {
    private static final int MESSAGE_WIDTH = 420;

    /**
     * Creates the dialog over the main window.
     */
    public WelcomeDialog() {
        super(ShellManager.getMainShell());
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(OnboardingMessageConstants.WELCOME_DIALOG_TITLE);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        Label message = new Label(area, SWT.WRAP);
        message.setText(OnboardingMessageConstants.WELCOME_DIALOG_MESSAGE);
        // Without the width hint the wrapping label would ask for the whole message on one line,
        // and the dialog would grow as wide as the text.
        GridDataFactory.fillDefaults().hint(MESSAGE_WIDTH, SWT.DEFAULT).applyTo(message);
        return area;
    }

    /**
     * Replaces the usual OK and Cancel pair with OK alone, made the default button, so Enter or OK
     * closes the dialog.
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    }
}
