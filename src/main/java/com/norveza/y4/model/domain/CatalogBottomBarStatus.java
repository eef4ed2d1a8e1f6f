package com.norveza.y4.model.domain;

/**
 * The download button at the bottom of the catalog: whether it shows, the download state and
 * percent, and the kind of download (0 the whole book).
 */
public class CatalogBottomBarStatus {
    /** The button is offered. */
    public boolean downloadEnabled;
    /** Same as {@link #downloadEnabled}, under the name the epub source uses. */
    public boolean buttonShow;
    public boolean isDownloading;
    public int state;
    public int progress;
    public int type;
}
