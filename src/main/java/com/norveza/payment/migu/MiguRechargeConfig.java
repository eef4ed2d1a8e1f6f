/*
 * Plain data holder for a recharge panel: a title, a subtitle, an enabled flag and a list of
 * items, each with a label, a picture URL, a bitmap and a selection flag. There is no logic beyond
 * the getters and setters, and enabled starts as true.
 */
package com.norveza.payment.migu;

import android.graphics.Bitmap;

import java.util.List;

public class MiguRechargeConfig {

    private String title;

    private String subtitle;

    /**
     * Null until setItems is called; the getter hands back the same list reference that was set.
     */
    private List<MiguRechargeItem> items;

    private boolean enabled;

    /**
     * A new config counts as enabled until setEnabled(false) is called.
     */
    public MiguRechargeConfig() {
        enabled = true;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public List<MiguRechargeItem> getItems() {
        return items;
    }

    public void setItems(List<MiguRechargeItem> items) {
        this.items = items;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public static class MiguRechargeItem {

        private String label;

        private String picUrl;

        /**
         * Stored independently of picUrl; nothing here loads or links the two.
         */
        private Bitmap bitmap;

        /**
         * Per-item flag; nothing in this class keeps only one item selected.
         */
        private boolean selected;

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
