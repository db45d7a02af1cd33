package com.facebook.adx.custom.utils;

/**
 * What a config-driven view reads from its contentDescription ("key=value,...").
 */
public class AnimateData {
    private int interval;
    private int repeat;
    private String countries;
    private int delay;
    private int image;
    private String target;
    private String name;
    private String keyword;
    private String url;
    private boolean hideVip = false;
    private boolean show = true;

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public String getCountries() {
        return countries;
    }

    public void setCountries(String countries) {
        this.countries = countries;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean getHideVip() {
        return hideVip;
    }

    public boolean getShow() {
        return show;
    }
}
