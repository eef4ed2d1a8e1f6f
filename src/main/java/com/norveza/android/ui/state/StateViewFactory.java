package com.norveza.android.ui.state;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.norveza.app.BaseState;

/** Gives a page (a state) its view: built once, on first use, in the host activity. */
public class StateViewFactory {

    public static View createViewIfNeed(BaseState state, ViewGroup container, Context context) {
        if (state.getRootContainer() != null) {
            return state.getRootContainer();
        }
        state.setActivity((Activity) context);
        return state.createHostView(container, null);
    }
}
