/*
 * Plain holder for one player choice in the grid: a numeric player type, a display name and an
 * icon resource id, each replaceable through its setter.
 */
package com.live.androidnettv;

public class PlayerGridItem {

    private int playerType;
    private String name;
    private int iconResId ;

    /**
     * The type-only form starts with an empty name and an icon id of -1.
     */
    public PlayerGridItem(int playerType) {
        this.playerType = playerType;
        name = "";
        iconResId = -1;
    }

    public PlayerGridItem(int playerType, String name, int iconResId) {
        this.playerType = playerType;
        this.name = name;
        this.iconResId = iconResId;
    }

    public int getPlayerType() {
        return playerType;
    }

    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }
}
