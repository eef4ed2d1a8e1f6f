/*
 * Holds one audio book volume and its chapter list as read-only fields, with each chapter an
 * AudioChapter. The shape matches the comic volume class, except that a chapter has no picture
 * count and adds an intro, a duration and bagUrl.
 */
package com.norveza.model.bean.gson;

import java.util.List;

/**
 * A volume of an audio book's catalog, as the server sends it, with its chapters.
 */
public class AudioCatalogBean {
    private String volId;
    private String volName;
    private String volOrder;
    /**
     * Has no default value, so it stays null unless filled in; check for null before iterating.
     */
    private List<AudioChapter> chapterList;

    public String getVolId() {
        return volId;
    }

    public String getVolName() {
        return volName;
    }

    public String getVolOrder() {
        return volOrder;
    }

    public List<AudioChapter> getChapterList() {
        return chapterList;
    }

    /**
     * The prices, order, time and duration are strings, so callers must parse them before doing
     * any arithmetic or sorting.
     */
    public static class AudioChapter {
        private String id;
        private String name;
        private String ordid;
        private String upTime;
        private boolean isNew;
        private String price;
        private String oriPrice;
        private boolean isBuy;
        private int payMode;
        /**
         * Held as a long, and 0 when no value is filled in.
         */
        private long bagSize;
        private String intro;
        private String duration;
        /**
         * May be null, because nothing here supplies a default.
         */
        private String bagUrl;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getOrdid() {
            return ordid;
        }

        public String getUpTime() {
            return upTime;
        }

        public boolean isNew() {
            return isNew;
        }

        public String getPrice() {
            return price;
        }

        public String getOriPrice() {
            return oriPrice;
        }

        public boolean isBuy() {
            return isBuy;
        }

        public int getPayMode() {
            return payMode;
        }

        public long getBagSize() {
            return bagSize;
        }

        public String getIntro() {
            return intro;
        }

        public String getDuration() {
            return duration;
        }

        public String getBagUrl() {
            return bagUrl;
        }
    }
}
