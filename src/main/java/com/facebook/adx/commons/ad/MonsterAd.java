/*
 * Holds one ad's display fields and opens its link. MonsterAdLoader fills it from the server's
 * JSON through the setters. It can be passed between Android components as a Parcelable. Three
 * getters substitute defaults for missing or unusable values: the call action, the color and the
 * rating. goBrowser picks how to open the link from the link's suffix.
 */
package com.facebook.adx.commons.ad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.adx.ads.webview.GameActivity;
import com.facebook.adx.ads.webview.Playgame;

public class MonsterAd implements Parcelable {

    private String title;
    private String packageName;
    private String description;
    private String banner;
    private String icon;
    private String link;
    private String coin;
    private String rate;
    private String install;
    private String callAction;
    private String devName;
    private String color;
    private String rateCount;

    public MonsterAd() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A new field must go into
     * both methods at the same position, or every later field is read into the wrong slot.
     */
    protected MonsterAd(Parcel in) {
        title = in.readString();
        packageName = in.readString();
        description = in.readString();
        banner = in.readString();
        icon = in.readString();
        link = in.readString();
        coin = in.readString();
        rate = in.readString();
        install = in.readString();
        callAction = in.readString();
        devName = in.readString();
        color = in.readString();
        rateCount = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getBanner() {
        return banner;
    }

    /**
     * A null or empty call action is replaced by "Install App" and stored back. Later calls and
     * parceling therefore see the default too.
     */
    public String getCallAction() {
        if(callAction == null || callAction.isEmpty())
            callAction = "Install App";
        return callAction;
    }

    public String getCoin() {
        return coin;
    }

    /**
     * Only the length is checked, not the characters. A 7-character value such as "#ff0000" passes
     * unchanged, while null, "#fff" or a 9-character "#AARRGGBB" is overwritten with the default
     * and stored.
     */
    public String getColor() {
        if (color == null || color.length() != 7)
            color = "#1be8a0";
        return color;
    }

    public String getDescription() {
        return description;
    }

    public String getDevName() {
        return devName;
    }

    public String getIcon() {
        return icon;
    }

    public String getInstall() {
        return install;
    }

    public String getLink() {
        return link;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Rounds the parsed rating only to test it, then returns the original string. For example,
     * "4.3" returns "4.3", while "0.4" rounds to 0 and returns "5". A null or non-numeric rate
     * throws inside parseFloat and also yields "5". Unlike the other defaulting getters, nothing
     * is stored back.
     */
    public String getRate() {
        try {
            int _rate = Math.round(Float.parseFloat(rate));
            if (_rate == 0)
                return "5";
            return rate;
        } catch (Exception e) {
            e.printStackTrace();
            return "5";
        }
    }

    public String getRateCount() {
        return rateCount;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The link must be set before this is called, because endsWith is invoked on it. A link ending
     * in "instant_game" goes to Playgame and one ending in "inside_browser" goes to GameActivity.
     * Any other link is handed to whatever app handles ACTION_VIEW for that URI.
     */
    public void goBrowser(Context context) {
        if (getLink().endsWith("instant_game")) {
            Playgame.launch(context, getLink());
        } else if (getLink().endsWith("inside_browser")) {
            GameActivity.launch(context, getLink());
        } else {
            context.startActivity(new Intent(Intent.ACTION_VIEW , Uri.parse(getLink())));
        }
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public void setCallAction(String callAction) {
        this.callAction = callAction;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setInstall(String install) {
        this.install = install;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setRateCount(String rateCount) {
        this.rateCount = rateCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Android uses this to rebuild instances, and arrays of them, from a Parcel.
     */
    public static final Creator<MonsterAd> CREATOR = new Creator<MonsterAd>() {
        @Override
        public MonsterAd createFromParcel(Parcel in) {
            return new MonsterAd(in);
        }

        @Override
        public MonsterAd[] newArray(int size) {
            return new MonsterAd[size];
        }
    };

    /**
     * The write order is the read order of the Parcel constructor; keep the two lists identical.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(packageName);
        dest.writeString(description);
        dest.writeString(banner);
        dest.writeString(icon);
        dest.writeString(link);
        dest.writeString(coin);
        dest.writeString(rate);
        dest.writeString(install);
        dest.writeString(callAction);
        dest.writeString(devName);
        dest.writeString(color);
        dest.writeString(rateCount);
    }

}
