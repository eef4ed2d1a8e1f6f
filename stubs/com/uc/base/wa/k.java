// Stand-in for the WA statistics SDK (its server isn't reachable here), under the shortened names its callers use: the end mark of a key list.
package com.uc.base.wa;

public enum k {
    END
}
