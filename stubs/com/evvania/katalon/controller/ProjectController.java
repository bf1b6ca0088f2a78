/*
 * Stands in for the host IDE: knows the open project.
 */
package com.evvania.katalon.controller;

import com.evvania.katalon.entity.project.ProjectEntity;

public class ProjectController {
    private static final ProjectController INSTANCE = new ProjectController();

    private ProjectEntity currentProject;

    /**
     * @return the one instance.
     */
    public static ProjectController getInstance() {
        return INSTANCE;
    }

    /**
     * @return the open project, or null.
     */
    public ProjectEntity getCurrentProject() {
        return currentProject;
    }

    /**
     * Called by the host when it opens a project.
     */
    public void setCurrentProject(ProjectEntity currentProject) {
        this.currentProject = currentProject;
    }
}
