/*
 * Holds one link entry's target URL, icon URL, title and visibility flag as plain state with no
 * checks.
 */
package com.norveza.writer.bean;

public class WriterLinkInfo {
    private String targetUrl;

    private String iconUrl;

    private String title;

    /**
     * Reads false until setVisible(true) is called.
     */
    private boolean visible;

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
