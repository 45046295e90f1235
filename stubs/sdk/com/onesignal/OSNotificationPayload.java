/*
 * Stand-in for OneSignal's OSNotificationPayload: the content of a received push.
 */
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public String notificationID;
    public String title;
    public String body;
    public JSONObject additionalData;
}
