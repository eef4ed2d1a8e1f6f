package com.norveza.payment.memberprivilege.bean;

/**
 * The privilege-match answer: state, message and the order's new price and privilege chapters.
 */
public class PrivilegeMatchResultInfo {

    private Integer state;
    private String message;
    public PrivilegeMatchResult data;

    public int getState() {
        return state == null ? 0 : state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** The price after the privilege chapters and the number of them. */
    public static class PrivilegeMatchResult {
        private String curPrice;
        private int vipChapterCount;

        public String getCurPrice() {
            return curPrice;
        }

        public int getVipChapterCount() {
            return vipChapterCount;
        }
    }
}
