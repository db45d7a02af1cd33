/*
 * Holds the display fields of one product ad as strings and lets an ad be passed between Android
 * components as a Parcelable. The Parcel constructor rebuilds an ad by reading the fields in
 * exactly the order writeToParcel writes them, and CREATOR is the hook the platform calls to do
 * so. goShop opens the ad's url, with a tag query parameter appended, in whatever app handles an
 * ACTION_VIEW intent.
 */
package com.appsflyer.adx.commons.ad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class AmazonAd implements Parcelable {
    private String title;
    private String subTitle;
    private String price;
    private String category;
    private String imageUrl;
    private String largeImageUrl;
    private String thumbImageUrl;
    private String url;
    /**
     * Rating and review count stay as strings, just as the loader copies them out of the JSON, so
     * no number parsing or validation happens in this class.
     */
    private String rating;
    private String totalReviews;

    public AmazonAd() {}

    /**
     * Reads the ten strings in the same order writeToParcel writes them; if either side is
     * reordered or gains a field alone, values silently land in the wrong fields. Null strings
     * round-trip as null.
     */
    protected AmazonAd(Parcel in) {
        title = in.readString();
        subTitle = in.readString();
        price = in.readString();
        category = in.readString();
        imageUrl = in.readString();
        largeImageUrl = in.readString();
        thumbImageUrl = in.readString();
        url = in.readString();
        rating = in.readString();
        totalReviews = in.readString();
    }

    /**
     * Required by the Parcelable contract; newArray only allocates, so every slot of the returned
     * array starts out null.
     */
    public static final Creator<AmazonAd> CREATOR = new Creator<AmazonAd>() {
        @Override
        public AmazonAd createFromParcel(Parcel in) {
            return new AmazonAd(in);
        }

        @Override
        public AmazonAd[] newArray(int size) {
            return new AmazonAd[size];
        }
    };

    public String getCategory() {
        return category;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLargeImageUrl() {
        return largeImageUrl;
    }

    public String getPrice() {
        return price;
    }

    public String getRating() {
        return rating;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getThumbImageUrl() {
        return thumbImageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getTotalReviews() {
        return totalReviews;
    }

    public String getUrl() {
        return url;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLargeImageUrl(String largeImageUrl) {
        this.largeImageUrl = largeImageUrl;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setThumbImageUrl(String thumbImageUrl) {
        this.thumbImageUrl = thumbImageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalReviews(String totalReviews) {
        this.totalReviews = totalReviews;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        // Zero because none of the fields holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(title);
        parcel.writeString(subTitle);
        parcel.writeString(price);
        parcel.writeString(category);
        parcel.writeString(imageUrl);
        parcel.writeString(largeImageUrl);
        parcel.writeString(thumbImageUrl);
        parcel.writeString(url);
        parcel.writeString(rating);
        parcel.writeString(totalReviews);
    }

    public void goShop(Context context){
        // The tag is joined with a literal '?', so the stored url is expected to carry no query
        // string of its own. No new-task flag is added, so callers should pass an Activity
        // context.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getUrl() + "?tag=YOUR_ASSOCIATE_TAG")));
    }
}
