/*
 * Gives callers a single object for opening the store screen. A Builder collects a title, three
 * theme colours and an earn-point flag, and build() copies them into a StoreOptions. show() then
 * hands those options to StoreActivity.launch. Store can only be created through the Builder,
 * because its constructor is private.
 */
package com.facebook.adx.store;

import android.content.Context;
import android.graphics.Color;

public class Store {

    private StoreOptions storeOptions;
    private Context context;

    private Store(Context context, StoreOptions storeOptions) {
        this.context = context;
        this.storeOptions = storeOptions;
    }

    /**
     * Nothing is cached, so each call starts the activity again with the same options.
     */
    public void show() {
        StoreActivity.launch(context, storeOptions);
    }

    public static class Builder {

        private Context context;
        private String title = "Store";
        private int colorPrimaryDark;
        private int colorPrimary;
        private int colorAccent;
        private boolean enableEarnPoint;

        /**
         * These defaults hold until a setter overrides them: the title "Store", fixed
         * primary-dark, primary and accent colours, and earn points off, since the boolean starts
         * false.
         */
        public Builder(Context context) {
            this.context = context;
            colorPrimaryDark = Color.parseColor("#303f9f");
            colorPrimary = Color.parseColor("#3f51b5");
            colorAccent = Color.parseColor("#448aff");
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setColorPrimaryDark(int color) {
            this.colorPrimaryDark = color;
            return this;
        }

        public Builder setColorPrimary(int color) {
            this.colorPrimary = color;
            return this;
        }

        public Builder setColorAccent(int color) {
            this.colorAccent = color;
            return this;
        }

        public Builder setEnableEarnPoint(boolean enable) {
            this.enableEarnPoint = enable;
            return this;
        }

        /**
         * Each call makes a new StoreOptions from the current values, so the builder can be
         * changed and built again without altering a Store that was already built.
         */
        public Store build() {

            StoreOptions storeOptions = new StoreOptions.Builder()
                    .setTitle(title)
                    .setEnableEarnPoint(enableEarnPoint)
                    .setColorPrimary(colorPrimary)
                    .setColorPrimaryDark(colorPrimaryDark)
                    .setColorAccent(colorAccent)
                    .build();

            return new Store(context, storeOptions);
        }
    }
}
