/*
 * Carries one promoted app or game, with the list page's and the detail page's fields held
 * together. Every value, numbers and versions included, is kept as a string, and screenshots is
 * the only member with a non-null default.
 */
package com.norveza.data.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A promoted app or game of the offer wall: the list page's fields (with the grid layout of the
 * page it came in) and the detail page's.
 */
public class OfferItem {

    private String itemId;
    private String name;
    private String iconUrl;
    private String packageName;
    private String channel;
    private String lastId;
    private String gridCount;
    private String columnCount;
    private String versionName;
    private String versionCode;
    private String size;
    private String rating;
    private String updateTime;
    private String system;
    private String intro;
    private List<String> screenshots = new ArrayList<String>();

    public String getItemId() {
        return itemId;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getChannel() {
        return channel;
    }

    public String getLastId() {
        return lastId;
    }

    public String getGridCount() {
        return gridCount;
    }

    public String getColumnCount() {
        return columnCount;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getSize() {
        return size;
    }

    public String getRating() {
        return rating;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getSystem() {
        return system;
    }

    public String getIntro() {
        return intro;
    }

    public List<String> getScreenshots() {
        // If parsing set the list to null, each call returns a new empty list, so items added to
        // it are lost. Otherwise the held list itself is returned and changes to it stay.
        return screenshots == null ? new ArrayList<String>() : screenshots;
    }
}
