package com.norveza.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The recharge-mode reply: pay modes, hints, banner, version (used as the etag) and the raw text
 * that the cache keeps.
 */
public class RechargeInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String originalString;
    private String version;
    private String banner;
    private double balance;
    private final List<BookBuyInfo> payModes = new ArrayList<>();
    private final List<String> hints = new ArrayList<>();
    private final List<String> fbHintTop = new ArrayList<>();
    private final List<String> fbHintBottom = new ArrayList<>();

    public String getOriginalString() {
        return originalString;
    }

    public void setOriginalString(String originalString) {
        this.originalString = originalString;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /** The version of the mode list, sent back as the etag. */
    public String getEtag() {
        return version;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    /** The banner image, if any. */
    public List<String> getPresentImages() {
        List<String> images = new ArrayList<>();
        if (!TextUtils.isEmpty(banner)) {
            images.add(banner);
        }
        return images;
    }

    public double getBalance() {
        return balance;
    }

    public void addPayMode(BookBuyInfo mode) {
        payModes.add(mode);
    }

    public List<BookBuyInfo> getPayModes() {
        return payModes;
    }

    public void addHint(String hint) {
        hints.add(hint);
    }

    public List<String> getTips() {
        return hints;
    }

    public void addFBHintTop(String hint) {
        fbHintTop.add(hint);
    }

    /** Shown on the recharge-failed page as the reasons. */
    public List<String> getFailReasons() {
        return fbHintTop;
    }

    public void addFBHintBottom(String hint) {
        fbHintBottom.add(hint);
    }

    /** Shown on the recharge-failed page as the tips. */
    public List<String> getFailTips() {
        return fbHintBottom;
    }

    /** A reply is usable when it lists at least one pay mode. */
    public boolean isValid() {
        return !payModes.isEmpty();
    }
}
