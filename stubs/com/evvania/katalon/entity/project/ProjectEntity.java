/*
 * Stands in for the host IDE: a project, its name and folder.
 */
package com.evvania.katalon.entity.project;

import java.io.File;

public record ProjectEntity(String name, File folder) {
}
