/*
 * Stands in for the host IDE: makes the explorer's tree entities of a project.
 */
package com.evvania.katalon.composer.components.impl.util;

import com.evvania.katalon.composer.components.impl.constants.StringConstants;
import com.evvania.katalon.composer.components.impl.tree.FolderTreeEntity;
import com.evvania.katalon.entity.project.ProjectEntity;

public class TreeEntityUtil {
    /**
     * @return the project's test case root folder.
     */
    public static FolderTreeEntity getTestCaseFolderTreeEntity(ProjectEntity project) {
        return new FolderTreeEntity(project, StringConstants.ROOT_FOLDER_NAME_TEST_CASE);
    }
}
