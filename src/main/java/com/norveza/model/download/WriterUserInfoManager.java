/*
 * Supplies writer-side user records. It looks one up through WriterUserInfoDao by user id. When
 * none is stored or nobody is signed in, it returns a freshly built default record that is not
 * saved. Saving and pen-name updates count as successful when the DAO reports a positive row
 * count.
 */
package com.norveza.model.download;

import android.content.Context;

import com.norveza.account.manager.AccountManager;
import com.norveza.database.dao.impl.WriterUserInfoDao;
import com.norveza.database.model.UserInfo;
import com.norveza.database.model.WriterUserInfo;

public class WriterUserInfoManager {

    private static final String TAG = "WriterUserInfoManager";


    /**
     * A null result from the DAO is replaced by a new default record, so callers never receive
     * null here.
     */
    public static WriterUserInfo getWriterUserInfoOrDefault(String userId) {
        WriterUserInfo writerUserInfo = WriterUserInfoDao.getInstance().getWriterUserInfo(userId);
        if(writerUserInfo == null) {
            writerUserInfo = createDefaultWriterUserInfo();
        }

        return writerUserInfo;
    }

    public static WriterUserInfo getCurrentWriterUserInfo(Context context) {
        WriterUserInfo writerUserInfo = null;

        //获取当前用户信息
        UserInfo userInfo = AccountManager.getInstance().getUserInfo();
        // The user comes from AccountManager's current account; with no signed-in user, the
        // default record is returned.
        if(userInfo != null) {
            writerUserInfo = getWriterUserInfoOrDefault(userInfo.getUserId());
        } else {
            writerUserInfo = createDefaultWriterUserInfo();
        }

        return writerUserInfo;
    }


    /**
     * 保存作家端用户信息
     */
    public static boolean saveWriterUserInfo(WriterUserInfo writerUserInfo) {
        return WriterUserInfoDao.getInstance().saveUserInfo(writerUserInfo) > 0;
    }

    /**
     * Needs a signed-in user, because the user id is taken from AccountManager's current user.
     * Returns true when at least one row was updated.
     */
    public static boolean updatePenName(Context context, String penName) {
        UserInfo userInfo = AccountManager.getInstance().getUserInfo();
        return WriterUserInfoDao.getInstance().updateUserInfoPenName(userInfo.getUserId(), penName) > 0;
    }



    /**
     * 创建默认创作端用户信息
     */
    private static WriterUserInfo createDefaultWriterUserInfo() {
        // Each call builds a new object with empty text fields, score and incomes of "0", level
        // "101" and second level "0".
        WriterUserInfo writerUserInfo = new WriterUserInfo();
        writerUserInfo.setPenName("");
        writerUserInfo.setPenNameStatus("");
        writerUserInfo.setScore("0");
        writerUserInfo.setLevel(String.valueOf(101));
        writerUserInfo.setLevelSecond(String.valueOf(0));
        writerUserInfo.setUserId("");
        writerUserInfo.setBeanIncome("0");
        writerUserInfo.setSDouIncome("0");
        writerUserInfo.setUpgradeInfo("");

        return writerUserInfo;
    }

}
