/*
 * Stands in for the host IDE: its shared button labels.
 */
package com.evvania.katalon.constants;

public class GlobalMessageConstants {
    /** The OK button's label. */
    public static final String DIA_OK = "OK";
}
