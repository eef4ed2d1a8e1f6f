/*
 * Plain holders for a monthly plan answer: a state and message wrapping a MonthlyInfoCallback that
 * carries normal plans, super plans, coupon beans, the book and a notice. Nothing here validates
 * data, so any array or object stays null until its setter runs, and several getters read the same
 * field under different names.
 */
package com.norveza.payment.monthly;

import com.norveza.bean.ChapterBatchBeanInfo;

/**
 * The monthly plans offered for a book, as the monthly batch-info request returns them.
 */
public class MonthlyPayPatch {
    /**
     * Result code and message of the answer, copied together with data by copyFrom.
     */
    public int state;
    public String message;
    /**
     * Null until assigned or copied in; the plans are reached only through it.
     */
    public MonthlyInfoCallback data;

    /** Takes over the parsed answer. */
    public void copyFrom(MonthlyPayPatch other) {
        // Plain reference assignment, so after the copy both objects share one MonthlyInfoCallback
        // and a change to its plans shows in both.
        state = other.state;
        message = other.message;
        data = other.data;
    }

    /** One monthly plan (item type 0) or super plan (item type 1). */
    public static class MonthlyItem {
        /**
         * Returned alike by getItemType, getMonthType and getMonthlyType; MonthlyAdapter labels
         * rows by its own type, not by this field.
         */
        private int itemType;
        /**
         * Kept as text; MonthlyAdapter prints it as is in front of its month label.
         */
        private String month;
        private float money;
        /**
         * Price in beans as a float; MonthlyAdapter shows it cast to int, so 19.9 appears as 19.
         */
        private float sdou;
        private float discount;
        private float orgMoney;
        private float orgSdou;
        private int givenType;
        private float givenAmount;
        private String discountMsg;
        /**
         * beanId holds one id and beanIds an array; each has its own setter, and setting one
         * leaves the other unchanged.
         */
        private int beanId;
        private String actTip;
        private int[] beanIds;
        /**
         * Read by both isMonthOverLimit and isPatchOverTime.
         */
        private boolean monthOverLimit;
        /**
         * select and checked are separate flags; setting one leaves the other as it was.
         */
        private boolean select;
        private boolean checked;

        public int getItemType() { return itemType; }
        public int getMonthType() { return itemType; }
        public int getMonthlyType() { return itemType; }
        public void setItemType(int itemType) { this.itemType = itemType; }
        public String getMonth() { return month; }
        public void setMonth(String month) { this.month = month; }
        public float getMoney() { return money; }
        public void setMoney(float money) { this.money = money; }
        public float getSdou() { return sdou; }
        public void setSdou(float sdou) { this.sdou = sdou; }
        public float getDiscount() { return discount; }
        public void setDiscount(float discount) { this.discount = discount; }
        public float getOrgMoney() { return orgMoney; }
        public void setOrgMoney(float orgMoney) { this.orgMoney = orgMoney; }
        public float getOrgSdou() { return orgSdou; }
        public void setOrgSdou(float orgSdou) { this.orgSdou = orgSdou; }
        public int getGivenType() { return givenType; }
        public void setGivenType(int givenType) { this.givenType = givenType; }
        public float getGivenAmount() { return givenAmount; }
        public void setGivenAmount(float givenAmount) { this.givenAmount = givenAmount; }
        public String getDiscountMsg() { return discountMsg; }
        public void setDiscountMsg(String discountMsg) { this.discountMsg = discountMsg; }
        public int getBeanId() { return beanId; }
        public void setBeanId(int beanId) { this.beanId = beanId; }
        public String getActTip() { return actTip; }
        public void setActTip(String actTip) { this.actTip = actTip; }
        public int[] getBeanIds() { return beanIds; }
        public void setBeanIds(int[] beanIds) { this.beanIds = beanIds; }
        public boolean isMonthOverLimit() { return monthOverLimit; }
        public boolean isPatchOverTime() { return monthOverLimit; }
        public void setMonthOverLimit(boolean monthOverLimit) { this.monthOverLimit = monthOverLimit; }
        public boolean isSelect() { return select; }
        public void setIsSelect(boolean select) { this.select = select; }
        public boolean isChecked() { return checked; }
        public void setChecked(boolean checked) { this.checked = checked; }
    }

    /** A super monthly plan that comes with beans. */
    public static class MonthlyBeanItem extends MonthlyItem {
    }

