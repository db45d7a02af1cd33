package com.camera.function.main.util;

import android.os.Parcel;
import android.os.Parcelable;

public class StorageBean implements Parcelable {

    private String name;
    private String path;
    private boolean selected;
    private long startTime;
    private long duration;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.path);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeLong(this.startTime);
        dest.writeLong(this.duration);
    }

    public StorageBean() {
    }

    protected StorageBean(Parcel in) {
        this.name = in.readString();
        this.path = in.readString();
        this.selected = in.readByte() != 0;
        this.startTime = in.readLong();
        this.duration = in.readLong();
    }

    public static final Creator<StorageBean> CREATOR = new Creator<StorageBean>() {
        @Override
        public StorageBean createFromParcel(Parcel source) {
            return new StorageBean(source);
        }

        @Override
        public StorageBean[] newArray(int size) {
            return new StorageBean[size];
        }
    };
}
