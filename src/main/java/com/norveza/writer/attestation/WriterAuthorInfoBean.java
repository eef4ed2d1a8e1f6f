/*
 * Holds the author's certification fields as plain strings, filled by
 * WriterAuthorInfoView.getWriterAuthorInfoBean from trimmed form text.
 */
package com.norveza.writer.attestation;

/** The author's certification form: real name, id card, phone, bank card, card photo and QQ. */
public class WriterAuthorInfoBean {

    private String realName;
    private String cardId;
    private String phone;
    private String bankCard;
    /**
     * Receives the view's card value, which is either a URL passed to setCardImage or the encoded
     * bitmap of a picked photo.
     */
    private String cardFrontImgUrl;
    private String qq;

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBankCard() {
        return bankCard;
    }

    public void setBankCard(String bankCard) {
        this.bankCard = bankCard;
    }

    public String getCardFrontImgUrl() {
        return cardFrontImgUrl;
    }

    public void setCardFrontImgUrl(String cardFrontImgUrl) {
        this.cardFrontImgUrl = cardFrontImgUrl;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }
}
