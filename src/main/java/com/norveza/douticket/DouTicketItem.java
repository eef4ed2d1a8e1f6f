/*
 * Mutable holder for one pending notice, filled by DouTicketFetchManager.buildTickets and read
 * back by showDialog; price and count are kept as strings because they go straight into formatted
 * notice text.
 */
package com.norveza.douticket;

public class DouTicketItem {

    /**
     * Underscore-joined ticket ids; empty for the personal entry.
     */
    String batchId;
    String price;
    String ticketCount;
    /**
     * SLOT_ONE to SLOT_THREE, or TAB_PERSONAL for the personal entry.
     */
    int type;
    String url;
    int useState;
    String mDotData = ""; // 每个活动对象的打点统计数据

    public String getDotData() {
        return mDotData;
    }

    public void setDotData(String dotData) {
        mDotData = dotData;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTicketCount() {
        return ticketCount;
    }

    public void setTicketCount(String ticketCount) {
        this.ticketCount = ticketCount;
    }

    public String getBatchId() {
        return batchId;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getUseState() {
        return useState;
    }

    public void setUseState(int useState) {
        this.useState = useState;
    }

}
