package com.norveza.controller.api.account;

import com.norveza.database.model.UserInfo;

/**
 * 用户信息提供者
 */
public interface UserProvider {

    /**
     * 获取当前用户ID
     *
     * @return 用户ID
     */
    String getUserID();

    /**
     * 获取账户信息
     *
     * @return 账户会话
     */
    UserInfo getAccountInfo();
}
