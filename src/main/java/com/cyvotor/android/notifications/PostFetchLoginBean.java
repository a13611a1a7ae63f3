/*
 * Holds the data Jackson maps from one JSON object: the signed-in user, labels, topics, content
 * categories, a required survey, footer pages, a pending action string and three hide flags. The
 * class-level annotation makes Jackson skip unknown JSON keys instead of failing, and each field
 * is bound to the key of the same name. Getters return the stored references directly, so callers
 * share the same lists and objects.
 */
package com.cyvotor.android.notifications;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.cyvotor.android.api.model.Author;
import com.cyvotor.android.api.model.CategoryDetail;
import com.cyvotor.android.api.model.FooterPageBean;
import com.cyvotor.android.api.model.LabelsBean;
import com.cyvotor.android.api.model.Survey;
import com.cyvotor.android.api.model.Topic;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PostFetchLoginBean {
    @JsonProperty("loggedinUser")
    private Author loggedinUser;

    @JsonProperty("labels")
    private LabelsBean labels;

    @JsonProperty("actionRequired")
    private String actionRequired;

    @JsonProperty("topics")
    private List<Topic> topics;

    /**
     * Declared ahead of its field; Java permits this, and member order does not change how Jackson
     * maps the keys.
     */
    public boolean isHidePeopleIcon() {
        return hidePeopleIcon;
    }

    public void setHidePeopleIcon(boolean hidePeopleIcon) {
        this.hidePeopleIcon = hidePeopleIcon;
    }

    @JsonProperty("contentCategories")
    private List<CategoryDetail> contentCategories;

    /**
     * Object-typed fields such as this one stay null when their key is absent from the JSON.
     */
    @JsonProperty("requiredSurvey")
    private Survey requiredSurvey;

    @JsonProperty("footerPages")
    private List<FooterPageBean> footerPages;

    /**
     * Primitive booleans default to false, so a missing key reads as not hidden.
     */
    @JsonProperty("hidePeopleIcon")
    private boolean hidePeopleIcon;

    @JsonProperty("hideTopicsIcon")
    private boolean hideTopicsIcon;

    @JsonProperty("hidePoweredBy")
    private boolean hidePoweredBy;

    public boolean isHideTopicsIcon() {
        return hideTopicsIcon;
    }

    public void setHideTopicsIcon(boolean hideTopicsIcon) {
        this.hideTopicsIcon = hideTopicsIcon;
    }

    public boolean isHidePoweredBy() {
        return hidePoweredBy;
    }

    public void setHidePoweredBy(boolean hidePoweredBy) {
        this.hidePoweredBy = hidePoweredBy;
    }

    public String getActionRequired() {
        return actionRequired;
    }

    public void setActionRequired(String actionRequired) {
        this.actionRequired = actionRequired;
    }

    public List<Topic> getTopics() {
        return topics;
    }

    /**
     * Takes ArrayList rather than List, so a caller holding another List type must copy it into an
     * ArrayList first, while the getter still exposes it as a plain List.
     */
    public void setTopics(ArrayList<Topic> topics) {
        this.topics = topics;
    }

    public Author getLoggedinUser() {
        return loggedinUser;
    }

    public void setLoggedinUser(Author loggedinUser) {
        this.loggedinUser = loggedinUser;
    }

    public LabelsBean getLabels() {
        return labels;
    }

    public void setLabels(LabelsBean labels) {
        this.labels = labels;
    }

    public List<CategoryDetail> getContentCategories() {
        return contentCategories;
    }

    /**
     * Same ArrayList-only parameter as setTopics.
     */
    public void setContentCategories(ArrayList<CategoryDetail> contentCategories) {
        this.contentCategories = contentCategories;
    }

    public Survey getRequiredSurvey() {
        return requiredSurvey;
    }

    public void setRequiredSurvey(Survey requiredSurvey) {
        this.requiredSurvey = requiredSurvey;
    }

    public List<FooterPageBean> getFooterPages() {
        return footerPages;
    }

    public void setFooterPages(List<FooterPageBean> footerPages) {
        this.footerPages = footerPages;
    }

}
