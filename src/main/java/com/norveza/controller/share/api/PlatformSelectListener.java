package com.norveza.controller.share.api;

import com.norveza.controller.share.PlatformConfig.PLATFORM;

/**
 * Hears each platform the user taps in the share dialog; isAdd is true when the tap picks it.
 */
public interface PlatformSelectListener {

    void onPlatformSelected(PLATFORM platform, boolean isAdd);
}
