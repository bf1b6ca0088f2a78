/*
 * Stands in for the host IDE: its log, here the standard error stream through slf4j.
 */
package com.evvania.katalon.composer.components.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggerSingleton {
    private static final Logger LOGGER = LoggerFactory.getLogger("host");

    /**
     * Logs an error with its stack trace.
     */
    public static void logError(Throwable error) {
        LOGGER.error(String.valueOf(error.getMessage()), error);
    }

    /**
     * Logs an error message.
     */
    public static void logError(String message) {
        LOGGER.error(message);
    }

    /**
     * Logs a warning.
     */
    public static void logWarn(String message) {
        LOGGER.warn(message);
    }
}
