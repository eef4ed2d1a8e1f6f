package com.norveza.model.bean.gson;

import java.io.Serializable;

/**
 * The banner above the dou-ticket list: its image, title and the book-store path it opens.
 */
public class DouTicketBanner implements Serializable {

    private String title;
    private String bannerUrl;
    private String bannerJumpUrl;

    public String getTitle() {
        return title;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getBannerJumpUrl() {
        return bannerJumpUrl;
    }
}
