package com.norveza.monthlyticket.vote.rank;

public class RewardInfo {

    private String giftName;
    private int num;
    private String giftId;
    private float mGiftPrice;

    public float getGiftPrice() {
        return mGiftPrice;
    }

    public void setGiftPrice(float mGiftPrice) {
        this.mGiftPrice = mGiftPrice;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getGiftId() {
        return giftId;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }
}
