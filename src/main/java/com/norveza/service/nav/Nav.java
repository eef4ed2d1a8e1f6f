package com.norveza.service.nav;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;


import java.io.Serializable;

/**
 * Opens a page by its target name ({@link NavConstants.NavTargets}): the target is the action of
 * the screen that shows the page, and a request's values go along as extras. Values set on the
 * Nav itself go with each of its requests.
 */
public class Nav {

    private static final String TAG = "Nav";

    private final Context mContext;
    private final Bundle mExtras = new Bundle();

    private Nav(Context context) {
        mContext = context;
    }

    public static Nav from(Context context) {
        return new Nav(context);
    }

    /** A value that each request of this Nav carries. */
    public Nav putString(String key, String value) {
        mExtras.putString(key, value);
        return this;
    }

    public Request newRequest() {
        return new Request();
    }

    /** One navigation: its values, then {@link #navigate}. */
    public class Request {
        private final Bundle mValues = new Bundle(mExtras);

        public Request putString(String key, String value) {
            mValues.putString(key, value);
            return this;
        }

        public Request putBoolean(String key, boolean value) {
            mValues.putBoolean(key, value);
            return this;
        }

        public Request putInt(String key, int value) {
            mValues.putInt(key, value);
            return this;
        }

        /** A value that can't be carried (not Serializable) is left out. */
        public Request putObject(String key, Object value) {
            if (value instanceof Serializable) {
                mValues.putSerializable(key, (Serializable) value);
            }
            return this;
        }

        /** Opens the target's screen; false when no screen of this app shows it. */
        public boolean navigate(String target) {
            Intent intent = new Intent(target);
            intent.setPackage(mContext.getPackageName());
            intent.putExtras(mValues);
            if (!(mContext instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                mContext.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "no screen for " + target);
                return false;
            }
        }
    }
}
