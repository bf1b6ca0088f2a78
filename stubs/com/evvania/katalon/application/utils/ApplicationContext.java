/*
 * Stands in for the host IDE: the signed-in user, here the system property host.user.id or else the
 * operating system's user name.
 */
package com.evvania.katalon.application.utils;

public class ApplicationContext {
    private static final ApplicationContext INSTANCE = new ApplicationContext();

    /**
     * @return the one instance.
     */
    public static ApplicationContext getInstance() {
        return INSTANCE;
    }

    /**
     * @return the signed-in user's id.
     */
    public String getUserId() {
        return System.getProperty("host.user.id", System.getProperty("user.name"));
    }
}
