/*
 * Stores and reads user account records in a local ORMLite table keyed by user id, through one
 * lazily created shared instance. Writes either merge an incoming UserInfo into the stored row
 * (saveUserInfo via fillInfo) or save it almost whole (saveAllUserInfo, saveLoginUserInfo), where
 * dealOldInfo first carries the stored membership-expiry prompt flags over. saveLoginUserInfo
 * clears login_state on every row before saving the new login, so getLoginAccount can read the row
 * with login_state 1. If the DAO cannot be created, mDao stays null and every method falls back to
 * its default result without touching the database.
 */
package com.norveza.database.dao.impl;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.database.dao.BaseDao;
import com.norveza.database.model.UserInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 账户信息操作类
 *
 */
public class AccountDao extends BaseDao {

    private static final String TAG = "AccountDao";

    // ORM 访问对象，初始化失败时为 null
    private RuntimeExceptionDao<UserInfo, String> mDao = null;

    /**
     * Created on the first getInstance call and reused afterwards; there is no reset, so a
     * construction that failed leaves a null mDao for the life of the process.
     */
    private static AccountDao mInstance = null;

    /**
     * 单例模式，禁止外部customize
     */
    private AccountDao(Context context) {
        // The context argument is not used; the helper is always obtained from the application
        // context. Any Throwable is caught, so construction never fails, but mDao may stay null.
        try {
            AccountDatabaseHelper helper = AccountDatabaseHelper.getHelper(NorvezaApplication.getContext());
            mDao = helper.getRuntimeExceptionDao(UserInfo.class);
        } catch (Throwable e) {
            LogUtils.error(TAG, e);
        }
    }

    /**
     * user单例模式接口
     *
     * @return instance of AccountDao
     */
    public synchronized static AccountDao getInstance() {
        // The method is synchronized, so concurrent first calls cannot create two instances.
        if (mInstance == null) {
            mInstance = new AccountDao(NorvezaApplication.getContext());
        }
        return mInstance;
    }

