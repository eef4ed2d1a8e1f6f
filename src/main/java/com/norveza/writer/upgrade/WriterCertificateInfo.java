/*
 * Holds the decoded reply to a writer certification request: a state code, a server message and,
 * when the reply carries a non-empty data object, the author's details. parseFromJson fills this
 * object in place from a JSON string and returns the same instance, which WriterUpgradeModel then
 * posts to a Handler for WriterUpgradeActivity to read.
 */
package com.norveza.writer.upgrade;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 作家证书的数据bean
 *
 */
public class WriterCertificateInfo {

    private final String TAG = "WriterCertificateInfoBean";
    /**
     * Reply status; WriterUpgradeActivity treats only 200 as success and shows the message for any
     * other value.
     */
    private int state;
    private String message;
    /**
     * Stays null unless parseFromJson found a non-empty data object, so callers must check for
     * null before reading author fields.
     */
    private WriterAuthorInfo authorInfo;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public WriterAuthorInfo getAuthorInfo() {
        return authorInfo;
    }

    public void setAuthorInfo(WriterAuthorInfo authorInfo) {
        this.authorInfo = authorInfo;
    }

    /**
     * Fills this object from the given JSON text and returns this same instance. Text that does
     * not parse is caught and logged, leaving the fields as they were; on a fresh object that
     * means state 0, which callers treat as a non-200 reply.
     */
    public WriterCertificateInfo parseFromJson(String authorInfoJson) {

        try {
            JSONObject result = new JSONObject(authorInfoJson);
            // optInt and optString do not throw on a missing key: a missing state becomes 0 and a
            // missing message the empty string.
            setState(result.optInt("state"));
            setMessage(result.optString("message"));
            JSONObject data = result.optJSONObject("data");
            // An empty data object is detected by its serialized form, so {} leaves authorInfo
            // unset, just as a missing or non-object data value does (optJSONObject returns null
            // for those).
            if (data != null && !TextUtils.equals(data.toString(), "{}")) {
                WriterAuthorInfo authorInfo = new WriterAuthorInfo();
                String realName = data.optString("realName");
                authorInfo.setRealName(realName);
                String cardId = data.optString("cardId");
                authorInfo.setCardId(cardId);
                String mobile = data.optString("mobile");
                authorInfo.setMobile(mobile);
                String bankcard = data.optString("bankcard");
                authorInfo.setBankcard(bankcard);
                String cardFrontImgUrl = data.optString("cardFrontImgUrl");
                authorInfo.setCardFrontImgUrl(cardFrontImgUrl);
                String isCertificate = data.optString("isCertificate");
                authorInfo.setIsCertificate(isCertificate);
                String levelNext = data.optString("levelNext");
                authorInfo.setLevelNext(levelNext);
                String qq = data.optString("qq");
                // A JSON null for qq comes back from optString as the text "null"; it is blanked
                // so that word never reaches the form.
                if (TextUtils.equals(qq, "null")) {
                    qq = "";
                }
                authorInfo.setQq(qq);
                setAuthorInfo(authorInfo);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * 证书的数据
     */
    static class WriterAuthorInfo {
        /**
         * Every field holds the string optString returned, so a key missing from the reply becomes
         * an empty string, not null.
         */
        private String realName, cardId, mobile, bankcard, cardFrontImgUrl, isCertificate, levelNext, qq;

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

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getBankcard() {
            return bankcard;
        }

        public void setBankcard(String bankcard) {
            this.bankcard = bankcard;
        }

        public String getCardFrontImgUrl() {
            return cardFrontImgUrl;
        }

        public void setCardFrontImgUrl(String cardFrontImgUrl) {
            this.cardFrontImgUrl = cardFrontImgUrl;
        }

        public String getIsCertificate() {
            return isCertificate;
        }

        public void setIsCertificate(String isCertificate) {
            this.isCertificate = isCertificate;
        }

        public String getLevelNext() {
            return levelNext;
        }

        public void setLevelNext(String levelNext) {
            this.levelNext = levelNext;
        }

        public String getQq() {
            return qq;
        }

        public void setQq(String qq) {
            this.qq = qq;
        }
    }
}
