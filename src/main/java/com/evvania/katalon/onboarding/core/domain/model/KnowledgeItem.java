package com.evvania.katalon.onboarding.core.domain.model;

/**
 * An article of the Knowledge Hub, opened in the desktop's browser.
 */
public class KnowledgeItem extends BaseItem {
    private String url;

    /**
     * @return the article's address.
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param url the article's address.
     */
    public void setUrl(String url) {
        this.url = url;
    }
}