    /**
     * 设置额外字段，并填充数据库中查找记录
     *
     * @param userInfo 用户信息
     * @param cursor   查询结果
     * @return 填充后的用户信息（无数据库记录时返回传入的用户信息）
     */
    private UserInfo fillInfo(UserInfo userInfo, UserInfo cursor) {
        // Merges the fields the caller supplied over the stored row and returns that row for
        // saving. String fields are copied only when non-empty, and numeric fields only when
        // greater than -100. For example, an incoming role of -100 keeps the stored role, while 0
        // overwrites it.
        if (userInfo == null) {
            LogUtils.debug(TAG, "fillInfo return null");
            return null;
        }
        // With no stored row, the incoming object is saved unchanged and none of the merge rules
        // below apply.
        if (cursor == null) {
            LogUtils.debug(TAG, "fillInfo dbInfo null");
            return userInfo;
        }

        if (!TextUtils.isEmpty(userInfo.getEmail()))
            cursor.setEmail(userInfo.getEmail());
        if (userInfo.getRole() > -100)
            cursor.setRole(userInfo.getRole());
        if (!TextUtils.isEmpty(userInfo.getGender()))
            cursor.setGender(userInfo.getGender());
        if (!TextUtils.isEmpty(userInfo.getMobile()))
            cursor.setMobile(userInfo.getMobile());
        if (!TextUtils.isEmpty(userInfo.getNickName()))
            cursor.setNickName(userInfo.getNickName());
        if (!TextUtils.isEmpty(userInfo.getSession()))
            cursor.setSession(userInfo.getSession());
        if (!TextUtils.isEmpty(userInfo.getSinaKey()))
            cursor.setSinaKey(userInfo.getSinaKey());
        if (!TextUtils.isEmpty(userInfo.getSinaName()))
            cursor.setSinaName(userInfo.getSinaName());
        if (!TextUtils.isEmpty(userInfo.getQqKey()))
            cursor.setQqKey(userInfo.getQqKey());
        if (!TextUtils.isEmpty(userInfo.getQqName()))
            cursor.setQqName(userInfo.getQqName());
        if (!TextUtils.isEmpty(userInfo.getAlipayKey()))
            cursor.setAlipayKey(userInfo.getAlipayKey());
        if (!TextUtils.isEmpty(userInfo.getAlipayName()))
            cursor.setAlipayName(userInfo.getAlipayName());
        if (!TextUtils.isEmpty(userInfo.getTaobaoKey()))
            cursor.setTaobaoKey(userInfo.getTaobaoKey());
        if (!TextUtils.isEmpty(userInfo.getTaobaoName()))
            cursor.setTaobaoName(userInfo.getTaobaoName());
        if (!TextUtils.isEmpty(userInfo.getWechatKey()))
            cursor.setWechatKey(userInfo.getWechatKey());
        if (userInfo.getTicketUnUsedNum() > -100)
            cursor.setTicketUnUsedNum(userInfo.getTicketUnUsedNum());
        if (userInfo.getSignUnUsedNum() > -100)
            cursor.setSignUnUsedNum(userInfo.getSignUnUsedNum());
        if (userInfo.getFullCouponNum() > -100)
            cursor.setFullCouponNum(userInfo.getFullCouponNum());
        if (userInfo.getFullBuyUsedNum() > -100)
            cursor.setFullBuyUsedNum(userInfo.getFullBuyUsedNum());
        if (userInfo.getFullBuyExpiredTime() > -100)
            cursor.setFullBuyExpiredTime(userInfo.getFullBuyExpiredTime());
        if (userInfo.getFullBuyTotalUnUsedNum() > -100)
            cursor.setFullBuyTotalUnUsedNum(userInfo.getFullBuyTotalUnUsedNum());
        if (userInfo.getChapterCouponNum() > -100)
            cursor.setChapterCouponNum(userInfo.getChapterCouponNum());
        if (userInfo.getChapterBuyUsedNum() > -100)
            cursor.setChapterBuyUsedNum(userInfo.getChapterBuyUsedNum());
        if (userInfo.getChapterBuyExpiredTime() > -100)
            cursor.setChapterBuyExpiredTime(userInfo.getChapterBuyExpiredTime());
        if (userInfo.getChapterBuyTotalUnUsedNum() > -100)
            cursor.setChapterBuyTotalUnUsedNum(userInfo.getChapterBuyTotalUnUsedNum());
        if (userInfo.getBuyRecordNum() > -100)
            cursor.setBuyRecordNum(userInfo.getBuyRecordNum());
        if (userInfo.getCommonHighly() > -100)
            cursor.setCommonHighly(userInfo.getCommonHighly());
        if (userInfo.getHightlyRemainDay() > -100)
            cursor.setHightlyRemainDay(userInfo.getHightlyRemainDay());
        // The incoming int is stored as its decimal string, so 1 becomes "1".
        if (userInfo.getOriMobileHasPwdField() > -100)
            cursor.setMobileHasPwd(String.valueOf(userInfo.getOriMobileHasPwdField()));
        if (!TextUtils.isEmpty(userInfo.getMsgId()))
            cursor.setMsgId(userInfo.getMsgId());
        if (!TextUtils.isEmpty(userInfo.getMsgType()))
            cursor.setMsgType(userInfo.getMsgType());
        if (!TextUtils.isEmpty(userInfo.getMessage()))
            cursor.setMessage(userInfo.getMessage());
        if (userInfo.getShowRed() > -100)
            cursor.setShowRed(userInfo.getShowRed());
        if (!TextUtils.isEmpty(userInfo.getWechatName()))
            cursor.setWechatName(userInfo.getWechatName());
        if (!TextUtils.isEmpty(userInfo.getHead()))
            cursor.setHead(userInfo.getHead());
        if (!TextUtils.isEmpty(userInfo.getBirthday()))
            cursor.setBirthday(userInfo.getBirthday());
        if (!TextUtils.isEmpty(userInfo.getBalance()))
            cursor.setBalance(userInfo.getBalance());
        if (!TextUtils.isEmpty(userInfo.getMonthlyTicketNum()))
            cursor.setMonthlyTicketNum(userInfo.getMonthlyTicketNum());

        if (userInfo.getUserState() > -100)
            cursor.setUserState(userInfo.getUserState());
        if (userInfo.getLoginState() > -100)
            cursor.setLoginState(userInfo.getLoginState());
        if (userInfo.getLoginTime() > -100)
            cursor.setLoginTime(userInfo.getLoginTime());

        // This must run before the super state is overwritten below, because it compares the
        // incoming state with the stored one. A change from any other state to "2" sets the prompt
        // to 1. Otherwise an incoming 0 clears it, and any other value leaves the stored prompt as
        // it is.
        if (TextUtils.equals(userInfo.getSuperMonthlyPaymentState(), "2")
                && !TextUtils.equals(cursor.getSuperMonthlyPaymentState(),
                "2")) {
            cursor.setSuperMonthlyPrompt(1);
        } else {
            if (userInfo.getSuperMonthlyPrompt() == 0) {
                cursor.setSuperMonthlyPrompt(0);
            }
        }

        if (userInfo.getMonthlyPaymentEndTime() > -100)
            cursor.setMonthlyPaymentEndTime(userInfo.getMonthlyPaymentEndTime());

        boolean isShowMonthlyNoneVIP = false;
        boolean isShowSuperNoneVIP = false;
        // A stored "2" followed by an incoming "3" forces the expire display to true and marks it
        // so the copy below cannot undo it. An incoming empty state keeps the stored state.
        if (!TextUtils.isEmpty(userInfo.getMonthlyPaymentState())) {
            if (TextUtils.equals(cursor.getMonthlyPaymentState(), "2")
                    && TextUtils.equals(userInfo.getMonthlyPaymentState(), "3")) {
                cursor.setMonthlyPaymentExpireShow(true);
                isShowMonthlyNoneVIP = true;
            }
            cursor.setMonthlyPaymentState(userInfo.getMonthlyPaymentState());
        }
        // Unless that 2-to-3 case occurred, the incoming flag is copied even when false, so the
        // merge can clear a stored true.
        if (!isShowMonthlyNoneVIP) {
            cursor.setMonthlyPaymentExpireShow(userInfo.isMonthlyPaymentExpireShow());
        }

        // This follows the same 2-to-3 rule as the normal monthly state, but for the super state.
        // The prompt is set to 1 and the incoming prompt is then ignored.
        if (!TextUtils.isEmpty(userInfo.getSuperMonthlyPaymentState())) {
            if (TextUtils.equals(cursor.getSuperMonthlyPaymentState(), "2")
                    && TextUtils.equals(userInfo.getSuperMonthlyPaymentState(), "3")) {
                cursor.setSuperMonthlyExpirePrompt(1);
                isShowSuperNoneVIP = true;
            }
            cursor.setSuperMonthlyPaymentState(userInfo.getSuperMonthlyPaymentState());
        }

        // An incoming -1 leaves the stored prompt unchanged. Any other value, including 0,
        // replaces it.
        if (!isShowSuperNoneVIP && userInfo.getSuperMonthlyExpirePrompt() != -1) {
            cursor.setSuperMonthlyExpirePrompt(userInfo.getSuperMonthlyExpirePrompt());
        }

        if (!TextUtils.isEmpty(userInfo.getMonthlyPaymentAutoContinue()))
            cursor.setMonthlyPaymentAutoContinue(userInfo.getMonthlyPaymentAutoContinue());

        if (!TextUtils.isEmpty(userInfo.getIsRemind()))
            cursor.setIsRemind(userInfo.getIsRemind());
        if (!TextUtils.isEmpty(userInfo.getIsSupperRemind()))
            cursor.setIsSupperRemind(userInfo.getIsSupperRemind());
        if (!TextUtils.isEmpty(userInfo.getSupperMonthlyMsg()))
            cursor.setSupperMonthlyMsg(userInfo.getSupperMonthlyMsg());
        if (userInfo.getSupperMonthlyPaymentEndTime() > -100)
            cursor.setSupperMonthlyPaymentEndTime(userInfo.getSupperMonthlyPaymentEndTime());

        // Priorities are copied only when positive, so 0 keeps the stored priority. This differs
        // from the -100 threshold used for the other numbers.
        if (userInfo.getSupperMonthlyPriority() > 0)
            cursor.setSupperMonthlyPriority(userInfo.getSupperMonthlyPriority());
        if (userInfo.getCommonMonthlyPriority() > 0)
            cursor.setCommonMonthlyPriority(userInfo.getCommonMonthlyPriority());
        if (!TextUtils.isEmpty(userInfo.getMonthlyMsg()))
            cursor.setMonthlyMsg(userInfo.getMonthlyMsg());
        if (!TextUtils.isEmpty(userInfo.getAutoRenewMsg()))
            cursor.setAutoRenewMsg(userInfo.getAutoRenewMsg());
        if (!TextUtils.isEmpty(userInfo.getExtraDiscount()))
            cursor.setExtraDiscount(userInfo.getExtraDiscount());
        // Every author state except 2 overwrites the stored value, so an incoming 2 keeps what is
        // stored.
        if (userInfo.getAuthorState() != 2) {
            cursor.setAuthorState(userInfo.getAuthorState());
        }

        if (!TextUtils.isEmpty(userInfo.getHeadNicknameAuditMsg())){
            cursor.setHeadNicknameAuditMsg(userInfo.getHeadNicknameAuditMsg());
        }

        if (!TextUtils.isEmpty(userInfo.getHeadAuditStatus())){
            cursor.setHeadAuditStatus(userInfo.getHeadAuditStatus());
        }

        if (!TextUtils.isEmpty(userInfo.getNicknameAuditStatus())){
            cursor.setNicknameAuditStatus(userInfo.getNicknameAuditStatus());
        }

        if (!TextUtils.isEmpty(userInfo.getAuditHead())){
            cursor.setAuditHead(userInfo.getAuditHead());
        }

        if (!TextUtils.isEmpty(userInfo.getAuditNickname())){
            cursor.setAuditNickname(userInfo.getAuditNickname());
        }

        if (!TextUtils.isEmpty(userInfo.getBeanTotal())) {
            cursor.setBeanTotal(userInfo.getBeanTotal());
        }

        if (!TextUtils.isEmpty(userInfo.getDouTicketNum())) {
            cursor.setDouTicketNum(userInfo.getDouTicketNum());
        }
        return cursor;
    }

