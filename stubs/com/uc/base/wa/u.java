// Stand-in for the WA statistics SDK (its server isn't reachable here), under the shortened names its callers use: the app's supplier of header fields.
package com.uc.base.wa;

import java.util.HashMap;

public abstract class u {
    /** Puts the header keys into map. */
    public abstract void a(HashMap map);

    /** Puts the time keys into map. */
    public abstract void b(HashMap map);

    /** The value of one header key. */
    public abstract String a(String key);
}
