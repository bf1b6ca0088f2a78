/*
 * Stands in for the host IDE: sizes of the host's widgets.
 */
package com.evvania.katalon.composer.components.util;

import com.evvania.katalon.composer.helpers.KatalonPartHelper;

import org.eclipse.swt.custom.CTabFolder;

public class ComponentUtil {
    /**
     * @return the height of the explorer part stack's tab row.
     */
    public static int getTabNavHeight() {
        return ((CTabFolder) KatalonPartHelper.getExplorerPartStack().getWidget()).getTabHeight();
    }
}