    /**
     * 保存用户信息
     *
     * @param user 用户信息
     * @return 1：保存成功；-1：保存失败
     */
    public int saveUserInfo(UserInfo user) {
        // A record cannot be located or saved without a user id, so an empty id returns -1 before
        // any query.
        if (user == null || TextUtils.isEmpty(user.getUserId())) {
            return -1;
        }

        int result = -1;
        try {
            if (mDao != null) {
                // The query matches on user_id, and the first match is used as the stored row to
                // merge into.
                List<UserInfo> list = mDao.queryForEq("user_id",
                        user.getUserId());

                UserInfo cursor = (list != null && list.size() > 0) ? list
                        .get(0) : null;

                UserInfo thisUser = fillInfo(user, cursor);

                // createOrUpdate inserts the merged object or replaces the row with the same id.
                mDao.createOrUpdate(thisUser);
            }
            // This is reached whenever no exception was thrown, including when mDao is null, so 1
            // is returned in both cases. An exception from the query or the write leaves -1.
            result = 1;
        } catch (Exception e) {
            LogUtils.error(TAG, e);
        }
        return result;
    }

    /**
     * 保存用户信息
     *
     * @param user 用户信息
     * @return 1：已处理；-1：用户信息无效
     */
    public int saveAllUserInfo(UserInfo user) {
        // Unlike saveUserInfo, the incoming object is written almost as it is. Stored fields the
        // caller left empty are not preserved, apart from the expiry prompt state that dealOldInfo
        // copies in.
        if (user == null || TextUtils.isEmpty(user.getUserId())) {
            return -1;
        }
        try {
            if (mDao != null) {
                // 保留数据库中已有的包月过期提示状态
                dealOldInfo(user);
                mDao.createOrUpdate(user);
            }
        } catch (Exception e) {
            LogUtils.error(TAG, e);
        }
        // Returns 1 whenever the argument is valid, even if mDao is null or the write threw and
        // was logged.
        return 1;
    }

