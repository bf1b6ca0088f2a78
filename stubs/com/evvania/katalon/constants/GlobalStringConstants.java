/*
 * Stands in for the host IDE: its shared paths.
 */
package com.evvania.katalon.constants;

import java.io.File;

public class GlobalStringConstants {
    /** The onboarding folder under the user's home. */
    public static final String ONBOARDING_FOLDER_PATH = System.getProperty("user.home") + File.separator + ".ide"
            + File.separator + "onboarding";
}
