/*
 * Plain holder for one ad slot: a name, a placement id and three integer codes for provider, type
 * and status. It can be filled from a JSON object with the keys name, placement_id, provider, type
 * and status, or from values given directly.
 */
package com.live.androidnettv;

import org.json.JSONException;
import org.json.JSONObject;

public class AdPlacement {

    private String name;
    private String placementId;
    private int provider;
    private int type;
    private int status;

    public AdPlacement() {
    }

    /**
     * Any missing key or wrong-typed value throws JSONException part way through, so the caller
     * gets no object.
     */
    public AdPlacement(JSONObject jsonObject) throws JSONException {
        setName(jsonObject.getString("name"));
        setPlacementId(jsonObject.getString("placement_id"));
        setProvider(jsonObject.getInt("provider"));
        setType(jsonObject.getInt("type"));
        setStatus(jsonObject.getInt("status"));
    }

    public AdPlacement(String name, String placementId, int provider, int type, int status) {
        this.name = name;
        this.placementId = placementId;
        this.provider = provider;
        this.type = type;
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public int getProvider() {
        return provider;
    }

    public void setProvider(int provider) {
        this.provider = provider;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
