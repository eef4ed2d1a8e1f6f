// Stand-in for the Athena typesetting engine's entry (a native renderer, not rebuilt): the result
// of starting the engine, 0 meaning success.
package com.athena.android.sdk;

public class OperateEngine {
    public static class InitResult {
        public int initResultStatus;
    }
}
