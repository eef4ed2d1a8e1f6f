package com.norveza.payment.pricechange;

/**
 * 提供新老价格的数据源
 */
public interface PriceSource {

    /**
     * 获取老价格
     */
    String getOldPrice();

    /**
     * 获取新价格
     */
    String getNewPrice();
}
