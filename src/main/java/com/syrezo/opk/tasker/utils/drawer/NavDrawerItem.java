package com.syrezo.opk.tasker.utils.drawer;

import android.graphics.drawable.Drawable;

/**
 * One drawer entry. The tag is a fixed menu tag (MainActivity.*_TAG) or a module id. Fixed entries
 * get their icon as a Drawable through setIcon; module entries have an icon url instead.
 */
public class NavDrawerItem {
    private String title;
    private int tag;
    private String iconUrl;
    private Drawable icon;

    public NavDrawerItem(String title, int tag, String iconUrl) {
        this.title = title;
        this.tag = tag;
        this.iconUrl = iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public int getTag() {
        return tag;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
