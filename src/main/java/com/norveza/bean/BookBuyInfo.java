package com.norveza.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * One recharge mode of the pay-mode list (modeId "1" Alipay, "2" phone card, "3" game card,
 * "4" WeChat, "5" SMS, "8" QQ wallet), or the remembered last payment (itemId and ppdouNum set).
 */
public class BookBuyInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Dou per yuan unless the server sends a rate. */
    private int rate = 10;
    private String modeId;
    private String modeName;
    private String privilege;
    private String prompt;
    private String feecode;
    private String phone;
    private String itemId;
    private int ppdouNum;

    public String getModeId() {
        return modeId;
    }

    public void setModeId(String modeId) {
        this.modeId = modeId;
    }

    public String getModeName() {
        return modeName;
    }

    public void setModeName(String modeName) {
        this.modeName = modeName;
    }

    /** The title shown for the mode: its name. */
    public String getTitle() {
        return modeName;
    }

    /** The key the mode's pages are opened with: its id. */
    public String getKey() {
        return modeId;
    }

    public String getPrivilege() {
        return privilege;
    }

    public void setPrivilege(String privilege) {
        this.privilege = privilege;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public String getFeecode() {
        return feecode;
    }

    public void setFeecode(String feecode) {
        this.feecode = feecode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    /** The price item of the last payment. */
    public String getPriceId() {
        return itemId;
    }

    public String getChannelId() {
        return itemId;
    }

    public void setPpdouNum(int ppdouNum) {
        this.ppdouNum = ppdouNum;
    }

    /** Dou bought by the last payment. */
    public int getTotalDou() {
        return ppdouNum;
    }

    /** Money of the last payment (dou / rate), empty when unknown. */
    public String getTotalMoney() {
        if (ppdouNum <= 0 || rate <= 0) {
            return "";
        }
        float money = Math.round(ppdouNum * 100f / rate) / 100f;
        return money == (int) money ? String.valueOf((int) money) : String.valueOf(money);
    }

    public String getAmount() {
        String money = getTotalMoney();
        return TextUtils.isEmpty(money) ? null : money;
    }
}
