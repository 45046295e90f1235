/*
 * Delegates each value to LeadingCharDecoder.decodeSkippingFirst and returns its result unchanged.
 */
package com.live.androidnettv;

/**
 * Plain values of the backend's JSON, sent Base64-encoded behind one extra leading character.
 */
class JsonValues {

    static String get(String value) {
        return LeadingCharDecoder.decodeSkippingFirst(value);
    }
}
