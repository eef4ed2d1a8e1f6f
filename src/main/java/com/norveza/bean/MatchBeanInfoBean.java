package com.norveza.bean;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * The coupon-match reply for an order: state, message, and the beans that fit with the discount.
 */
public class MatchBeanInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int state;
    private String message;
    private MatchBeanInfo data;

    /** Fills this bean from the decoded JSON reply; bad JSON leaves it unfilled. */
    public void fromJson(String json) {
        try {
            MatchBeanInfoBean parsed = new Gson().fromJson(json, MatchBeanInfoBean.class);
            if (parsed != null) {
                state = parsed.state;
                message = parsed.message;
                data = parsed.data;
            }
        } catch (RuntimeException e) {
            // left unfilled, as for a failed request
        }
    }

    public int getState() {
        return state;
    }

    public MatchBeanInfo getData() {
        return data;
    }

    /** The matched beans. */
    public static class MatchBeanInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        private int[] beanIds;
        private List<ChapterBatchBeanInfo> beanInfo;
        private int discount;

        public int[] getBeanIds() {
            return beanIds;
        }

        public List<ChapterBatchBeanInfo> getBeanInfo() {
            return beanInfo;
        }

        public int getDiscount() {
            return discount;
        }
    }
}
