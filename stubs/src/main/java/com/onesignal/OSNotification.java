/* Stand-in for OneSignal 4.x (not served by any registry): there is no push service here, so the device has no
 * push token or player id and no notification arrives; tags are kept on this device. */
package com.onesignal;

import org.json.JSONObject;

public class OSNotification {
    private final String title;
    private final String launchURL;
    private final JSONObject additionalData;

    public OSNotification(String title, String launchURL, JSONObject additionalData) {
        this.title = title;
        this.launchURL = launchURL;
        this.additionalData = additionalData;
    }

    public String getTitle() {
        return title;
    }

    public String getLaunchURL() {
        return launchURL;
    }

    public JSONObject getAdditionalData() {
        return additionalData;
    }
}
