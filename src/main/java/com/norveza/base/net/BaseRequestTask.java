package com.norveza.base.net;

import com.google.gson.Gson;
import com.norveza.android.net.HttpResult;
import com.norveza.android.net.NetRequest;
import com.norveza.security.M9Util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A blocking request whose JSON answer (M9-encoded when isResponseEncrypted) is read into a T.
 */
public abstract class BaseRequestTask<T> extends NetRequest<T> {

    protected boolean isResponseEncrypted() {
        return false;
    }

    /** Runs on the calling thread; call it off the main thread. */
    public HttpResult<T> request() {
        return execute();
    }

    @Override
    protected T parseResponse(String result, HttpResult<T> response) {
        String json = isResponseEncrypted() && result != null ? M9Util.m9decode(result.trim()) : result;
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, resultType());
        } catch (RuntimeException e) {
            response.setMsg(e.toString());
            return null;
        }
    }

    /** The T of the subclass's BaseRequestTask<T>. */
    private Type resultType() {
        Class<?> c = getClass();
        while (c.getSuperclass() != BaseRequestTask.class) {
            c = c.getSuperclass();
        }
        return ((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