    /**
     * 获取登录的用户账户信息
     *
     * @return 获取登录的用户账户信息（无结果时为空）
     */
    public UserInfo getLoginAccount() {
        try {
            if (mDao != null) {
                QueryBuilder<UserInfo, String> queryBuilder = mDao
                        .queryBuilder();
                Where<UserInfo, String> where = queryBuilder.where();
                // Returns only the first row with login_state 1. saveLoginUserInfo resets every
                // other row to 0, which is what keeps this choice unambiguous for logins saved
                // through it.
                return where.eq("login_state", 1).queryForFirst();
            }
        } catch (SQLException e) {
            LogUtils.error(TAG, e);
        } catch (Exception e) {
            LogUtils.error(TAG, e);
        }
        return null;
    }

    /**
     * 获取所有的登录过的用户账号信息（时间降序）
     *
     * @return 用户账户信息列表（无结果时返回空列表）
     */
    public List<UserInfo> getALLDBAccount() {
        // Both failure paths return this empty list: mDao being null returns it directly, and a
        // query exception happens before it is replaced.
        List<UserInfo> list = new ArrayList<UserInfo>();
        if (mDao == null) {
            return list;
        }
        try {
            QueryBuilder<UserInfo, String> queryBuilder = mDao.queryBuilder();
            // Passing false to orderBy makes the order descending, so the most recent login_time
            // comes first.
            queryBuilder.orderBy("login_time", false);
            list = queryBuilder.query();
        } catch (Exception e) {
            LogUtils.error(TAG, e);
        }
        return list;
    }

