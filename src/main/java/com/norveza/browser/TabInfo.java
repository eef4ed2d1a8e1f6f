/*
 * Holds one tab's id, name and URL, and each setter returns this so calls can chain.
 * BrowserTabActivity turns each tab into a page keyed by the id and titled with the name, and the
 * page loads the URL only if it is not empty.
 */
package com.norveza.browser;

import java.io.Serializable;

/**
 * One tab of a {@link BrowserTabActivity}: its id, name and page URL.
 */
public class TabInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String url;

    public String getId() {
        return id;
    }

    public TabInfo setId(String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public TabInfo setName(String name) {
        this.name = name;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public TabInfo setUrl(String url) {
        this.url = url;
        return this;
    }
}
