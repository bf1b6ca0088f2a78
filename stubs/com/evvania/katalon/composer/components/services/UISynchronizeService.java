/*
 * Stands in for the host IDE: runs work on the UI thread.
 */
package com.evvania.katalon.composer.components.services;

import org.eclipse.swt.widgets.Display;

public class UISynchronizeService {
    /**
     * Runs the runnable later on the UI thread.
     */
    public static void asyncExec(Runnable runnable) {
        Display.getDefault().asyncExec(runnable);
    }
}
