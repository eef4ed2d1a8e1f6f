// Stand-in for the ali user SDK (a sign-in service, not rebuilt): a sign-in's parameters.
package com.ali.user.mobile.login.param;

import java.io.Serializable;
import java.util.Map;

public class LoginParam implements Serializable {
    public Map<String, String> externParams;
}
