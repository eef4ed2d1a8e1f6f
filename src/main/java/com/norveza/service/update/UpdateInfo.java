/*
 * Carries one update offer as two parallel field sets, plain and pop (version, intro, url, md5),
 * plus a force-update flag. Each getPop getter takes a boolean and returns the pop field when it
 * is true and the plain field otherwise, while separate setters fill each set.
 */
package com.norveza.service.update;

public class UpdateInfo {
    /**
     * Unset ints stay 0 and unset Strings stay null, so a getter returns null for any text field
     * whose setter was never called.
     */
    private int version;
    private String intro;
    private String url;
    private String md5;

    private int popVersion;
    private String popIntro;
    private String popUrl;
    private String popMd5;

    /**
     * Not split into pop and plain, so isForceUpdate applies whichever set a caller reads.
     */
    private boolean forceUpdate;

    // 版本号
    public int getPopVersion(boolean pop) {
        return pop ? popVersion : version;
    }

    // url
    public String getPopUrl(boolean pop) {
        return pop ? popUrl : url;
    }

    // md5
    public String getPopMd5(boolean pop) {
        return pop ? popMd5 : md5;
    }

    // 介绍
    public String getPopIntro(boolean pop) {
        return pop ? popIntro : intro;
    }

    public void setPopVersion(int popVersion) {
        this.popVersion = popVersion;
    }

    public void setPopIntro(String popIntro) {
        this.popIntro = popIntro;
    }

    public void setPopUrl(String popUrl) {
        this.popUrl = popUrl;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setPopMd5(String popMd5) {
        this.popMd5 = popMd5;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
