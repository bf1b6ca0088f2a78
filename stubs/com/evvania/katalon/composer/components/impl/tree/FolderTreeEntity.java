/*
 * Stands in for the host IDE: a folder of the project as the explorer tree shows it.
 */
package com.evvania.katalon.composer.components.impl.tree;

import com.evvania.katalon.entity.project.ProjectEntity;

public record FolderTreeEntity(ProjectEntity project, String text) {
}
