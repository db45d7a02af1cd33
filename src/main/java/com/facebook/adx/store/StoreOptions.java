package com.facebook.adx.store;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Store settings passed to StoreActivity inside an Intent.
 */
public class StoreOptions implements Parcelable {
    private String title;
    private boolean enableEarnPoint;
    private int colorPrimary;
    private int colorPrimaryDark;
    private int colorAccent;

    public StoreOptions() {
    }

    private StoreOptions(Builder builder) {
        title = builder.title;
        enableEarnPoint = builder.enableEarnPoint;
        colorPrimary = builder.colorPrimary;
        colorPrimaryDark = builder.colorPrimaryDark;
        colorAccent = builder.colorAccent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor exactly; Parcel has no field names.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        // The boolean is stored as one byte, 1 or 0; reading treats any non-zero byte as true.
        dest.writeByte(this.enableEarnPoint ? (byte) 1 : (byte) 0);
        dest.writeInt(this.colorPrimary);
        dest.writeInt(this.colorPrimaryDark);
        dest.writeInt(this.colorAccent);
    }

    /**
     * Reads in the same order writeToParcel writes: title, flag, then the three colours.
     */
    protected StoreOptions(Parcel in) {
        this.title = in.readString();
        this.enableEarnPoint = in.readByte() != 0;
        this.colorPrimary = in.readInt();
        this.colorPrimaryDark = in.readInt();
        this.colorAccent = in.readInt();
    }

    public static final Parcelable.Creator<StoreOptions> CREATOR = new Parcelable.Creator<StoreOptions>() {
        @Override
        public StoreOptions createFromParcel(Parcel source) {
            return new StoreOptions(source);
        }

        @Override
        public StoreOptions[] newArray(int size) {
            return new StoreOptions[size];
        }
    };

    public int getColorAccent() {
        return colorAccent;
    }

    public int getColorPrimary() {
        return colorPrimary;
    }

    public int getColorPrimaryDark() {
        return colorPrimaryDark;
    }

    public String getTitle() {
        return title;
    }

    public boolean isEnableEarnPoint() {
        return enableEarnPoint;
    }

    /**
     * {@code StoreOptions} builder static inner class.
     */
    public static class Builder {
        private String title;
        private boolean enableEarnPoint;
        private int colorPrimary;
        private int colorPrimaryDark;
        private int colorAccent;

        /**
         * Sets the {@code title} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param title the {@code title} to set
         * @return a reference to this Builder
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Sets the {@code enableEarnPoint} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param enableEarnPoint the {@code enableEarnPoint} to set
         * @return a reference to this Builder
         */
        public Builder setEnableEarnPoint(boolean enableEarnPoint) {
            this.enableEarnPoint = enableEarnPoint;
            return this;
        }

        /**
         * Sets the {@code colorPrimary} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param colorPrimary the {@code colorPrimary} to set
         * @return a reference to this Builder
         */
        public Builder setColorPrimary(int colorPrimary) {
            this.colorPrimary = colorPrimary;
            return this;
        }

        /**
         * Sets the {@code colorPrimaryDark} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param colorPrimaryDark the {@code colorPrimaryDark} to set
         * @return a reference to this Builder
         */
        public Builder setColorPrimaryDark(int colorPrimaryDark) {
            this.colorPrimaryDark = colorPrimaryDark;
            return this;
        }

        /**
         * Sets the {@code colorAccent} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param colorAccent the {@code colorAccent} to set
         * @return a reference to this Builder
         */
        public Builder setColorAccent(int colorAccent) {
            this.colorAccent = colorAccent;
            return this;
        }

        /**
         * Returns a {@code StoreOptions} built from the parameters previously set.
         *
         * @return a {@code StoreOptions} built with parameters of this {@code StoreOptions.Builder}
         */
        public StoreOptions build() {
            return new StoreOptions(this);
        }
    }
}
