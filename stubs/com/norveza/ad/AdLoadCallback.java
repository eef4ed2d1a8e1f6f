/*
 * Stand-in for the splash ad SDK's load callback (ad services are not rebuilt): the stand-in
 * loaders in this package show no ad, so they report onAdFailed.
 */
package com.norveza.ad;

public interface AdLoadCallback {

    void onAdFailed(boolean overtime);

    void onAdShow();
}
