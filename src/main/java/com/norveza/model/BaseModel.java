/*
 * Base for models that load data and report results: subclasses implement load and onDestroy, and
 * pass results out through notifyListener, while a UI handler callback is kept as a plain field
 * for callers to read back.
 */
package com.norveza.model;

import com.norveza.base.common.UiHandler;
import com.norveza.listener.ModelListener;

import java.lang.ref.WeakReference;

public abstract class BaseModel {

    /**
     * Held weakly so the model does not keep its listener alive; once the listener is collected,
     * or if none was ever set, notifyListener drops results silently.
     */
    private WeakReference<ModelListener> listenerRef;

    private UiHandler dataCallback;

    public abstract void load(Object... args);

    public void setListener(ModelListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    public void setDataCallback(UiHandler dataCallback) {
        this.dataCallback = dataCallback;
    }

    public UiHandler getDataCallback() {
        return dataCallback;
    }

    public abstract void onDestroy();

    public void notifyListener(int what, Object args) {
        if (listenerRef != null) {
            ModelListener listener = listenerRef.get();
            if (listener != null) {
                listener.onResult(what, args);
            }
        }
    }
}
