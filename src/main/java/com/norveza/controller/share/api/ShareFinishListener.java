package com.norveza.controller.share.api;

/**
 * Told when the share screen closes, whatever the result.
 */
public interface ShareFinishListener {

    void onFinish();
}
