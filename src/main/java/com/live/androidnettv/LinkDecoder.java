/*
 * Passes the encoded link to TrailingCharDecoder.decodeSkippingLast, the same decoding JsonLinks
 * applies to links.
 */
package com.live.androidnettv;

/**
 * Decodes a link spec ("link|headers|data|method") that a stream's URL carries Base64-encoded
 * with one extra trailing character, as the backend's links are sent.
 */
class LinkDecoder {

    static String decode(String link) {
        return TrailingCharDecoder.decodeSkippingLast(link);
    }
}
