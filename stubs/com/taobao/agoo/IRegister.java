// Stand-in for the ACCS/Agoo push SDK (no push server is reachable here): the answer to a device registration.
package com.taobao.agoo;

public interface IRegister {
    void onSuccess(String deviceToken);

    void onFailure(String errorCode, String errorDesc);
}
