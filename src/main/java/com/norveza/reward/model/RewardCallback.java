package com.norveza.reward.model;

/**
 * A gift that can be sent to an author: id, title, price in dou, the fans value it gives and its
 * icon.
 */
public class RewardCallback {

    private String id;
    private String title;
    private float price;
    private int fans;
    private String iconUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getFans() {
        return fans;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
