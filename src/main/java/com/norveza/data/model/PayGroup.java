package com.norveza.data.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A pay type of the older recharge screens (Alipay, or a card such as Mobile or Junka) with its
 * amounts and hints.
 */
public class PayGroup implements Serializable {
    private String id;
    private String typeId;
    private String name;
    private List<String> hints = new ArrayList<String>();
    private List<PayItem> items = new ArrayList<PayItem>();

    public String getId() {
        return id;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getName() {
        return name;
    }

    public List<String> getHints() {
        return hints == null ? new ArrayList<String>() : hints;
    }

    public List<PayItem> getItems() {
        return items == null ? new ArrayList<PayItem>() : items;
    }

    public List<PayItem> getPayItems() {
        return getItems();
    }
}
