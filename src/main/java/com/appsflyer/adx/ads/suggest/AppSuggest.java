/*
 * Holds the six strings that describe a suggested app and carries them between screens as a
 * Parcelable. The Parcel constructor and writeToParcel must keep the same field order, because
 * Parcel strings are read back by position.
 */
package com.appsflyer.adx.ads.suggest;

import android.os.Parcel;
import android.os.Parcelable;

public class AppSuggest implements Parcelable {
    private String title;
    private String packageName;
    private String appShortName;
    private String icon;
    private String link;
    private String devName;

    public String getAppShortName() {
        return appShortName;
    }

    public String getDevName() {
        return devName;
    }

    public String getIcon() {
        return icon;
    }

    public String getLink() {
        return link;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; reordering either side
     * would silently shift values between fields.
     */
    protected AppSuggest(Parcel in) {
        title = in.readString();
        packageName = in.readString();
        appShortName = in.readString();
        icon = in.readString();
        link = in.readString();
        devName = in.readString();
    }

    public AppSuggest(String title,
                      String packageName,
                      String appShortName,
                      String icon,
                      String link,
                      String devName) {
        this.title = title;
        this.packageName = packageName;
        this.appShortName = appShortName;
        this.icon = icon;
        this.link = link;
        this.devName = devName;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The Parcelable mechanism looks up this static CREATOR field to rebuild instances and arrays
     * from a Parcel.
     */
    public static final Creator<AppSuggest> CREATOR = new Creator<AppSuggest>() {
        @Override
        public AppSuggest createFromParcel(Parcel in) {
            return new AppSuggest(in);
        }

        @Override
        public AppSuggest[] newArray(int size) {
            return new AppSuggest[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(title);
        parcel.writeString(packageName);
        parcel.writeString(appShortName);
        parcel.writeString(icon);
        parcel.writeString(link);
        parcel.writeString(devName);
    }
}
