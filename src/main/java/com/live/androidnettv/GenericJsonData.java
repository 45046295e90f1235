/*
 * Empty subclass of GenericJson that holds arbitrary JSON fields as a map.
 */
package com.live.androidnettv;

import com.google.api.client.json.GenericJson;

public class GenericJsonData extends GenericJson {
}
