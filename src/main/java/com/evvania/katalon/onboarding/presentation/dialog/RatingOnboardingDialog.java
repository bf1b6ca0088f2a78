/*
 * Lays out a wrapping message, formatted from the progress's rating and the tour's title, above a
 * bordered multi-line text box. Pressing OK copies the typed text into a field that getFeedback
 * returns later, after the widgets are gone.
 */
package com.evvania.katalon.onboarding.presentation.dialog;

import com.evvania.katalon.onboarding.core.constants.OnboardingMessageConstants;
import com.evvania.katalon.onboarding.core.domain.model.OnboardingTour;
import com.evvania.katalon.onboarding.core.domain.model.OnboardingTourProgress;

import java.text.MessageFormat;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Shows the rating chosen for a tour and takes the user's feedback.
 */
public class RatingOnboardingDialog extends Dialog {
    private static final int FEEDBACK_WIDTH = 380;

    private static final int FEEDBACK_HEIGHT = 80;

    private final OnboardingTour tour;

    private final OnboardingTourProgress progress;

    private Text feedbackText;

    /**
     * Starts empty, so getFeedback gives an empty string rather than null when the dialog is
     * cancelled or closed without OK.
     */
    private String feedback = "";

    /**
     * @param shell the parent shell.
     * @param tour the tour rated.
     * @param progress its progress, holding the rating chosen.
     */
    public RatingOnboardingDialog(Shell shell, OnboardingTour tour, OnboardingTourProgress progress) {
        super(shell);
        this.tour = tour;
        this.progress = progress;
    }

    /**
     * @return the feedback typed before OK.
     */
    public String getFeedback() {
        return feedback;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(OnboardingMessageConstants.RATING_DIALOG_TITLE);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        Label message = new Label(area, SWT.WRAP);
        message.setText(MessageFormat.format(OnboardingMessageConstants.RATING_DIALOG_MESSAGE, progress.getRating(),
                tour.getTitle()));
        feedbackText = new Text(area, SWT.BORDER | SWT.MULTI | SWT.WRAP);
        // The hint asks the dialog area's grid layout for a 380 by 80 pixel box instead of the
        // small default size of an empty text field.
        GridDataFactory.fillDefaults().hint(FEEDBACK_WIDTH, FEEDBACK_HEIGHT).applyTo(feedbackText);
        return area;
    }

    @Override
    protected void okPressed() {
        // The text must be read before super.okPressed(), which closes the dialog and disposes
        // feedbackText; reading it afterwards would fail on a disposed widget.
        feedback = feedbackText.getText();
        super.okPressed();
    }
}