    /** The plans, coupons, book and notice of one answer. */
    public static class MonthlyInfoCallback {
        private String privilegeUrl;
        private String extraDiscount;
        private String monthId;
        private boolean actState;
        /**
         * Read through getNotice; there is no getToastInfo.
         */
        private MonthlyNotice toastInfo;
        private MonthlyBookInfo bookInfo;
        /**
         * Normal plans; MonthlyAdapter.setData turns a null here into an empty array.
         */
        private MonthlyItem[] monthlyInfo;
        /**
         * Returned by getMonthlyDefaultIndex, defaults to 0 and is not checked against the length
         * of monthlyInfo here.
         */
        private int monthlySelectPosition;
        /**
         * Coupon beans offered with the plans; null until set.
         */
        private ChapterBatchBeanInfo[] beanInfos;
        /**
         * Super plans, typed MonthlyBeanItem though that subclass adds nothing to MonthlyItem;
         * getSuperMonthlyItems and getBeanMonthlyInfo both return this same array.
         */
        private MonthlyBeanItem[] superInfos;
        /**
         * Returned by getBeanDefaultIndex; defaults to 0 like the normal plan index.
         */
        private int superSelectPosition;

        public String getPrivilegeUrl() { return privilegeUrl; }
        public void setPrivilegeUrl(String privilegeUrl) { this.privilegeUrl = privilegeUrl; }
        public String getExtraDiscount() { return extraDiscount; }
        public void setExtraDiscount(String extraDiscount) { this.extraDiscount = extraDiscount; }
        public String getMonthId() { return monthId; }
        public void setMonthId(String monthId) { this.monthId = monthId; }
        public boolean isActState() { return actState; }
        public void setActState(boolean actState) { this.actState = actState; }
        public MonthlyNotice getNotice() { return toastInfo; }
        public void setToastInfo(MonthlyNotice toastInfo) { this.toastInfo = toastInfo; }
        public MonthlyBookInfo getBookInfo() { return bookInfo; }
        public void setBookInfo(MonthlyBookInfo bookInfo) { this.bookInfo = bookInfo; }
        public MonthlyItem[] getMonthlyInfo() { return monthlyInfo; }
        public void setMonthlyInfo(MonthlyItem[] monthlyInfo) { this.monthlyInfo = monthlyInfo; }
        /**
         * Returns monthlySelectPosition, while the setter keeps the field's own name.
         */
        public int getMonthlyDefaultIndex() { return monthlySelectPosition; }
        public void setMonthlySelectPosition(int monthlySelectPosition) { this.monthlySelectPosition = monthlySelectPosition; }
        public ChapterBatchBeanInfo[] getBeanInfos() { return beanInfos; }
        public void setBeanInfos(ChapterBatchBeanInfo[] beanInfos) { this.beanInfos = beanInfos; }
        public MonthlyBeanItem[] getSuperMonthlyItems() { return superInfos; }
        public MonthlyBeanItem[] getBeanMonthlyInfo() { return superInfos; }
        public void setSuperInfos(MonthlyBeanItem[] superInfos) { this.superInfos = superInfos; }
        public int getBeanDefaultIndex() { return superSelectPosition; }
        public void setSuperSelectPosition(int superSelectPosition) { this.superSelectPosition = superSelectPosition; }
    }

    /**
     * Id and text of the notice that getNotice returns.
     */
    public static class MonthlyNotice {
        private String id;
        private String info;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getInfo() { return info; }
        public void setInfo(String info) { this.info = info; }
    }

    /**
     * Flags for the book of the answer; of its three boolean flags, patchBook alone has no setter
     * in this class.
     */
    public static class MonthlyBookInfo {
        private String bookId;
        private String bookName;
        private boolean monthlyBook;
        private boolean soldOut;
        private boolean patchBook;

        public String getBookId() { return bookId; }
        public void setBookId(String bookId) { this.bookId = bookId; }
        public String getBookName() { return bookName; }
        public void setBookName(String bookName) { this.bookName = bookName; }
        public boolean isMonthlyBook() { return monthlyBook; }
        public void setMonthlyBook(boolean monthlyBook) { this.monthlyBook = monthlyBook; }
        public boolean isSoldOut() { return soldOut; }
        public void setSoldOut(boolean soldOut) { this.soldOut = soldOut; }
        /** A book whose monthly price is topped up (not set by the plan answer). */
        public boolean isPatchBook() { return patchBook; }
    }
}
