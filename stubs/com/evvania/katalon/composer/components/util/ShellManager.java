/*
 * Stands in for the host IDE: finds the host's main window and its dialogs among the open shells by
 * the role that the host window gives each of them.
 */
package com.evvania.katalon.composer.components.util;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ShellManager {
    /**
     * Key of the shell data that names a host shell's role.
     */
    public static final String ROLE = "host.role";

    /**
     * @return the host's main window, or null.
     */
    public static Shell getMainShell() {
        return find("main");
    }

    /**
     * @return the open dialog that creates a new entity, or null.
     */
    public static Shell getNewDialog() {
        return find("new");
    }

    /**
     * @return the open dialog that saves a new test suite, or null.
     */
    public static Shell getTestSuiteSavingDialog() {
        return find("new");
    }

    /**
     * @return the open test case browser dialog, or null.
     */
    public static Shell getTestCaseBrowserDialog() {
        return find("test-case-browser");
    }

    private static Shell find(String role) {
        Display display = Display.getCurrent();
        if (display == null) {
            return null;
        }
        for (Shell shell : display.getShells()) {
            if (!shell.isDisposed() && shell.isVisible() && role.equals(shell.getData(ROLE))) {
                return shell;
            }
        }
        return null;
    }
}
