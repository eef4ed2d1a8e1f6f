package com.norveza.activity.bookcoverweb.share;

import java.io.Serializable;

/**
 * The server's share link for one book and platform.
 */
public class ShareUrlResult implements Serializable {

    private String shareUrl;

    public String getShareUrl() {
        return shareUrl;
    }
}
