package com.evvania.katalon.onboarding.core.domain.model;

import com.evvania.katalon.composer.components.log.LoggerSingleton;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * The content of the Knowledge Hub: its tours and its articles.
 */
public class KnowledgeHub {
    private List<OnboardingTour> tours = new ArrayList<>();

    private List<KnowledgeItem> knowledgeItems = new ArrayList<>();

    /**
     * @return the tours.
     */
    public List<OnboardingTour> getTours() {
        return tours;
    }

    /**
     * @param tours the tours.
     */
    public void setTours(List<OnboardingTour> tours) {
        this.tours = tours;
    }

    /**
     * @return the articles.
     */
    public List<KnowledgeItem> getKnowledgeItems() {
        return knowledgeItems;
    }

    /**
     * @param knowledgeItems the articles.
     */
    public void setKnowledgeItems(List<KnowledgeItem> knowledgeItems) {
        this.knowledgeItems = knowledgeItems;
    }

    /**
     * @return the tour or article with the id, or null.
     */
    public BaseItem getItemById(String id) {
        return Stream.concat(tours.stream(), knowledgeItems.stream())
                .filter(item -> item.getId().equals(id))
                .findFirst()
                .orElse(null);
    }

    /**
     * @return the hub as JSON, or an empty object when it cannot be written.
     */
    public String toJson() {
        try {
            return new ObjectMapper().writeValueAsString(this);
        } catch (JsonProcessingException e) {
            LoggerSingleton.logError(e);
            return "{}";
        }
    }
}
