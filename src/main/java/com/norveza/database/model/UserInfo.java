/*
 * Holds one account row of the user_info table, keyed by the user id, with profile text,
 * linked-account pairs, counters, membership state and audit data. ORMLite builds each object with
 * the implicit no-argument constructor, so the field initializers set the sentinel numbers first
 * and each column it then reads replaces them. Most members are plain accessors. The derived
 * readers turn the stored mobile flag into a number and mask the phone number and e-mail for
 * display, and toFormatString dumps every instance field by reflection.
 */
package com.norveza.database.model;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.lang.reflect.Field;

/**
 * A user account as the account database keeps it. Numbers that are unknown hold -100 (the two
 * super monthly prompts -1, the author state 2), the values that AccountDao's merge leaves alone.
 */
@DatabaseTable(tableName = "user_info")
public class UserInfo {

    /** Server message of a session that is no longer valid. */
    public static final String TAG_ILLEGAL_SESSION = "illegal_session";

    /**
     * The primary key is supplied by the code (id = true, not generated). A second object with the
     * same user id refers to the same row.
     */
    @DatabaseField(columnName = "user_id", id = true)
    private String userId;
    @DatabaseField(columnName = "password")
    private String password;
    @DatabaseField(columnName = "session")
    private String session;
    @DatabaseField(columnName = "nick_name")
    private String nickName;
    @DatabaseField(columnName = "gender")
    private String gender;
    @DatabaseField(columnName = "head")
    private String head;
    @DatabaseField(columnName = "birthday")
    private String birthday;
    @DatabaseField(columnName = "email")
    private String email;
    /**
     * getMobileShow and getEmailShow below read mobile and email, so they reflect whatever the
     * setters last stored, with no format check.
     */
    @DatabaseField(columnName = "mobile")
    private String mobile;
    /**
     * Kept as text even though it holds a number. getOriMobileHasPwdField parses it, and any text
     * that does not parse reads back as -100.
     */
    @DatabaseField(columnName = "mobile_has_pwd")
    private String mobileHasPwd;
    /**
     * The ten strings from here on form five key and name pairs for linked accounts. Each is
     * stored and read on its own, so clearing a key does not clear its name.
     */
    @DatabaseField(columnName = "sina_key")
    private String sinaKey;
    @DatabaseField(columnName = "sina_name")
    private String sinaName;
    @DatabaseField(columnName = "qq_key")
    private String qqKey;
    @DatabaseField(columnName = "qq_name")
    private String qqName;
    @DatabaseField(columnName = "wechat_key")
    private String wechatKey;
    @DatabaseField(columnName = "wechat_name")
    private String wechatName;
    @DatabaseField(columnName = "taobao_key")
    private String taobaoKey;
    @DatabaseField(columnName = "taobao_name")
    private String taobaoName;
    @DatabaseField(columnName = "alipay_key")
    private String alipayKey;
    @DatabaseField(columnName = "alipay_name")
    private String alipayName;
    /**
     * From here on, int and long counters start at -100 rather than Java's 0, so a fresh object
     * that no row has filled can be told apart from a real zero. A stored 0 still reads back as 0.
     */
    @DatabaseField(columnName = "role")
    private int role = -100;
    @DatabaseField(columnName = "user_state")
    private int userState = -100;
    @DatabaseField(columnName = "login_state")
    private int loginState = -100;
    /**
     * A long, so a time value past the int range fits; -100 marks it as unset.
     */
    @DatabaseField(columnName = "login_time")
    private long loginTime = -100;
    /**
     * Balance and the three amounts after it are strings, unlike the int counters below. They keep
     * whatever text they were given, get no -100 default and stay null until set.
     */
    @DatabaseField(columnName = "balance")
    private String balance;
    @DatabaseField(columnName = "bean_total")
    private String beanTotal;
    @DatabaseField(columnName = "dou_ticket_num")
    private String douTicketNum;
    @DatabaseField(columnName = "monthly_ticket_num")
    private String monthlyTicketNum;
    /**
     * ticketUnUsedNum through hightlyRemainDay all default to -100. A caller adding to one must
     * check for -100 first, or, for example, -100 + 1 gives -99, which looks like neither a count
     * nor unknown.
     */
    @DatabaseField(columnName = "ticket_un_used_num")
    private int ticketUnUsedNum = -100;
    @DatabaseField(columnName = "sign_un_used_num")
    private int signUnUsedNum = -100;
    @DatabaseField(columnName = "full_coupon_num")
    private int fullCouponNum = -100;
    @DatabaseField(columnName = "full_buy_used_num")
    private int fullBuyUsedNum = -100;
    /**
     * Expiry times use long like loginTime, so values past the int range fit, and they start at
     * -100 like the counters.
     */
    @DatabaseField(columnName = "full_buy_expired_time")
    private long fullBuyExpiredTime = -100;
    @DatabaseField(columnName = "full_buy_total_un_used_num")
    private int fullBuyTotalUnUsedNum = -100;
    @DatabaseField(columnName = "chapter_coupon_num")
    private int chapterCouponNum = -100;
    @DatabaseField(columnName = "chapter_buy_used_num")
    private int chapterBuyUsedNum = -100;
    @DatabaseField(columnName = "chapter_buy_expired_time")
    private long chapterBuyExpiredTime = -100;
    @DatabaseField(columnName = "chapter_buy_total_un_used_num")
    private int chapterBuyTotalUnUsedNum = -100;
    @DatabaseField(columnName = "buy_record_num")
    private int buyRecordNum = -100;
    @DatabaseField(columnName = "common_highly")
    private int commonHighly = -100;
    @DatabaseField(columnName = "hightly_remain_day")
    private int hightlyRemainDay = -100;
    @DatabaseField(columnName = "msg_id")
    private String msgId;
    @DatabaseField(columnName = "msg_type")
    private String msgType;
    @DatabaseField(columnName = "message")
    private String message;
    @DatabaseField(columnName = "show_red")
    private int showRed = -100;
    /**
     * The monthly state, auto-continue and remind values are strings with no parsing here, while
     * the end time is a long defaulting to -100.
     */
    @DatabaseField(columnName = "monthly_payment_state")
    private String monthlyPaymentState;
    @DatabaseField(columnName = "monthly_payment_end_time")
    private long monthlyPaymentEndTime = -100;
    /**
     * A boolean has no -100 sentinel, so this flag starts false and a fresh object cannot show
     * whether it was ever set.
     */
    @DatabaseField(columnName = "monthly_payment_expire_show")
    private boolean monthlyPaymentExpireShow;
    @DatabaseField(columnName = "monthly_payment_auto_continue")
    private String monthlyPaymentAutoContinue;
    @DatabaseField(columnName = "monthly_msg")
    private String monthlyMsg;
    @DatabaseField(columnName = "auto_renew_msg")
    private String autoRenewMsg;
    @DatabaseField(columnName = "is_remind")
    private String isRemind;
    /**
     * Unlike the counters, both priority fields start at 0, so an unfilled object and a stored 0
     * look the same.
     */
    @DatabaseField(columnName = "common_monthly_priority")
    private int commonMonthlyPriority = 0;
    @DatabaseField(columnName = "super_monthly_payment_state")
    private String superMonthlyPaymentState;
    @DatabaseField(columnName = "super_monthly_prompt")
    private int superMonthlyPrompt = -1;
    @DatabaseField(columnName = "super_monthly_expire_prompt")
    private int superMonthlyExpirePrompt = -1;
    /**
     * The supper fields are separate columns from the super fields above. A value written through
     * one set is not copied to the other.
     */
    @DatabaseField(columnName = "supper_monthly_payment_state")
    private String supperMonthlyPaymentState;
    /**
     * This end time defaults to -100 while the two prompts above start at -1, so a test for
     * unknown must use the value that fits each field.
     */
    @DatabaseField(columnName = "supper_monthly_payment_end_time")
    private long supperMonthlyPaymentEndTime = -100;
    @DatabaseField(columnName = "supper_monthly_msg")
    private String supperMonthlyMsg;
    @DatabaseField(columnName = "is_supper_remind")
    private String isSupperRemind;
    @DatabaseField(columnName = "supper_monthly_priority")
    private int supperMonthlyPriority = 0;
    @DatabaseField(columnName = "extra_discount")
    private String extraDiscount;
    @DatabaseField(columnName = "author_state")
    private int authorState = 2;
    /**
     * The audit text, the two statuses and the pending head and nickname are separate columns, so
     * setting them leaves head and nickName unchanged.
     */
    @DatabaseField(columnName = "head_nickname_audit_msg")
    private String headNicknameAuditMsg;
    @DatabaseField(columnName = "head_audit_status")
    private String headAuditStatus;
    @DatabaseField(columnName = "nickname_audit_status")
    private String nicknameAuditStatus;
    @DatabaseField(columnName = "audit_head")
    private String auditHead;
    @DatabaseField(columnName = "audit_nickname")
    private String auditNickname;

