/* Stand-in for OneSignal 4.x (not served by any registry): there is no push service here, so the device has no
 * push token or player id and no notification arrives; tags are kept on this device. */
package com.onesignal;

public class OSNotification {
    private final String launchURL;

    public OSNotification(String launchURL) {
        this.launchURL = launchURL;
    }

    public String getLaunchURL() {
        return launchURL;
    }
}
