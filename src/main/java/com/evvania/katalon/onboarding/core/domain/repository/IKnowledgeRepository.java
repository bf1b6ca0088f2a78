package com.evvania.katalon.onboarding.core.domain.repository;

import com.evvania.katalon.onboarding.core.domain.model.BaseItem;
import com.evvania.katalon.onboarding.core.domain.model.KnowledgeHub;

/**
 * Gives the content of the Knowledge Hub.
 */
public interface IKnowledgeRepository {
    /**
     * @return the hub.
     */
    KnowledgeHub loadHub();

    /**
     * @return the tour or article with the id, or null.
     */
    BaseItem getItemById(String id);
}
