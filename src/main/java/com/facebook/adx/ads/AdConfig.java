/*
 * Holds the display and timing settings for one ad placement, built from JSON by parseData or
 * merged from another instance by mapData. parseData starts from a fresh instance with fixed
 * defaults and overrides a field only when its key is present, so missing keys keep those
 * defaults. Fields without defaults, such as countDown, showAfter, timeLimit, backgroundColor and
 * descriptionColor, stay null until set, and callers must handle that. Margin and padding are
 * stored as raw strings and are split into four integers only when read.
 */
package com.facebook.adx.ads;

import android.graphics.Color;

import com.facebook.adx.ads.wrapper.AdSize;

import org.json.JSONObject;

public class AdConfig {
    private Boolean placeholder = false;
    private Boolean autoload = false;
    private Boolean admobBannerFit = true;
    private Integer countDown;
    private Integer showAfter;
    private Integer timeLimit;
    private Integer adHeight = -2;//Wrap content as Default
    private Integer titleColor;
    private AdSize adSize = AdSize.SMALL;

    public AdSize getAdSize() {
        return adSize;
    }

    private Integer backgroundColor;
    private Integer descriptionColor;
    /**
     * Button colors start non-null here, so an instance built by the constructor always supplies
     * them to mapData unless they are set to null.
     */
    private Integer buttonColor = Color.parseColor("#386FE7");
    private Integer buttonTextColor = Color.parseColor("#FFFFFF");
    private String margin;
    private String padding;

    public Integer getAdHeight() {
        return adHeight;
    }

    public Boolean getAdmobBannerFit() {
        return admobBannerFit;
    }

    public Boolean getAutoload() {
        // Maps a null set through setAutoload(null) to false, so unboxing the result never throws.
        if (autoload == null) {
            return false;
        }
        return autoload;
    }

    public Integer getBackgroundColor() {
        return backgroundColor;
    }

    public Integer getButtonColor() {
        return buttonColor;
    }

    public Integer getButtonTextColor() {
        return buttonTextColor;
    }

    public Integer getCountDown() {
        return countDown;
    }

    public Integer getDescriptionColor() {
        return descriptionColor;
    }

    public Integer[] getMargin() {
        if (margin == null) {
            return null;
        }
        // Expects at least four comma-separated integers with no spaces; for example "8,4,8,4"
        // gives {8,4,8,4}. Fewer parts throw ArrayIndexOutOfBoundsException, extra parts are
        // ignored, and "8, 4,8,4" throws NumberFormatException because parseInt does not trim.
        String[] margins = margin.split(",");
        return new Integer[]{Integer.parseInt(margins[0]), Integer.parseInt(margins[1]), Integer.parseInt(margins[2]), Integer.parseInt(margins[3])};
    }

    public Integer[] getPadding() {
        if (padding == null) {
            return null;
        }
        // Same format and failure cases as getMargin: four comma-separated integers with no
        // spaces.
        String[] paddings = padding.split(",");
        return new Integer[]{Integer.parseInt(paddings[0]), Integer.parseInt(paddings[1]), Integer.parseInt(paddings[2]), Integer.parseInt(paddings[3])};
    }

    public Boolean getPlaceholder() {
        return placeholder;
    }

    public Integer getShowAfter() {
        return showAfter;
    }

    public Integer getTimeLimit() {
        return timeLimit;
    }

    public Integer getTitleColor() {
        return titleColor;
    }

    /**
     * Ignores the receiver's own fields and mutates config in place. It copies only the four
     * colors and the size, and only where fromConfig has them non-null. Every other field of
     * config is left as it was, and the same config object is returned.
     */
    public AdConfig mapData(AdConfig config, AdConfig fromConfig) {
        if (fromConfig.getTitleColor() != null) {
            config.setTitleColor(fromConfig.getTitleColor());
        }
        if (fromConfig.getDescriptionColor() != null) {
            config.setDescriptionColor(fromConfig.getDescriptionColor());
        }
        if (fromConfig.getButtonColor() != null) {
            config.setButtonColor(fromConfig.getButtonColor());
        }
        if (fromConfig.getButtonTextColor() != null) {
            config.setButtonTextColor(fromConfig.getButtonTextColor());
        }
        if (fromConfig.getAdSize() != null) {
            config.setAdSize(fromConfig.getAdSize());
        }
        return config;
    }

