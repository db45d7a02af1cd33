/* Stand-in for OneSignal 4.x (not served by any registry): there is no push service here, so the device has no
 * push token or player id and no notification arrives; tags are kept on this device. */
package com.onesignal;

public class OSInAppMessageAction {
    private final String clickUrl;

    public OSInAppMessageAction(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }
}
