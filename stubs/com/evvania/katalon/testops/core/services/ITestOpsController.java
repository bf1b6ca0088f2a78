/*
 * Stands in for the host IDE: its test management service; the host window implements it.
 */
package com.evvania.katalon.testops.core.services;

public interface ITestOpsController {
    /**
     * @return the open project's page.
     */
    String getProjectUrl();
}
