package com.evvania.katalon.onboarding.core.domain.model;

/**
 * An item of the Knowledge Hub.
 */
public class BaseItem {
    private String id;

    private String title;

    private String description;

    /**
     * @return the item's id.
     */
    public String getId() {
        return id;
    }

    /**
     * @param id the item's id.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the item's title.
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title the item's title.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the item's description.
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description the item's description.
     */
    public void setDescription(String description) {
        this.description = description;
    }
}
