package com.norveza.android.net;

/**
 * A blocking request that fills an {@link HttpResult}: the subclass names the URLs and the
 * parameters and parses the body as text ({@link #parse}) or, when {@link #useByteResponse()},
 * as bytes. The codes are those of {@link NetRequestTask}.
 */
public abstract class NetRequest<T> {

    protected abstract String[] getUrls();

    protected abstract RequestParams getRequestParams();

    /** {@link NetRequestTask#METHOD_POST} unless overridden. */
    protected int getMethod() {
        return NetRequestTask.METHOD_POST;
    }

    protected boolean useByteResponse() {
        return false;
    }

    protected Object parse(String result, NetResponse<T> response) {
        return parseResponse(result, (HttpResult<T>) response);
    }

    protected T parseResponse(String result, HttpResult<T> response) {
        return null;
    }

    protected T parseResponse(byte[] result, HttpResult<T> response) {
        return null;
    }

    @SuppressWarnings("unchecked")
    public HttpResult<T> execute() {
        final HttpResult<T> response = new HttpResult<T>();
        RequestParams params = getRequestParams();
        if (params == null) {
            params = new RequestParams();
        }
        HttpClient.getInstance().execute(getUrls(), params, getMethod() == NetRequestTask.METHOD_POST,
                new HttpCallback() {
                    @Override
                    public void onSuccess(int statusCode, byte[] body) {
                        response.setCode(statusCode);
                        Object result = useByteResponse() ? parseResponse(body, response)
                                : parse(body == null ? null : new String(body, HttpClient.UTF_8), response);
                        if (response.getResult() == null) {
                            response.setResult((T) result);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        response.setCode(10103);
                        response.setException(error instanceof Exception ? (Exception) error : new Exception(error));
                    }
                });
        return response;
    }
}
