/*
 * Listener with a progress hook taking a file number and a completion hook.
 */
package com.norveza.base.statistics.log;

public interface LogCallback {

    void onProgress(int fileNum);

    void onComplete();
}
