/*
 * Returns its argument unchanged, so every key lookup is a pass-through.
 */
package com.live.androidnettv;

/**
 * Keys of the backend's JSON. The backend sends them as the app holds them, so a key is used as
 * it stands.
 */
class JsonKeys {

    static String get(String key) {
        return key;
    }
}
