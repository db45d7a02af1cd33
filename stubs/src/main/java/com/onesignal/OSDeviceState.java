/* Stand-in for OneSignal 4.x (not served by any registry): there is no push service here, so the device has no
 * push token or player id and no notification arrives; tags are kept on this device. */
package com.onesignal;

public class OSDeviceState {
    public String getPushToken() {
        return null;
    }

    public String getUserId() {
        return null;
    }
}
