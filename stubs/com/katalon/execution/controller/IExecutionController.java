/*
 * Stands in for the host IDE: its execution service; the host window implements it.
 */
package com.katalon.execution.controller;

public interface IExecutionController {
    /**
     * @return whether a run is going on.
     */
    boolean hasActiveExecutions();
}
