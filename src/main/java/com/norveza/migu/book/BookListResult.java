package com.norveza.migu.book;

import java.util.List;

/**
 * One page of Migu consume records and the page count.
 */
public class BookListResult {

    private int total;
    private List<PayInfo> items;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<PayInfo> getItems() {
        return items;
    }

    public void setItems(List<PayInfo> items) {
        this.items = items;
    }

    /** One consume record: what was bought, when, for how much and how it was paid. */
    public static class PayInfo {
        private String title;
        private String expireTime;
        private String priceText;
        private String payMode;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getExpireTime() {
            return expireTime;
        }

        public void setExpireTime(String expireTime) {
            this.expireTime = expireTime;
        }

        public String getPriceText() {
            return priceText;
        }

        public void setPriceText(String priceText) {
            this.priceText = priceText;
        }

        public void setPayMode(String payMode) {
            this.payMode = payMode;
        }
    }
}
