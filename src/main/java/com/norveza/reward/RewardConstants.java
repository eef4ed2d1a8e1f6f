/*
 * Shared reward constants, including the appid sent in signed reward requests.
 */
package com.norveza.reward;

public class RewardConstants {

    public static final String REWARD_TYPE_DEFAULT = "1";

    public static final String APP_ID = "10000";

}
