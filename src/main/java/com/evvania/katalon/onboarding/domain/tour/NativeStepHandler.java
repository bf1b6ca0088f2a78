package com.evvania.katalon.onboarding.domain.tour;

import com.evvania.katalon.composer.components.util.UITimeUtil;
import com.evvania.katalon.onboarding.core.constants.OnboardingMessageConstants;
import com.evvania.katalon.onboarding.presentation.popover.NativePopoverHandler;

import java.text.MessageFormat;
import java.util.List;
import java.util.concurrent.TimeoutException;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

/**
 * A step that points at a widget of the IDE. It waits for {@link #waitToStart}, runs {@link #beforeStep},
 * finds the dialog and the target in it, then shows the popover by the target over the overlay, and ends
 * on Next, Finish, a click on the target, {@link #completeStep()} or {@link #cleanup()}. A step with a
 * {@link #mainScript} runs it in place of the popover and ends when the script completes it.
 */
public class NativeStepHandler extends StepHandler {
    private static final long POLL_INTERVAL_MS = 200L;

    private static final long DEFAULT_FIND_ELEMENT_TIMEOUT_MS = 10000L;

    private static final int POPOVER_GAP = 10;

    /** The popover's text; an &lt;a&gt; in it is a link. */
    public String description;

    /** The popover's icon, under the plug-in's icons folder. */
    public String iconPath;

    /** Runs before the step looks for its target. */
    public Runnable beforeStep;

    /** Runs when the step ends. */
    public Runnable afterStep;

    /** Runs in place of the popover. */
    public Runnable mainScript;

    /** Runs once the popover is shown, to watch what the user does. */
    public Runnable onTargetInteractionObserver;

    /** The overlay out of which the target is cut. */
    public Shell overlay;

    /** The overlay that the step ends with, unless {@link #keepOverlay}. */
    public Shell parentOverlay;

    /** Finds the shell that holds the target, given the milliseconds waited. */
    public Function<Long, Shell> dialogFinder;

    /** Finds the target in that shell. */
    public Function<Shell, Widget> targetFinder;

    /** Holds when the step may start, given the milliseconds waited. */
    public Predicate<Long> waitToStart;

    /** How long to wait for {@link #waitToStart}; 0: no limit. */
    public long waitToStartTimeout;

    /** How long to look for the target. */
    public long findElementTimeoutMs = DEFAULT_FIND_ELEMENT_TIMEOUT_MS;

    /** Whether the popover has Next. */
    public boolean nextable;

    /** Whether the popover has Finish. */
    public boolean useFinishButton;

    /** Whether the target stays cut out of a kept overlay when the step ends. */
    public boolean keepTarget;

    /** Whether the overlay stays when the step ends. */
    public boolean keepOverlay;

    /** Whether a click on the target completes the step. */
    public boolean triggerWhenClickTarget;

    /** The popover's side that faces the target: SWT.LEFT, RIGHT, TOP, BOTTOM or a pair. */
    public int position;

    /** Left margin of the popover's close button. */
    public int marginLeftXButton;

    /** Places the popover, given its shell and {popover area, target area}. */
    public BiFunction<Shell, Object[], Point> guidingDialogPositionProvider;

    /** Runs on a click on the target, before the step completes. */
    public Consumer<Event> customClickHandler;

    /** Run by index when a link of the description is clicked. */
    public List<Consumer<Integer>> onDescriptionLinkClickHandlers;

    private Shell dialog;

    private Widget target;

    private NativePopoverHandler popover;

    private Widget clickSource;

    private final Listener clickListener = e -> {
        if (e.widget == target || e.item == target) {
            if (customClickHandler != null) {
                customClickHandler.accept(e);
            }
            completeStep();
        }
    };

    /**
     * @param id the step's id.
     */
    public NativeStepHandler(String id) {
        super(id);
    }

    @Override
    public void setUp() {
        UITimeUtil.waitFor(waited -> isDisposed || waitToStart == null || waitToStart.test(waited), this::start,
                this::timeout, waitToStartTimeout, POLL_INTERVAL_MS);
    }

    /**
     * Completes the step; what observers call once the user has done it.
     */
    public void cleanup() {
        completeStep();
    }

    private void start() {
        if (isDisposed) {
            return;
        }
        try {
            if (beforeStep != null) {
                beforeStep.run();
            }
            if (mainScript != null) {
                mainScript.run();
                return;
            }
            UITimeUtil.waitFor(this::findTarget, this::show, this::timeout, findElementTimeoutMs, POLL_INTERVAL_MS);
        } catch (RuntimeException e) {
            error(e);
        }
    }

