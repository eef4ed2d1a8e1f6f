package com.norveza.android.net;

/**
 * A {@link NetRequestTask} whose subclasses name their parameters {@link #buildParams} and their
 * parser {@link #parseResponse}; the sign flag goes on the parameters.
 */
public abstract class NetTask extends NetRequestTask<Object> {

    protected abstract RequestParams buildParams();

    protected abstract Object parseResponse(String result, NetResponse response);

    protected boolean isSignRequired() {
        return false;
    }

    @Override
    protected RequestParams getRequestParams() {
        RequestParams params = buildParams();
        if (params != null) {
            params.setSigned(isSignRequired());
        }
        return params;
    }

    @Override
    protected Object parseResult(String result, NetResponse<Object> response) {
        return parseResponse(result, response);
    }
}