    /**
     * 获得游客用户（不存在手机号、邮箱号、第三方账号的用户）
     *
     * @return 返回第一个游客用户（无结果时为空）
     */
    public UserInfo getCommonUser() {
        try {
            if (mDao != null) {
                QueryBuilder<UserInfo, String> queryBuilder = mDao
                        .queryBuilder();
                // Each of the seven identity columns must be empty or NULL, and the user_id must
                // not equal the fixed id shown. The query has no ordering, so which match comes
                // first depends on the database.
                Where<UserInfo, String> where = queryBuilder.where();
                where.and(where.or(where.eq("mobile", ""), where
                        .isNull("mobile")), where
                        .or(where.eq("email", ""), where.isNull("email")),
                        where.or(where.eq("sina_key", ""),
                                where.isNull("sina_key")), where.or(
                                where.eq("wechat_key", ""),
                                where.isNull("wechat_key")), where.or(
                                where.eq("qq_key", ""), where.isNull("qq_key")),
                        where.or(where.eq("taobao_key", ""),
                                where.isNull("taobao_key")),
                        where.or(where.eq("alipay_key", ""),
                                where.isNull("alipay_key")), where
                                .not(where.eq("user_id", "8000000")));

                // Every matching row is loaded, but only the first one is returned.
                List<UserInfo> list = queryBuilder.query();
                if (list != null && list.size() > 0)
                    return list.get(0);
            }
        } catch (SQLException e) {
            LogUtils.error(TAG, e);
        } catch (Exception e) {
            LogUtils.error(TAG, e);
        }
        return null;
    }

    /**
     * 更新用户状态（可登录，不可登录）
     *
     * @param userid 用户ID
     * @param state  状态值
     * @return 更新的记录数；-1：更新失败
     */
    public int updateUserInfoUserState(String userid, int state) {
        // An empty id returns -1 without running an update.
        if (TextUtils.isEmpty(userid)) {
            return -1;
        }

        int result = -1;
        try {
            if (mDao != null) {
                UpdateBuilder<UserInfo, String> builderInfo = mDao
                        .updateBuilder();
                builderInfo.updateColumnValue("user_state", state);
                builderInfo.where().eq("user_id", userid);
                // update() returns the number of rows changed, so an unknown user id gives 0
                // rather than -1.
                result = builderInfo.update();
            }
        } catch (SQLException e) {
            LogUtils.error(TAG, e);
        } catch (Exception e) {
            LogUtils.error(TAG, e);
        }
        return result;
    }

    /**
     * 更新第三方登录信息
     *
     * @param thirdType 第三方登录平台
     * @param userid    用户ID
     * @param key       平台对应的key
     * @param name      平台对应的账号名
     * @param session   session
     * @return 更新的记录数；-1：更新失败
     */
    public int updateUserThirdLoginInfo(int thirdType, String userid,
                                        String key, String name, String session) {
        if (TextUtils.isEmpty(userid)) {
            return -1;
        }

        int result = -1;
        try {
            if (mDao != null) {
                UpdateBuilder<UserInfo, String> builderInfo = mDao
                        .updateBuilder();
                // thirdType selects the column pair to write: 1 sina, 2 wechat, 3 qq, 8 alipay, 6
                // taobao. Other values are logged, and execution continues with no platform
                // columns set.
                switch (thirdType) {
                    case 1:
                        builderInfo.updateColumnValue("sina_key", key);
                        builderInfo.updateColumnValue("sina_name", name);
                        break;

                    case 2:
                        builderInfo.updateColumnValue("wechat_key", key);
                        builderInfo.updateColumnValue("wechat_name", name);
                        break;

                    case 3:
                        builderInfo.updateColumnValue("qq_key", key);
                        builderInfo.updateColumnValue("qq_name", name);
                        break;

                    case 8:
                        builderInfo.updateColumnValue("alipay_key", key);
                        builderInfo.updateColumnValue("alipay_name", name);
                        break;

                    case 6:
                        builderInfo.updateColumnValue("taobao_key", key);
                        builderInfo.updateColumnValue("taobao_name", name);
                        break;

                    default:
                        LogUtils.error(TAG, "invalid third Type:"
                                + thirdType);
                }

                // The session is written only when non-empty, so a stored session is never cleared
                // through this method.
                if (!TextUtils.isEmpty(session))
                    builderInfo.updateColumnValue("session", session);

                // The filter on user_id limits the update to this user. The update returns the
                // number of changed rows, or stays at -1 if an exception is caught.
                builderInfo.where().eq("user_id", userid);
                result = builderInfo.update();
            }
        } catch (SQLException e) {
            LogUtils.error(TAG, e);
        } catch (Exception e) {
            LogUtils.error(TAG, e);
        }
        return result;
    }

