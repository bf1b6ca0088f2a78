package com.evvania.katalon.onboarding.core.domain.model;

import java.util.ArrayList;
import java.util.List;

/**
 * How far a user got in a tour: the percentage done, the rating given and the step groups completed.
 */
public class OnboardingTourProgress {
    private String tourId;

    private int percentage;

    private int rating;

    private List<String> completedGroupIds = new ArrayList<>();

    /**
     * For Jackson.
     */
    public OnboardingTourProgress() {
    }

    /**
     * Creates a progress record.
     */
    public OnboardingTourProgress(String tourId, int percentage, int rating, List<String> completedGroupIds) {
        this.tourId = tourId;
        this.percentage = percentage;
        this.rating = rating;
        this.completedGroupIds = completedGroupIds;
    }

    /**
     * @return the tour's id.
     */
    public String getTourId() {
        return tourId;
    }

    /**
     * @param tourId the tour's id.
     */
    public void setTourId(String tourId) {
        this.tourId = tourId;
    }

    /**
     * @return the percentage done.
     */
    public int getPercentage() {
        return percentage;
    }

    /**
     * @param percentage the percentage done.
     */
    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    /**
     * @return the rating, 0 when none.
     */
    public int getRating() {
        return rating;
    }

    /**
     * @param rating the rating.
     */
    public void setRating(int rating) {
        this.rating = rating;
    }

    /**
     * @return the ids of the completed step groups.
     */
    public List<String> getCompletedGroupIds() {
        return completedGroupIds;
    }

    /**
     * @param completedGroupIds the ids of the completed step groups.
     */
    public void setCompletedGroupIds(List<String> completedGroupIds) {
        this.completedGroupIds = completedGroupIds;
    }

    /**
     * Adds a completed group id unless it is there already.
     */
    public void addCompletedGroupId(String groupId) {
        if (!completedGroupIds.contains(groupId)) {
            completedGroupIds.add(groupId);
        }
    }
}
