/*
 * Holds the account info returned by the user-info request and parses it from JSON. parseUserInfo
 * first writes the reply's state and message into the response, then reads extInfo for the
 * activity description, user type and favorite info, passes the favorite info on to the bookshelf
 * background manager, and builds a UserBean from the data block. Only once the bean is fully built
 * is the new-user flag saved through NewUserManager, the bean attached and the object set as the
 * response result.
 */
package com.norveza.model;

import android.text.TextUtils;

import com.norveza.activity.bookshelf.background.BookshelfBackgroundManager;
import com.norveza.android.net.NetResponse;
import com.norveza.android.utils.CommonUtils;
import com.norveza.base.common.utils.JsonUtil;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.model.bean.UserBean;

import org.json.JSONObject;

/**
 * 新用户（老用户回归）相关信息
 */
public class NewUserInfo {
    private static final String TAG = CommonUtils.buildTag("NewUserInfo");

    private UserBean userBean;
    /**
     * Kept as the raw JSON object from extInfo; it is also passed to BookshelfBackgroundManager
     * during parsing.
     */
    private JSONObject favoriteInfo;
    private String userActDesc;//新用户
    private String userType;//老用户回归

    public UserBean getUserBean() {
        return userBean;
    }

    public void setUserBean(UserBean userBean) {
        this.userBean = userBean;
    }

    public String getUserActDesc() {
        return userActDesc;
    }

    public void setUserActDesc(String userActDesc) {
        this.userActDesc = userActDesc;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public JSONObject getFavoriteInfo() {
        return favoriteInfo;
    }

    public void setFavoriteInfo(JSONObject favoriteInfo) {
        this.favoriteInfo = favoriteInfo;
    }

    /**
     * Never returns null: any exception, such as a missing data block or a non-numeric isNewEq, is
     * caught and logged and the partly filled object comes back. The response result is then not
     * set and the flag not saved, though state and message may already be on the response.
     * Example: isNewEq "x" fails at parseInt after extInfo was read, so the object has userActDesc
     * and userType but no bean.
     */
    public static NewUserInfo parseUserInfo(String json, NetResponse<NewUserInfo> response) {
        NewUserInfo newUserInfo = new NewUserInfo();
        try {
            JSONObject jsonObject = new JSONObject(json);
            LogUtils.debug(TAG, " str =" + json);
            int state = jsonObject.optInt("state");
            String message = jsonObject.optString("message");
            response.setState(state);
            response.setMsg(message);

            JSONObject data = jsonObject.optJSONObject("data");
            JSONObject extInfo = data.optJSONObject("extInfo");
            if (extInfo != null) {
                JSONObject operationInfo = extInfo.optJSONObject("operationInfo");
                if (operationInfo != null) {
                    String userActDesc = operationInfo.optString("userActDesc");
                    String userType = operationInfo.optString("userType");
                    newUserInfo.setUserActDesc(userActDesc);
                    newUserInfo.setUserType(userType);
                }
                JSONObject favoriteInfo = extInfo.optJSONObject("favoriteInfo");
                if (favoriteInfo != null) {
                    newUserInfo.setFavoriteInfo(favoriteInfo);
                    // When getInstance returns null, the favorite info is kept on this object
                    // only.
                    BookshelfBackgroundManager bookshelfBackgroundManager = BookshelfBackgroundManager.getInstance();
                    if (bookshelfBackgroundManager != null) {
                        bookshelfBackgroundManager.updateFavoriteInfo(favoriteInfo);
                    }
                }
            }


            UserBean userBean = new UserBean();
            userBean.setUserId(JsonUtil.getString(data, "userId"));
            userBean.setNickName(JsonUtil.getString(data, "nickName"));
            userBean.setGender(JsonUtil.getString(data, "gender"));
            userBean.setBalance(JsonUtil.getString(data, "balance"));

            String newUser = JsonUtil.getString(data, "newUser");// 1：新用户
            // Only the exact string "1" counts as new; a missing key or any other value gives
            // false.
            userBean.setNewUser("1".equals(newUser));

            String isNewEq = JsonUtil.getString(data, "isNewEq");
            // An empty or missing isNewEq becomes 0; a non-numeric one throws and ends the rest of
            // the parse.
            if (!TextUtils.isEmpty(isNewEq)) {
                userBean.setNewEq(Integer.parseInt(isNewEq));
            } else {
                userBean.setNewEq(0);
            }

            String session = JsonUtil.getString(data, "session");
            userBean.setSession(session);

            NewUserManager.saveNewUserFlag(userBean.getNewUserFlag());

            newUserInfo.setUserBean(userBean);
            response.setResult(newUserInfo);

        } catch (Exception e) {
            LogUtils.error(TAG, e.getMessage());
        }
        return newUserInfo;
    }

}
