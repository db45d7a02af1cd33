/*
 * Plain holder for a push payload. Only id, vibration, link, the outside-app flag, class name and
 * package name have setters; every other field has only a getter here.
 */
package com.facebook.adx.notify;

/**
 * A notification as the SDK's push payload describes it: what to show, and what a tap opens (a
 * link, a game, or an activity of a package).
 */
public class NotificationModel {
    /**
     * Boxed, so an absent id stays null instead of 0.
     */
    private Integer id;
    private String title;
    private String description;
    private String longDescription;
    private String channel;
    /**
     * Boxed like the id, so it is null when no priority was given.
     */
    private Integer priority;
    /**
     * Spelled as it stands; getVibirate and setVibirate use the same spelling, and the value may
     * be null.
     */
    private Boolean vibirate;
    private String link;
    /**
     * The only field with a default. It is false unless setOutSideApp changes it, and calling the
     * setter with null makes it null.
     */
    private Boolean outSideApp = false;
    /**
     * Paired with packageName to name the activity a tap opens.
     */
    private String className;
    private String packageName;
    private String meta;
    private String bigPicture;
    private String iconLink;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public String getChannel() {
        return channel;
    }

    public Integer getPriority() {
        return priority;
    }

    public Boolean getVibirate() {
        return vibirate;
    }

    public void setVibirate(Boolean vibirate) {
        this.vibirate = vibirate;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public Boolean getOutSideApp() {
        return outSideApp;
    }

    public void setOutSideApp(Boolean outSideApp) {
        this.outSideApp = outSideApp;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getMeta() {
        return meta;
    }

    public String getBigPicture() {
        return bigPicture;
    }

    public String getIconLink() {
        return iconLink;
    }
}
