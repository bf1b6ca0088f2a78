/*
 * Stands in for the host IDE: its error dialog, here a plain JFace error message over the main window.
 */
package com.evvania.katalon.composer.components.impl.dialogs;

import com.evvania.katalon.composer.components.util.ShellManager;

import org.eclipse.jface.dialogs.MessageDialog;

public class MultiStatusErrorDialog {
    /**
     * Shows the message and its reason.
     */
    public static void showErrorDialog(String title, String message, String reason) {
        MessageDialog.openError(ShellManager.getMainShell(), title, message + "\n\n" + reason);
    }

    /**
     * Shows the message and the exception that caused it.
     */
    public static void showErrorDialog(Throwable exception, String title, String message) {
        showErrorDialog(title, message, String.valueOf(exception));
    }
}
