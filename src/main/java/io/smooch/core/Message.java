/*
 * Immutable pairing of a bitmap with an optional metadata map; both are kept as references, not
 * copied.
 */
package io.smooch.core;

import android.graphics.Bitmap;

import java.util.Map;

/**
 * An image message to upload: the picture and the metadata sent along with it.
 */
public class Message {
    private final Bitmap image;
    /**
     * The map is stored as passed, so later changes by the caller show through getMetadata.
     */
    private final Map<String, Object> metadata;

    public Message(Bitmap image, Map<String, Object> metadata) {
        this.image = image;
        this.metadata = metadata;
    }

    public Bitmap getImage() {
        return image;
    }

    /**
     * Null when the message has no metadata; then none is sent.
     */
    public Map<String, Object> getMetadata() {
        return metadata;
    }
}
