package com.norveza.android.net;

/**
 * A request that a model describes (URLs, parameters) and reads (parseResponse): query posts it,
 * blocking, and answers with the filled response, or null when no server answered.
 */
public abstract class BaseModel {

    protected abstract RequestParams createRequestParams();

    protected abstract String[] getUrls();

    /** Reads the body into the response (code, message, result); the returned value is not used here. */
    protected abstract Object parseResponse(String response, NetResponse jsonResult);

    /** Runs on the calling thread; call it off the main thread. */
    public NetResponse query() {
        final NetResponse[] answer = new NetResponse[1];
        HttpClient.getInstance().post(getUrls(), createRequestParams(), new HttpCallback() {
            @Override
            public void onSuccess(int statusCode, String body) {
                NetResponse response = new NetResponse();
                response.setCode(statusCode);
                parseResponse(body, response);
                answer[0] = response;
            }
        });
        return answer[0];
    }
}
