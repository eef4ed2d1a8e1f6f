// Stand-in for the WA statistics SDK's thread monitor: when the task running on its thread started
// (0 when none runs).
package com.uc.base.wa.thread;

public class WaThreadMonitor {
    public static volatile long taskStartTime;
}
