/*
 * Stands in for the host IDE: the part stacks of the main window, found by the role that the host
 * window gives their widgets.
 */
package com.evvania.katalon.composer.helpers;

import com.evvania.katalon.composer.components.util.ShellManager;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class KatalonPartHelper {
    /**
     * A part stack of the main window.
     */
    public record PartStack(String role) {
        /**
         * @return the part stack's widget, or null when the main window lacks it.
         */
        public Object getWidget() {
            Shell mainShell = ShellManager.getMainShell();
            return mainShell == null ? null : find(mainShell);
        }

        private Control find(Control control) {
            if (role.equals(control.getData(ShellManager.ROLE))) {
                return control;
            }
            if (control instanceof Composite composite) {
                for (Control child : composite.getChildren()) {
                    Control found = find(child);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }
    }

    /**
     * @return the explorer's part stack.
     */
    public static PartStack getExplorerPartStack() {
        return new PartStack("explorer");
    }

    /**
     * @return the editors' part stack.
     */
    public static PartStack getEditorPartStack() {
        return new PartStack("editor");
    }
}
