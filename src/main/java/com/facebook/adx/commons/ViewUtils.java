package com.facebook.adx.commons;

public class ViewUtils {

    public static int createIdView() {
        return Convert.createIdView();
    }
}
