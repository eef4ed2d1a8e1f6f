package com.norveza.model.bean.gson;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the user's dou tickets, the page count and an optional banner.
 */
public class DouTicketData implements Serializable {

    private String totalPage;
    private List<DouTicketDataItem> beanList;
    private DouTicketBanner banner;

    public String getTotalPage() {
        return totalPage;
    }

    public List<DouTicketDataItem> getBeanList() {
        return beanList;
    }

    public DouTicketBanner getBanner() {
        return banner;
    }
}
