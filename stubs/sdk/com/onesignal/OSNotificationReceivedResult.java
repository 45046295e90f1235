/*
 * Stand-in for OneSignal's OSNotificationReceivedResult: a received push as the extender sees it.
 */
package com.onesignal;

public class OSNotificationReceivedResult {
    public OSNotificationPayload payload;
    public boolean isAppInFocus;
}
