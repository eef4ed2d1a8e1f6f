package com.norveza.model.bean;

/** A recharge mode of the older recharge screen: "1" Alipay, "2" phone card, "3" game card. */
public class PayMode {
    private String modeId;
    private String modeName;
    private String flag;

    public String getModeId() {
        return modeId;
    }

    public String getModeName() {
        return modeName;
    }

    public String getFlag() {
        return flag;
    }
}