    /**
     * The accessors below only read or write their field, with no checks. A setter given null
     * stores null, and sentinel numbers come back as they are, so callers must test for -100
     * themselves.
     */
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobileHasPwd() {
        return mobileHasPwd;
    }

    public void setMobileHasPwd(String mobileHasPwd) {
        this.mobileHasPwd = mobileHasPwd;
    }

    public String getSinaKey() {
        return sinaKey;
    }

    public void setSinaKey(String sinaKey) {
        this.sinaKey = sinaKey;
    }

    public String getSinaName() {
        return sinaName;
    }

    public void setSinaName(String sinaName) {
        this.sinaName = sinaName;
    }

    public String getQqKey() {
        return qqKey;
    }

    public void setQqKey(String qqKey) {
        this.qqKey = qqKey;
    }

    public String getQqName() {
        return qqName;
    }

    public void setQqName(String qqName) {
        this.qqName = qqName;
    }

    public String getWechatKey() {
        return wechatKey;
    }

    public void setWechatKey(String wechatKey) {
        this.wechatKey = wechatKey;
    }

    public String getWechatName() {
        return wechatName;
    }

    public void setWechatName(String wechatName) {
        this.wechatName = wechatName;
    }

    public String getTaobaoKey() {
        return taobaoKey;
    }

