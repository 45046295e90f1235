/*
 * Passes the body to LeadingCharDecoder.decodeSkippingFirst, the same decoding JsonValues applies.
 */
package com.live.androidnettv;

import android.content.Context;

/**
 * Decodes a token host's answer sent Base64-encoded behind one extra leading character.
 */
class StreamDecoder {

    static String decode(Context context, String body) {
        return LeadingCharDecoder.decodeSkippingFirst(body);
    }
}
