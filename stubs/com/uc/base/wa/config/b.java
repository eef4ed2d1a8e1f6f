// Stand-in for the WA statistics SDK (its server isn't reachable here), under the shortened names its callers use: one business's settings.
package com.uc.base.wa.config;

public class b {
    int uploadPolicy;

    public void a(int policy) {
        uploadPolicy = policy;
    }
}
