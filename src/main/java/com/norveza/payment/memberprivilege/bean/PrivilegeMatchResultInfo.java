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

    /**
     * The price after the privilege chapters and the number of them, the price before, the part
     * that bean tickets pay, and a code ("1": the tickets could not be used) with its message.
     */
    public static class PrivilegeMatchResult {
        private String curPrice;
        private String orgPrice;
        private String ticketDeductPrice;
        private int vipChapterCount;
        private String code;
        private String msg;

        public String getOrgPrice() {
            return orgPrice;
        }

        public String getTicketDeductPrice() {
            return ticketDeductPrice;
        }

        public String getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public String getCurPrice() {
            return curPrice;
        }

        public int getVipChapterCount() {
            return vipChapterCount;
        }
    }
}
