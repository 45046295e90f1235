/*
 * Collects the manufacturer, model and OS release from Build, plus the app's device id, into a
 * JSON object that is built fresh on each getInfo call.
 */
package com.live.androidnettv;

import android.content.Context;
import android.os.Build;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The device description that buildAuthHeader sends as its payload.
 */
class DeviceInfo {
    private Context context;

    DeviceInfo(Context context) {
        this.context = context;
    }

    JSONObject getInfo() {
        Map<String, String> info = new LinkedHashMap<>();
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("model", Build.MODEL);
        info.put("release", Build.VERSION.RELEASE);
        // The context is needed only for this lookup.
        info.put("device_id", ChannelHelper.getDeviceId(context));
        return new JSONObject(info);
    }
}