    private void timeout() {
        error(new TimeoutException(MessageFormat.format(OnboardingMessageConstants.ERROR_SETUP_ONBOARDING_STEP, getId())));
    }

    private boolean findTarget(long waited) {
        if (isDisposed) {
            return true;
        }
        try {
            dialog = dialogFinder.apply(waited);
            target = dialog == null || dialog.isDisposed() ? null : targetFinder.apply(dialog);
            return target != null && !target.isDisposed();
        } catch (RuntimeException e) {
            error(e);
            return true;
        }
    }

    private void show() {
        if (isDisposed) {
            return;
        }
        Rectangle targetArea = boundsOf(target);
        if (overlay != null && !overlay.isDisposed()) {
            Rectangle overlayArea = overlay.getBounds();
            Region region = new Region();
            region.add(0, 0, overlayArea.width, overlayArea.height);
            region.subtract(targetArea.x - overlayArea.x, targetArea.y - overlayArea.y, targetArea.width,
                    targetArea.height);
            overlay.setRegion(region);
            overlay.addDisposeListener(e -> region.dispose());
        }
        popover = new NativePopoverHandler(dialog, this, this::askToLeave);
        NativePopoverHandler.stepInfoPopover = popover;
        popover.create();
        Shell shell = popover.getShell();
        Rectangle dialogArea = new Rectangle(0, 0, shell.getSize().x, shell.getSize().y);
        shell.setLocation(guidingDialogPositionProvider != null
                ? guidingDialogPositionProvider.apply(shell, new Object[] { dialogArea, targetArea })
                : defaultLocation(dialogArea, targetArea));
        popover.open();
        if (triggerWhenClickTarget) {
            clickSource = target instanceof TreeItem item ? item.getParent()
                    : target instanceof CTabItem item ? item.getParent() : target;
            clickSource.addListener(SWT.Selection, clickListener);
        }
        if (onTargetInteractionObserver != null) {
            onTargetInteractionObserver.run();
        }
    }

    private Point defaultLocation(Rectangle dialogArea, Rectangle targetArea) {
        boolean beside = (position & (SWT.LEFT | SWT.RIGHT)) != 0;
        int x = (position & SWT.LEFT) != 0 ? targetArea.x + targetArea.width + POPOVER_GAP
                : (position & SWT.RIGHT) != 0 ? targetArea.x - dialogArea.width - POPOVER_GAP : targetArea.x;
        int y = (position & SWT.TOP) != 0 ? targetArea.y + targetArea.height + POPOVER_GAP
                : (position & SWT.BOTTOM) != 0 ? targetArea.y - dialogArea.height - POPOVER_GAP
                : beside ? targetArea.y : targetArea.y + targetArea.height + POPOVER_GAP;
        return new Point(x, y);
    }

    private boolean askToLeave() {
        boolean leave = MessageDialog.openQuestion(popover.getShell(),
                OnboardingMessageConstants.CONFIRM_EXIT_TOUR_TITLE, OnboardingMessageConstants.CONFIRM_EXIT_TOUR_MESSAGE);
        if (leave) {
            exit();
        } else {
            resume();
        }
        return leave;
    }

    @Override
    protected boolean end() {
        if (!super.end()) {
            return false;
        }
        if (clickSource != null && !clickSource.isDisposed()) {
            clickSource.removeListener(SWT.Selection, clickListener);
        }
        if (popover != null) {
            popover.close();
        }
        Shell stepOverlay = overlay != null ? overlay : parentOverlay;
        if (stepOverlay != null && !stepOverlay.isDisposed()) {
            if (!keepOverlay) {
                stepOverlay.dispose();
            } else if (!keepTarget) {
                stepOverlay.setRegion(null);
            }
        }
        if (afterStep != null) {
            afterStep.run();
        }
        return true;
    }

    private static Rectangle boundsOf(Widget widget) {
        Rectangle bounds;
        Control parent;
        if (widget instanceof Shell shell) {
            return shell.getBounds();
        } else if (widget instanceof Control control) {
            bounds = control.getBounds();
            parent = control.getParent();
        } else if (widget instanceof TreeItem item) {
            bounds = item.getBounds();
            parent = item.getParent();
        } else if (widget instanceof ToolItem item) {
            bounds = item.getBounds();
            parent = item.getParent();
        } else if (widget instanceof CTabItem item) {
            bounds = item.getBounds();
            parent = item.getParent();
        } else {
            return new Rectangle(0, 0, 0, 0);
        }
        Point origin = parent.toDisplay(bounds.x, bounds.y);
        return new Rectangle(origin.x, origin.y, bounds.width, bounds.height);
    }
}
