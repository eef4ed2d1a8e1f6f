package com.norveza.model.bean.gson;

import java.io.Serializable;

/**
 * The user's bean tickets: the count, the count that expires soon and the total.
 */
public class BeanInfo implements Serializable {

    private String beanNum;
    private String expiringNum;
    private String beanTotal;

    public String getBeanNum() {
        return beanNum;
    }

    public String getExpiringNum() {
        return expiringNum;
    }

    public String getBeanTotal() {
        return beanTotal;
    }
}
