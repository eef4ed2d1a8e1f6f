/*
 * Stand-in for the ad SDK's banner listener (ad services are not rebuilt): the stand-in loaders
 * show no ad, so they only ever report onFailed.
 */
package com.norveza.ad;

public interface AdListener {

    void onSuccess();

    void onFailed();

    void onAdShow();

    /** The user closed the ad; true when the listener has handled it. */
    boolean onAdClose();

    void onAdClick();
}
