/* Stand-in for OneSignal 4.x (not served by any registry): there is no push service here, so the device has no
 * push token or player id and no notification arrives; tags are kept on this device. */
package com.onesignal;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class OneSignal {
    private static final JSONObject tags = new JSONObject();
    private static String appId;
    private static OSInAppMessageClickHandler inAppMessageClickHandler;
    private static OSNotificationOpenedHandler notificationOpenedHandler;

    /**
     * Does nothing here, unlike OneSignal, which starts its SDK.
     */
    public static void initWithContext(Context context) {
    }

    public static void setAppId(String id) {
        appId = id;
    }

    public static void sendTag(String key, String value) {
        try {
            tags.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Answers at once with the local tags, unlike OneSignal, which fetches them from its server
     * first.
     */
    public static void getTags(GetTagsHandler handler) {
        handler.tagsAvailable(tags);
    }

    public static void setLogLevel(LOG_LEVEL logCatLevel, LOG_LEVEL visualLevel) {
    }

    public static void setInAppMessageClickHandler(OSInAppMessageClickHandler handler) {
        inAppMessageClickHandler = handler;
    }

    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        notificationOpenedHandler = handler;
    }

    public static OSDeviceState getDeviceState() {
        return new OSDeviceState();
    }

    public enum LOG_LEVEL {
        NONE, FATAL, ERROR, WARN, INFO, DEBUG, VERBOSE
    }

    public interface OSInAppMessageClickHandler {
        void inAppMessageClicked(OSInAppMessageAction action);
    }

    public interface OSNotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenedResult result);
    }

    public interface GetTagsHandler {
        void tagsAvailable(JSONObject tags);
    }
}
