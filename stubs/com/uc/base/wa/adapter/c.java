// Stand-in for the WA statistics SDK (its server isn't reachable here), under the shortened names its callers use: the result of one upload: error, HTTP code, answer body and bytes sent.
package com.uc.base.wa.adapter;

public class c {
    public Exception a;
    public int b;
    public byte[] c;
    public int d;
}
