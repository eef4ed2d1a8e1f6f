/*
 * Drives third-party sign-in and account binding: startLogin gets a handler from ThirdLoginFactory
 * for the login type and starts its authorization, and the handler answers through this object's
 * ThirdLoginCallback methods. onAuthSuccess sends the returned fields to the login or the bind
 * request according to the type string. The server reply is parsed, saved through AccountManager
 * and passed on to the caller's AccountCallback. The single shared instance keeps the context,
 * caller callback, login type and last auth type between these calls, so startLogin must run
 * before any callback arrives; release clears that state.
 */
package com.norveza.model.download;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.norveza.activity.AccountBindActivity;
import com.norveza.activity.LoginActivity;
import com.norveza.account.api.AccountApi;
import com.norveza.account.api.AccountCallback;
import com.norveza.account.manager.AccountManager;
import com.norveza.account.third.ThirdLoginCallback;
import com.norveza.account.third.ThirdLoginFactory;
import com.norveza.account.third.ThirdLoginHandler;
import com.norveza.android.utils.CommonUtils;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.model.store.AccountStore;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.base.statistics.log.NetErrorStatistics;
import com.norveza.database.model.UserInfo;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginBindManager implements ThirdLoginCallback{
    private static final String TAG = CommonUtils.formatTag("LoginBindManager");

    /**
     * volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    private static volatile LoginBindManager instance = null;

    private Context mContext = null;
    private AccountCallback callback = null;

    private ThirdLoginHandler thirdLogin;
    private int loginType;
    /**
     * Type string from the last onAuthSuccess. It stays null until the first success and keeps its
     * value across later runs until release. reportLoginFailure reports only when it is "login".
     */
    private String mType;
    //登录流程的步骤，用于失败统计
    private int loginStep;

    private LoginBindManager() {
    }

    /**
     * The outer null test skips the lock once the instance exists. The inner test stops two
     * threads that both saw null from creating two instances.
     */
    public static LoginBindManager getInstance() {
        if (instance == null) {
            synchronized (LoginBindManager.class) {
                if (instance == null) {
                    instance = new LoginBindManager();
                }
            }
        }
        return instance;
    }

    /**
     * Each call overwrites the shared context, callback and login type. If a second call comes
     * before the first finishes, the first handler still reports to this object, so its results
     * reach the new callback.
     */
    public void startLogin(Context context, int loginType, AccountCallback listener,final String bindUrl) {
        mContext = context;
        callback = listener;
        this.loginType = loginType;

        // Step 3 selects the branch of reportLoginFailure that picks the statistics key from
        // loginType.
        loginStep = 3;

        thirdLogin = ThirdLoginFactory.createHandler(loginType);
        thirdLogin.startAuth(mContext,this,bindUrl);

        // The loading view is hidden once startAuth returns. Other context types are left alone.
        if (mContext instanceof LoginActivity) {
            ((LoginActivity) mContext).hideLoadingView();
        } else if (mContext instanceof AccountBindActivity) {
            ((AccountBindActivity) mContext).hideLoadingDialog();
        }
    }


    /**
     * Hands the bundle to UMShareAPI.fetchAuthResultWithBundle. The three listener methods take no
     * action, so nothing from this call reaches this class.
     */
    public static void handleAuthResult(Activity mContext, Bundle extras) {
        UMShareAPI.get(mContext).fetchAuthResultWithBundle(mContext,extras,new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {

            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {

            }
        });
    }

    @Override
    public void onAuthSuccess(HashMap<String, String> thirdInfo, String type) {
        // mType is updated before dispatch, even for a type that matches neither branch.
        mType = type;
        if(TextUtils.equals(type, "login")){
            loginAccount(thirdInfo, loginType, type);
        }else if(TextUtils.equals(type, "bind")){
            bindAccount(thirdInfo, loginType, type);
        }
    }

    @Override
    public void onError(String msg) {
        // A failed authorization reaches the caller as error -1 and is reported with failure type
        // 0.
        if (callback != null) {
            callback.onError(-1);
        }
        reportLoginFailure(0);
    }

    /**绑定相关账号*/
    private void bindAccount(HashMap<String, String> thirdInfo, final int loginType, final String type) {

         AccountApi.updateThirdPartyInfo(loginType, thirdInfo, new AccountCallback() {
             @Override
             public void onError(int errorType) {
                 // NetworkUtils handles the original errorType only when a caller callback exists.
                 // The statistics report runs either way.
                 if (callback != null) {
                     callback.onError(-1);
                     NetworkUtils.handleNetError(errorType);
                 }
                 reportLoginFailure(errorType);
             }

             @Override
             public void onResult(int errorCode, String message, JSONObject data) {
                 // callback is read from the shared field when the reply arrives, so after release
                 // the reply is only logged.
                 if (callback == null) {
                     LogUtils.error(TAG, "listener null");
                 } else {

                     // On code 200 the data is parsed and saved with the bind flag true, since
                     // type is "bind" here. If parsing gives null, the caller gets onError(-2) and
                     // then still gets onResult with the same code and data. Other codes go
                     // straight to onResult.
                     if (errorCode == 200) {
                         com.norveza.database.model.UserInfo userInfo = AccountApi.parseUserInfo(data);//解析用户数据
                         if (userInfo == null) {
                             callback.onError(-2);
                         } else {
                             AccountManager.getInstance().saveUserInfo(NorvezaApplication.getContext(), userInfo, TextUtils.equals(type, "bind"));//保存用户数据
                         }
                     }
                     callback.onResult(errorCode, message, data);
                 }
             }
         } );

     }

    /**登录相关账号*/
    private void loginAccount(HashMap<String, String> thirdInfo, final int loginType, final String type){
        // Same handling as bindAccount, but type is "login", so saveUserInfo receives false as its
        // third argument.
        AccountApi.loginThirdParty(loginType, thirdInfo, new AccountCallback() {
            @Override
            public void onError(int errorType) {
                if (callback != null) {
                    callback.onError(-1);
                    NetworkUtils.handleNetError(errorType);
                }
                reportLoginFailure(errorType);
            }

            @Override
            public void onResult(int errorCode, String message, JSONObject data) {
                if (callback == null) {
                    LogUtils.error(TAG, "listener null");
                } else {
                    if (errorCode == 200) {
                        UserInfo userInfo = AccountApi.parseUserInfo(data);//解析用户数据
                        if (userInfo == null) {
                            callback.onError(-2);
                        } else {
                            AccountManager.getInstance().saveUserInfo(NorvezaApplication.getContext(), userInfo, TextUtils.equals(type, "bind"));//保存用户数据
                        }
                    }
                    callback.onResult(errorCode, message, data);
                }
            }
        } );
    }

    /**
     * Steps 1 and 2 send the first stored account string under their own keys and send nothing
     * when no account is stored. Step 3 maps loginType 3, 1, 2, 6 and 8 to one key each with an
     * empty account; other types send nothing. Example: loginType 2 with failure 500 reports
     * "ne_lg_wx_f" with 500.
     */
    private void reportLoginFailure(int failureType) {
        if(TextUtils.equals(mType, "login")){
            if (loginStep == 1) {
                String[] loginInfos = AccountStore.getInstance().getStringArray("account"); //获取用户账号
                if (loginInfos.length > 0) {
                    NetErrorStatistics.reportNetErrorDirect("ne_lg_pe_f",failureType,loginInfos[0]);
                }
            } else if (loginStep == 2) {
                String[] loginInfos = AccountStore.getInstance().getStringArray("account");
                if (loginInfos.length > 0) {
                    NetErrorStatistics.reportNetErrorDirect("ne_lg_el_f",failureType,loginInfos[0]);
                }
            } else if (loginStep == 3) {
                //第三方登录 error
                if (loginType == 3) {

                    NetErrorStatistics.reportNetErrorDirect("ne_lg_qq_f",failureType,"");
                } else if (loginType == 1) {

                    NetErrorStatistics.reportNetErrorDirect("ne_lg_sn_f",failureType,"");
                } else if (loginType == 2) {

                    NetErrorStatistics.reportNetErrorDirect("ne_lg_wx_f",failureType,"");
                } else if (loginType == 6) {

                    NetErrorStatistics.reportNetErrorDirect("ne_lg_tb_f",failureType,"");
                } else if (loginType == 8) {

                    NetErrorStatistics.reportNetErrorDirect("ne_lg_alip_f",failureType,"");
                }
            }
        }
    }

    public void showLoading() {
        if (mContext != null) {
            if (mContext instanceof LoginActivity) {
                ((LoginActivity) mContext).showLoadingView();
            } else if (mContext instanceof AccountBindActivity) {
                ((AccountBindActivity) mContext).showLoadingDialog(true, false,
                        "正在更新绑定信息...");
            }
        }
    }

    public void hideLoading() {
        if (mContext != null) {
            if (mContext instanceof LoginActivity) {
                ((LoginActivity) mContext).hideLoadingView();
            } else if (mContext instanceof AccountBindActivity) {
                ((AccountBindActivity) mContext).hideLoadingDialog();
            }
        }
    }

    /**
     * Clears the callback and context, releases the handler and drops the instance, so the next
     * getInstance call builds one with fresh state.
     */
    public static void release() {
        if (instance != null) {
            instance.callback = null;
            instance.mContext = null;
            if (instance.thirdLogin != null) {
                instance.thirdLogin.release();
                instance.thirdLogin = null;
            }
            instance = null;
        }
    }
}
