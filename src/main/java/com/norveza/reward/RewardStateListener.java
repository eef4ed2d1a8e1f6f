/*
 * Single callback passing a show flag to onStateChanged.
 */
package com.norveza.reward;

public interface RewardStateListener {

    void onStateChanged(boolean show);

}
