package com.norveza.model.bean.gson;

import com.google.gson.annotations.SerializedName;
import com.norveza.android.INoProguard;

import java.io.Serializable;

/**
 * The server's answer to the IP request; its IP info is null when the server has none.
 */
public class GetIpEventInfo implements INoProguard, Serializable {

    @SerializedName("ipInfo")
    private IpInfo mIpInfo;

    public IpInfo getmIpInfo() {
        return mIpInfo;
    }
}
