package com.evvania.katalon.onboarding.presentation.popover;

import com.evvania.katalon.onboarding.core.constants.OnboardingMessageConstants;
import com.evvania.katalon.onboarding.domain.tour.NativeStepHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

/**
 * The popover that shows a step by its target: the step's icon and description, Next or Finish, and a
 * close button that asks whether to leave the tour.
 */
public class NativePopoverHandler extends Window {
    /**
     * Answers whether the tour stops.
     */
    @FunctionalInterface
    public interface BeforeClose {
        /**
         * @return true when the user leaves the tour.
         */
        boolean call();
    }

    /**
     * The popover on screen, or the last one shown.
     */
    public static NativePopoverHandler stepInfoPopover;

    private static final String ICON_FOLDER = "/icons/";

    private static final int ICON_SIZE = 24;

    private static final int DESCRIPTION_WIDTH = 280;

    private static final Pattern LINK = Pattern.compile("<a(?:\\s+href=\"([^\"]*)\")?>(.*?)</a>");

    private final NativeStepHandler step;

    private final BeforeClose beforeClose;

    /**
     * @param parent the shell that holds the step's target.
     * @param step the step shown.
     * @param beforeClose asked when the close button is pressed.
     */
    public NativePopoverHandler(Shell parent, NativeStepHandler step, BeforeClose beforeClose) {
        super(parent);
        this.step = step;
        this.beforeClose = beforeClose;
        setShellStyle(SWT.NO_TRIM | SWT.ON_TOP);
    }

    /**
     * @return what the close button asks.
     */
    public BeforeClose getBeforeClose() {
        return beforeClose;
    }

    /**
     * @return whether the popover is gone or not yet shown.
     */
    public boolean isDisposed() {
        return getShell() == null || getShell().isDisposed();
    }

    @Override
    public void setReturnCode(int code) {
        super.setReturnCode(code);
    }

    @Override
    protected Control createContents(Composite parent) {
        Composite body = new Composite(parent, SWT.BORDER);
        GridLayoutFactory.swtDefaults().numColumns(3).applyTo(body);

        Label icon = new Label(body, SWT.NONE);
        icon.setImage(loadIcon());
        icon.setVisible(step.iconPath != null);

        Link description = new Link(body, SWT.WRAP);
        description.setText(step.description == null ? "" : step.description);
        GridDataFactory.fillDefaults().grab(true, false).hint(DESCRIPTION_WIDTH, SWT.DEFAULT).applyTo(description);
        description.addListener(SWT.Selection, e -> onLinkClicked(e.text));

        Button closeButton = new Button(body, SWT.PUSH);
        closeButton.setText("X");
        GridDataFactory.swtDefaults().align(SWT.END, SWT.BEGINNING).indent(step.marginLeftXButton, 0)
                .applyTo(closeButton);
        closeButton.addListener(SWT.Selection, e -> {
            setReturnCode(CANCEL);
            if (getBeforeClose().call()) {
                close();
            }
        });

        if (step.nextable || step.useFinishButton) {
            Button nextButton = new Button(body, SWT.PUSH);
            nextButton.setText(step.useFinishButton ? OnboardingMessageConstants.POPOVER_FINISH_BUTTON
                    : OnboardingMessageConstants.POPOVER_NEXT_BUTTON);
            GridDataFactory.swtDefaults().span(3, 1).align(SWT.END, SWT.CENTER).applyTo(nextButton);
            nextButton.addListener(SWT.Selection, e -> {
                setReturnCode(OK);
                step.completeStep();
            });
        }
        return body;
    }

    private Image loadIcon() {
        if (step.iconPath != null) {
            try (InputStream in = getClass().getResourceAsStream(ICON_FOLDER + step.iconPath)) {
                if (in != null) {
                    return trackImage(new Image(getShell().getDisplay(), in));
                }
            } catch (Exception e) {
                // A missing or broken icon gets the blank placeholder below.
            }
        }
        return trackImage(new Image(getShell().getDisplay(), ICON_SIZE, ICON_SIZE));
    }

    private Image trackImage(Image image) {
        getShell().addDisposeListener(e -> image.dispose());
        return image;
    }

    private void onLinkClicked(String linkText) {
        List<String> links = new ArrayList<>();
        Matcher matcher = LINK.matcher(step.description);
        while (matcher.find()) {
            links.add(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
        }
        int index = links.indexOf(linkText);
        if (step.onDescriptionLinkClickHandlers != null && index >= 0
                && index < step.onDescriptionLinkClickHandlers.size()) {
            step.onDescriptionLinkClickHandlers.get(index).accept(index);
        }
    }
}
