package com.evvania.katalon.onboarding.domain.tour;

import com.evvania.katalon.composer.components.util.ShellManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * The dimmed shell over the main window that the steps of a tour share; a step cuts its target out of
 * it.
 */
public class OverlayManager {
    private static final int OVERLAY_ALPHA = 110;

    private final Runnable onDispose;

    private Shell overlay;

    /**
     * @param onDispose runs when the overlay goes by other means than {@link #dispose()}.
     */
    public OverlayManager(Runnable onDispose) {
        this.onDispose = onDispose;
    }

    /**
     * @return whether no overlay is there.
     */
    public boolean isOverlayDisposed() {
        return overlay == null || overlay.isDisposed();
    }

    /**
     * @return the overlay, created over the main window when none is there.
     */
    public Shell getOrCreateOverlay() {
        if (isOverlayDisposed()) {
            Shell mainShell = ShellManager.getMainShell();
            Shell shell = new Shell(mainShell, SWT.NO_TRIM);
            shell.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_BLACK));
            shell.setAlpha(OVERLAY_ALPHA);
            shell.setBounds(shell.getDisplay().map(mainShell, null, mainShell.getClientArea()));
            shell.addDisposeListener(e -> {
                if (overlay == shell) {
                    overlay = null;
                    onDispose.run();
                }
            });
            overlay = shell;
        }
        return overlay;
    }

    /**
     * Shows the overlay.
     */
    public void openOverlay() {
        if (!isOverlayDisposed()) {
            overlay.setVisible(true);
        }
    }

    /**
     * @return the overlay, or null when none is there.
     */
    public Shell getCurrentOverlay() {
        return isOverlayDisposed() ? null : overlay;
    }

    /**
     * Removes the overlay.
     */
    public void dispose() {
        Shell shell = overlay;
        overlay = null;
        if (shell != null && !shell.isDisposed()) {
            shell.dispose();
        }
    }
}
