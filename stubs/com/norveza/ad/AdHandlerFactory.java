/*
 * Stand-in for the ad SDK's loader factory (ad services are not rebuilt): every kind of ad
 * (1 splash, 2 banner) gets the stand-in loader, which has no ad to show.
 */
package com.norveza.ad;

public class AdHandlerFactory {

    public static SplashAdHandler create(int type) {
        return new SplashAdHandler();
    }

    public static SplashAdHandler createHandler(int type) {
        return create(type);
    }
}
