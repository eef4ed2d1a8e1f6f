/*
 * Holds one comic volume and its chapter list as read-only fields, with each chapter a
 * ChapterBean. Neither class has setters, so the values arrive from outside these classes.
 */
package com.norveza.model.bean;

import java.util.List;

/**
 * A volume of a comic's catalog, as the server sends it, with its chapters.
 */
public class VolumeBean {
    private String volId;
    private String volName;
    private String volOrder;
    /**
     * Has no default value, so it stays null unless filled in; check for null before iterating.
     */
    private List<ChapterBean> chapterList;

    public String getVolId() {
        return volId;
    }

    public String getVolName() {
        return volName;
    }

    public String getVolOrder() {
        return volOrder;
    }

    public List<ChapterBean> getChapterList() {
        return chapterList;
    }

    /**
     * One chapter with its price, buy state and pay mode. Its id, order, picture count and time
     * are strings, so callers must parse them before comparing or counting.
     */
    public static class ChapterBean {
        private String id;
        private String name;
        private String ordid;
        private String picCount;
        private String upTime;
        private boolean isNew;
        private String price;
        private String oriPrice;
        private boolean isBuy;
        private int payMode;
        /**
         * Held as a long, so sizes above the int range fit; it is 0 when no value is filled in.
         */
        private long bagSize;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getOrdid() {
            return ordid;
        }

        public String getPicCount() {
            return picCount;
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
    }
}