    public void setTaobaoKey(String taobaoKey) {
        this.taobaoKey = taobaoKey;
    }

    public String getTaobaoName() {
        return taobaoName;
    }

    public void setTaobaoName(String taobaoName) {
        this.taobaoName = taobaoName;
    }

    public String getAlipayKey() {
        return alipayKey;
    }

    public void setAlipayKey(String alipayKey) {
        this.alipayKey = alipayKey;
    }

    public String getAlipayName() {
        return alipayName;
    }

    public void setAlipayName(String alipayName) {
        this.alipayName = alipayName;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getUserState() {
        return userState;
    }

    public void setUserState(int userState) {
        this.userState = userState;
    }

    public int getLoginState() {
        return loginState;
    }

    public void setLoginState(int loginState) {
        this.loginState = loginState;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getBeanTotal() {
        return beanTotal;
    }

    public void setBeanTotal(String beanTotal) {
        this.beanTotal = beanTotal;
    }

    public String getDouTicketNum() {
        return douTicketNum;
    }

    public void setDouTicketNum(String douTicketNum) {
        this.douTicketNum = douTicketNum;
    }

    public String getMonthlyTicketNum() {
        return monthlyTicketNum;
    }

    public void setMonthlyTicketNum(String monthlyTicketNum) {
        this.monthlyTicketNum = monthlyTicketNum;
    }

    public int getTicketUnUsedNum() {
        return ticketUnUsedNum;
    }

    public void setTicketUnUsedNum(int ticketUnUsedNum) {
        this.ticketUnUsedNum = ticketUnUsedNum;
    }

    public int getSignUnUsedNum() {
        return signUnUsedNum;
    }

    public void setSignUnUsedNum(int signUnUsedNum) {
        this.signUnUsedNum = signUnUsedNum;
    }

    public int getFullCouponNum() {
        return fullCouponNum;
    }

    public void setFullCouponNum(int fullCouponNum) {
        this.fullCouponNum = fullCouponNum;
    }

    public int getFullBuyUsedNum() {
        return fullBuyUsedNum;
    }

    public void setFullBuyUsedNum(int fullBuyUsedNum) {
        this.fullBuyUsedNum = fullBuyUsedNum;
    }

    public long getFullBuyExpiredTime() {
        return fullBuyExpiredTime;
    }

    public void setFullBuyExpiredTime(long fullBuyExpiredTime) {
        this.fullBuyExpiredTime = fullBuyExpiredTime;
    }

    public int getFullBuyTotalUnUsedNum() {
        return fullBuyTotalUnUsedNum;
    }

    public void setFullBuyTotalUnUsedNum(int fullBuyTotalUnUsedNum) {
        this.fullBuyTotalUnUsedNum = fullBuyTotalUnUsedNum;
    }

    public int getChapterCouponNum() {
        return chapterCouponNum;
    }

    public void setChapterCouponNum(int chapterCouponNum) {
        this.chapterCouponNum = chapterCouponNum;
    }

    public int getChapterBuyUsedNum() {
        return chapterBuyUsedNum;
    }

    public void setChapterBuyUsedNum(int chapterBuyUsedNum) {
        this.chapterBuyUsedNum = chapterBuyUsedNum;
    }

    public long getChapterBuyExpiredTime() {
        return chapterBuyExpiredTime;
    }

    public void setChapterBuyExpiredTime(long chapterBuyExpiredTime) {
        this.chapterBuyExpiredTime = chapterBuyExpiredTime;
    }

    public int getChapterBuyTotalUnUsedNum() {
        return chapterBuyTotalUnUsedNum;
    }

    public void setChapterBuyTotalUnUsedNum(int chapterBuyTotalUnUsedNum) {
        this.chapterBuyTotalUnUsedNum = chapterBuyTotalUnUsedNum;
    }

    public int getBuyRecordNum() {
        return buyRecordNum;
    }

    public void setBuyRecordNum(int buyRecordNum) {
        this.buyRecordNum = buyRecordNum;
    }

    public int getCommonHighly() {
        return commonHighly;
    }

    public void setCommonHighly(int commonHighly) {
        this.commonHighly = commonHighly;
    }

    public int getHightlyRemainDay() {
        return hightlyRemainDay;
    }

    public void setHightlyRemainDay(int hightlyRemainDay) {
        this.hightlyRemainDay = hightlyRemainDay;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getShowRed() {
        return showRed;
    }

    public void setShowRed(int showRed) {
        this.showRed = showRed;
    }

    public String getMonthlyPaymentState() {
        return monthlyPaymentState;
    }

    public void setMonthlyPaymentState(String monthlyPaymentState) {
        this.monthlyPaymentState = monthlyPaymentState;
    }

    public long getMonthlyPaymentEndTime() {
        return monthlyPaymentEndTime;
    }

    public void setMonthlyPaymentEndTime(long monthlyPaymentEndTime) {
        this.monthlyPaymentEndTime = monthlyPaymentEndTime;
    }

    /**
     * The boolean getter uses the is prefix. ORMLite reads and writes the field itself by default,
     * so renaming an accessor does not change the column.
     */
    public boolean isMonthlyPaymentExpireShow() {
        return monthlyPaymentExpireShow;
    }

    public void setMonthlyPaymentExpireShow(boolean monthlyPaymentExpireShow) {
        this.monthlyPaymentExpireShow = monthlyPaymentExpireShow;
    }

    public String getMonthlyPaymentAutoContinue() {
        return monthlyPaymentAutoContinue;
    }

    public void setMonthlyPaymentAutoContinue(String monthlyPaymentAutoContinue) {
        this.monthlyPaymentAutoContinue = monthlyPaymentAutoContinue;
    }

    public String getMonthlyMsg() {
        return monthlyMsg;
    }

    public void setMonthlyMsg(String monthlyMsg) {
        this.monthlyMsg = monthlyMsg;
    }

    public String getAutoRenewMsg() {
        return autoRenewMsg;
    }

    public void setAutoRenewMsg(String autoRenewMsg) {
        this.autoRenewMsg = autoRenewMsg;
    }

    public String getIsRemind() {
        return isRemind;
    }

    public void setIsRemind(String isRemind) {
        this.isRemind = isRemind;
    }

    public int getCommonMonthlyPriority() {
        return commonMonthlyPriority;
    }

    public void setCommonMonthlyPriority(int commonMonthlyPriority) {
        this.commonMonthlyPriority = commonMonthlyPriority;
    }

    public String getSuperMonthlyPaymentState() {
        return superMonthlyPaymentState;
    }

    public void setSuperMonthlyPaymentState(String superMonthlyPaymentState) {
        this.superMonthlyPaymentState = superMonthlyPaymentState;
    }

    public int getSuperMonthlyPrompt() {
        return superMonthlyPrompt;
    }

    public void setSuperMonthlyPrompt(int superMonthlyPrompt) {
        this.superMonthlyPrompt = superMonthlyPrompt;
    }

    public int getSuperMonthlyExpirePrompt() {
        return superMonthlyExpirePrompt;
    }

    public void setSuperMonthlyExpirePrompt(int superMonthlyExpirePrompt) {
        this.superMonthlyExpirePrompt = superMonthlyExpirePrompt;
    }

    public String getSupperMonthlyPaymentState() {
        return supperMonthlyPaymentState;
    }

    public void setSupperMonthlyPaymentState(String supperMonthlyPaymentState) {
        this.supperMonthlyPaymentState = supperMonthlyPaymentState;
    }

    public long getSupperMonthlyPaymentEndTime() {
        return supperMonthlyPaymentEndTime;
    }

    public void setSupperMonthlyPaymentEndTime(long supperMonthlyPaymentEndTime) {
        this.supperMonthlyPaymentEndTime = supperMonthlyPaymentEndTime;
    }

    public String getSupperMonthlyMsg() {
        return supperMonthlyMsg;
    }

    public void setSupperMonthlyMsg(String supperMonthlyMsg) {
        this.supperMonthlyMsg = supperMonthlyMsg;
    }

    public String getIsSupperRemind() {
        return isSupperRemind;
    }

    public void setIsSupperRemind(String isSupperRemind) {
        this.isSupperRemind = isSupperRemind;
    }

    public int getSupperMonthlyPriority() {
        return supperMonthlyPriority;
    }

    public void setSupperMonthlyPriority(int supperMonthlyPriority) {
        this.supperMonthlyPriority = supperMonthlyPriority;
    }

    public String getExtraDiscount() {
        return extraDiscount;
    }

    public void setExtraDiscount(String extraDiscount) {
        this.extraDiscount = extraDiscount;
    }

    public int getAuthorState() {
        return authorState;
    }

    public void setAuthorState(int authorState) {
        this.authorState = authorState;
    }

    public String getHeadNicknameAuditMsg() {
        return headNicknameAuditMsg;
    }

    public void setHeadNicknameAuditMsg(String headNicknameAuditMsg) {
        this.headNicknameAuditMsg = headNicknameAuditMsg;
    }

    public String getHeadAuditStatus() {
        return headAuditStatus;
    }

    public void setHeadAuditStatus(String headAuditStatus) {
        this.headAuditStatus = headAuditStatus;
    }

    public String getNicknameAuditStatus() {
        return nicknameAuditStatus;
    }

    public void setNicknameAuditStatus(String nicknameAuditStatus) {
        this.nicknameAuditStatus = nicknameAuditStatus;
    }

    public String getAuditHead() {
        return auditHead;
    }

    public void setAuditHead(String auditHead) {
        this.auditHead = auditHead;
    }

    public String getAuditNickname() {
        return auditNickname;
    }

    public void setAuditNickname(String auditNickname) {
        this.auditNickname = auditNickname;
    }

    /** The stored "mobile has password" flag as a number (-100 when unknown). */
    public int getOriMobileHasPwdField() {
        // For example, null or "" gives -100 without parsing, "1" gives 1, and "yes" or " 1" with
        // a leading space makes parseInt throw, which the catch turns into -100. A stored "-100"
        // also yields -100, the same as unknown.
        try {
            return TextUtils.isEmpty(mobileHasPwd) ? -100 : Integer.parseInt(mobileHasPwd);
        } catch (NumberFormatException e) {
            // The isEmpty check already returns early for null and "", both values parseInt would
            // reject with this same exception, so either path gives -100.
            return -100;
        }
    }

    /** The mobile number with its middle digits masked. */
    public String getMobileShow() {
        // Null, empty and values shorter than 7 characters come back unchanged, so the result can
        // still be null.
        if (TextUtils.isEmpty(mobile) || mobile.length() < 7) {
            return mobile;
        }
        // Keeps the first three and last four characters with exactly four stars between, whatever
        // the middle length. For example, 12345678901 becomes 123****8901, and a 12-character
        // value drops five middle characters for the same four stars.
        return mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
    }

    /** The e-mail address with the name part masked after its first character. */
    public String getEmailShow() {
        // An index below 1 covers both a missing '@' (-1) and one at the start (0). Either way the
        // value returns unchanged, as null and empty values do.
        if (TextUtils.isEmpty(email) || email.indexOf('@') < 1) {
            return email;
        }
        // Only the first '@' counts. With a name part "abc" the result is "a***" followed by the
        // '@' and everything after it.
        int at = email.indexOf('@');
        // charAt gives a char, and adding the String "***" to it makes the expression string
        // concatenation. A char added to another char would be integer addition instead.
        return email.charAt(0) + "***" + email.substring(at);
    }

    /** All fields, one "name=value" a line, for the developer screens. */
    public String toFormatString() {
        StringBuilder sb = new StringBuilder();
        // getDeclaredFields lists only this class's own fields, in an order the reflection API
        // does not fix, so the lines may come out in any order.
        for (Field field : UserInfo.class.getDeclaredFields()) {
            // Skipping static fields leaves out TAG_ILLEGAL_SESSION, the only static member, so
            // only per-account values are written.
            if (java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                // A null field is written as the text null, and field.get boxes primitives, so
                // sentinels appear as -100.
                sb.append(field.getName()).append('=').append(field.get(this)).append('\n');
            } catch (IllegalAccessException e) {
                // private fields of this class are accessible
            }
        }
        // Every line, including the last, ends with a newline.
        return sb.toString();
    }
}
