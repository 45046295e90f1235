/*
 * Serializable category as a numeric id and a display name, built by ChannelHelper from the cached
 * channel JSON.
 */
package com.live.androidnettv;

import java.io.Serializable;

public class Category implements Serializable {

    /**
     * A default-constructed category has id 1 and an empty name rather than null.
     */
    private int categoryId = 1;
    private String categoryName = "";

    public Category() {
    }

    public Category(int categoryId, String categoryName) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
