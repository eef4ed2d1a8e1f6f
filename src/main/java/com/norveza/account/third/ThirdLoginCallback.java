package com.norveza.account.third;

import java.util.HashMap;

/**
 * Hears a third-party authorisation: the account's details on success, or the error.
 */
public interface ThirdLoginCallback {

    void onAuthSuccess(HashMap<String, String> thirdInfo, String type);

    void onError(String msg);
}