    public AdConfig parseData(JSONObject object) {
        // The result is always a new instance, never this one. Title color defaults to black here,
        // although the field itself starts null.
        AdConfig adConfig = new AdConfig();
        adConfig.setAdSize(AdSize.SMALL);
        adConfig.setTitleColor(Color.BLACK);
        adConfig.setButtonTextColor(Color.parseColor("#FFFFFF"));
        adConfig.setButtonColor(Color.parseColor("#386FE7"));
        // All keys are read inside one try, in order. A bad color string makes Color.parseColor
        // throw IllegalArgumentException, and a wrong JSON type also throws. Either way the
        // remaining keys are skipped, while values already set are kept.
        try {
            // The "config" value is a JSON string that is parsed a second time. If it or "type" is
            // missing, the exception is swallowed and the defaults set above are returned.
            JSONObject data = new JSONObject(object.getString("config"));
            //Set definition for each size
            if (data.getString("type").equals("medium")) {
                adConfig.setAdSize(AdSize.MEDIUM);
            } else if (data.getString("type").equals("large")) {
                adConfig.setAdSize(AdSize.LARGER);
            } else if (data.getString("type").equals("banner")) {
                adConfig.setAdSize(AdSize.BANNER);
            } else if (data.getString("type").equals("simple")) {
                adConfig.setAdSize(AdSize.SIMPLE);
            } else if (data.getString("type").equals("icon")) {
                adConfig.setAdSize(AdSize.ICON);
            } else {
                adConfig.setAdSize(AdSize.SMALL);
            }
            if (data.has("title_color")) {
                adConfig.setTitleColor(Color.parseColor(data.getString("title_color")));
            }
            if (data.has("background")) {
                adConfig.setBackgroundColor(Color.parseColor(data.getString("background")));
            }
            if (data.has("button_color")) {
                adConfig.setButtonColor(Color.parseColor(data.getString("button_color")));
            }
            if (data.has("button_text_color")) {
                adConfig.setButtonTextColor(Color.parseColor(data.getString("button_text_color")));
            }
            if (data.has("description_color")) {
                adConfig.setDescriptionColor(Color.parseColor(data.getString("description_color")));
            }
            if (data.has("placeholder")) {
                adConfig.setPlaceholder(data.getBoolean("placeholder"));
            }
            if (data.has("auto_load")) {
                adConfig.setAutoload(data.getBoolean("auto_load"));
            }
            if (data.has("height")) {
                adConfig.setAdHeight(data.getInt("height"));
            }
            // The JSON key "show_after" feeds countDown, while "skip" feeds showAfter; keep this
            // pairing when renaming either side.
            if (data.has("show_after")) {
                adConfig.setCountDown(data.getInt("show_after"));
            }
            if (data.has("skip")) {
                adConfig.setShowAfter(data.getInt("skip"));
            }
            if (data.has("time_limit")) {
                adConfig.setTimeLimit(data.getInt("time_limit"));
            }
            if (data.has("margin")) {
                adConfig.setMargin(data.getString("margin"));
            }
            if (data.has("padding")) {
                adConfig.setPadding(data.getString("padding"));
            }
        } catch (Exception e) {
        }
        return adConfig;
    }

    public void setAdHeight(Integer height) {
        this.adHeight = height;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdmobBannerFit(Boolean admobBannerFit) {
        this.admobBannerFit = admobBannerFit;
    }

    public void setAutoload(Boolean autoload) {
        this.autoload = autoload;
    }

    public void setBackgroundColor(Integer backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setButtonColor(Integer buttonColor) {
        this.buttonColor = buttonColor;
    }

    public void setButtonTextColor(Integer buttonTextColor) {
        this.buttonTextColor = buttonTextColor;
    }

    public void setCountDown(Integer countDown) {
        this.countDown = countDown;
    }

    public void setDescriptionColor(Integer descriptionColor) {
        this.descriptionColor = descriptionColor;
    }

    public void setMargin(String margin) {
        this.margin = margin;
    }

    public void setPadding(String padding) {
        this.padding = padding;
    }

    public void setPlaceholder(Boolean placeholder) {
        this.placeholder = placeholder;
    }

    public void setShowAfter(Integer showAfter) {
        this.showAfter = showAfter;
    }

    public void setTimeLimit(Integer timeLimit) {
        this.timeLimit = timeLimit;
    }

    public void setTitleColor(Integer titleColor) {
        this.titleColor = titleColor;
    }
}
