/*
 * Stand-in for the AFP ad SDK's report kinds (ad services are not rebuilt).
 */
package com.norveza.ad.afp;

public class AFPDotModel {

    public enum AFPDotType {
        IMPRESSION, CLICK_DOWNLOAD
    }
}