    /**
     * 保存登录用户信息
     *
     * @param thisuser 用户信息
     */
    public void saveLoginUserInfo(final UserInfo thisuser) {
        // Returns silently for a null user or an empty id, because the save needs the id to find
        // the stored row.
        if (thisuser == null || TextUtils.isEmpty(thisuser.getUserId())) {
            return;
        }
        try {
            // The steps run inside openTransactionManager, so the reset of every row and the save
            // of this user are applied as one unit.
            Callable callable = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // dealOldInfo has to read the stored row before createOrUpdate replaces it, or
                    // the stored expiry flags would be lost.
                    if (mDao != null) {
                        // 保留数据库中已有的包月过期提示状态
                        dealOldInfo(thisuser);
                        // 将所有账号重置为未登录状态
                        UpdateBuilder<UserInfo, String> builderInfo = mDao
                                .updateBuilder();
                        // The update builder has no where clause, so login_state becomes 0 on
                        // every row, including this user's old row. The user's own login state is
                        // then whatever thisuser carries.
                        builderInfo.updateColumnValue("login_state", 0);
                        builderInfo.update();
                        // 更新登录时间
                        thisuser.setLoginTime(System.currentTimeMillis());
                        // Saving after the reset means this user's record and its new login time
                        // are written last.
                        mDao.createOrUpdate(thisuser);
                    }
                    return null;
                }
            };
            // Exceptions thrown by the transaction are caught and logged here, so callers get no
            // sign that the save failed.
            openTransactionManager(AccountDatabaseHelper.getHelper(NorvezaApplication.getContext()),
                    callable);
        } catch (Exception e) {
            LogUtils.error(TAG, e);
        }
    }

    /**
     * 操作逻辑：若数据库中已有该用户记录，将其包月过期提示状态合并到传入的用户信息中
     *
     * @param userInfo 用户信息
     */
    private void dealOldInfo(final UserInfo userInfo) {
        // Changes the incoming object in place and writes nothing itself. It assumes mDao is
        // non-null, which both callers check first. A failed query is logged, and the save then
        // goes ahead without the merge.
        try {
            List<UserInfo> list = mDao.queryForEq("user_id",
                    userInfo.getUserId());
            if (list != null && list.size() > 0) {
                UserInfo user = list.get(0);
                if (user != null) {
                    // 判断本地数据库中是否为可以显示包月过期展示的信息
                    if (user.isMonthlyPaymentExpireShow()) {
                        userInfo.setMonthlyPaymentExpireShow(true);
                    }

                    // A stored "2" followed by an incoming "3" counts as the membership expiring,
                    // and the display is raised for that save as well.
                    if (TextUtils.equals(user.getMonthlyPaymentState(),
                            "2")
                            && TextUtils
                            .equals(userInfo.getMonthlyPaymentState(),
                                    "3")) {
                        userInfo.setMonthlyPaymentExpireShow(true);
                    }

                    // A stored prompt of 1 is kept, whatever the incoming value is.
                    if (user.getSuperMonthlyExpirePrompt() == 1) {
                        userInfo.setSuperMonthlyExpirePrompt(1);
                    }

                    // This is the same 2-to-3 rule for the super state. A stored "2" with an
                    // incoming "3" sets the prompt to 1.
                    if (TextUtils.equals(user.getSuperMonthlyPaymentState(),
                            "2")
                            && TextUtils
                            .equals(userInfo.getSuperMonthlyPaymentState(),
                                    "3")) {
                        userInfo.setSuperMonthlyExpirePrompt(1);
                    }
                    // An incoming -1 is replaced by the stored super prompt. For example, a stored
                    // 1 stays 1 after the save, while any other incoming value is kept.
                    if (userInfo.getSuperMonthlyPrompt() == -1) {
                        userInfo.setSuperMonthlyPrompt(user.getSuperMonthlyPrompt());
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.error(TAG, e);
        }
    }
}
