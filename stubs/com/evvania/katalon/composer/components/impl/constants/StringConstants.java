/*
 * Stands in for the host IDE: names of the project's root folders.
 */
package com.evvania.katalon.composer.components.impl.constants;

public class StringConstants {
    /** Root folder of test cases. */
    public static final String ROOT_FOLDER_NAME_TEST_CASE = "Test Cases";

    /** Root folder of test suites. */
    public static final String ROOT_FOLDER_NAME_TEST_SUITE = "Test Suites";

    /** Root folder of reports. */
    public static final String ROOT_FOLDER_NAME_REPORT = "Reports";
}
