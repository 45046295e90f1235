/*
 * Hands the body unchanged to ChannelHelper.base64Decode and returns what that produces.
 */
package com.live.androidnettv;

import android.content.Context;

/**
 * Decodes a token host's answer sent Base64-encoded behind three extra leading characters.
 */
class ResponseDecoder {

    static String decode(Context context, String body) {
        return ChannelHelper.base64Decode(body);
    }
}
