package com.norveza.model.bean.gson;

import com.norveza.android.INoProguard;

import java.io.Serializable;

/**
 * The client's IP address and the region the server places it in.
 */
public class IpInfo implements INoProguard, Serializable {

    public String ip;
    public String region;
}
