/*
 * Receives a skin's state, percent and path as a SkinStatusBean.
 */
package com.norveza.skin.callback;

import com.norveza.skin.bean.SkinStatusBean;

public interface SkinStateListener {
    void onStateChanged(SkinStatusBean state);
}
