package com.norveza.android.net;

/**
 * A {@link NetRequestTask} whose subclass parses into a {@link RequestResult} and says with
 * useCache() whether answers may come from the cache.
 */
public abstract class BaseRequestTask<T> extends NetRequestTask<T> {

    protected abstract T parseResult(String result, RequestResult<T> cb);

    protected boolean useCache() {
        return false;
    }

    @Override
    protected boolean isCacheEnabled() {
        return useCache();
    }

    @Override
    protected final T parseResult(String result, NetResponse<T> response) {
        RequestResult<T> cb = new RequestResult<T>();
        cb.copyFrom(response);
        T parsed = parseResult(result, cb);
        response.copyFrom(cb);
        return parsed;
    }
}
