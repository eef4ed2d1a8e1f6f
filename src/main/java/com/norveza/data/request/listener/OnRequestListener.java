package com.norveza.data.request.listener;

import com.norveza.interfaces.ResultListener;

/** Hears a controller's request of a list page: onResult(-1, answer) or an error code. */
public interface OnRequestListener extends ResultListener {

    @Override
    void onResult(int requestType, Object result);
}
