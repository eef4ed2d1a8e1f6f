package com.norveza.controller;

import android.content.Context;

import com.norveza.account.api.AccountCallback;
import com.norveza.android.net.HttpCallback;
import com.norveza.android.net.HttpClient;
import com.norveza.android.net.RequestParams;
import com.norveza.base.common.MyTask;
import com.norveza.interfaces.ResultListener;
import com.norveza.security.M9Util;

import org.json.JSONObject;

/**
 * An older screen's request handler. A request runs in the background; its outcome reaches the
 * screen through ResultListener.onResult: -1 with the answer, or RESULT_TIMEOUT (no connection)
 * or RESULT_PARSE_ERROR (unreadable answer), or RESULT_REFUSED when the server said no.
 */
public abstract class BaseController {
    public static final int RESULT_OK = -1;
    public static final int RESULT_TIMEOUT = -104;
    public static final int RESULT_PARSE_ERROR = -200;
    public static final int RESULT_REFUSED = -102;

    protected final Context mContext;
    private ResultListener mListener;

    public BaseController(Context context) {
        mContext = context;
    }

    public void setListener(ResultListener listener) {
        mListener = listener;
    }

    public void setResultListener(ResultListener listener) {
        setListener(listener);
    }

    public void register(ResultListener listener) {
        setListener(listener);
    }

    public void registerCallback(ResultListener listener) {
        setListener(listener);
    }

    /** Starts the request of the action with its arguments. */
    public void request(int action, Object... args) {
        onRequest(action, args);
    }

    public void execute(int action, Object params) {
        request(action, params);
    }

    protected abstract void onRequest(int action, Object[] args);

    /** Hands the outcome to the screen. */
    protected void deliver(int code, Object result) {
        ResultListener listener = mListener;
        if (listener != null) {
            listener.onResult(code, result);
        }
    }

    /** An AccountApi callback that hands the answer, made by the builder, to the screen. */
    protected AccountCallback answerTo(final Answer answer) {
        return new AccountCallback() {
            @Override
            public void onResult(int status, String message, JSONObject data) {
                deliver(RESULT_OK, answer.build(status, message, data));
            }

            @Override
            public void onError(int errorCode) {
                deliver(errorCode == -1 ? RESULT_TIMEOUT : RESULT_PARSE_ERROR, null);
            }
        };
    }

    /** A callback that answers the server's message: -1 when it accepted, else refusedCode. */
    protected AccountCallback messageTo(final int refusedCode) {
        return new AccountCallback() {
            @Override
            public void onResult(int status, String message, JSONObject data) {
                deliver(status == 200 ? RESULT_OK : refusedCode, message);
            }

            @Override
            public void onError(int errorCode) {
                deliver(errorCode == -1 ? RESULT_TIMEOUT : RESULT_PARSE_ERROR, null);
            }
        };
    }

    /** In the background, POSTs to url and hands the M9-decoded answer to the reader. */
    protected void postM9(final String url, final RequestParams params, final TextReader reader) {
        MyTask.execute(new Runnable() {
            @Override
            public void run() {
                HttpClient.getInstance().post(url, params, textTo(reader, true));
            }
        }, false);
    }

    /** In the background, sends the request to urls and hands the answer's text to the reader. */
    protected void requestText(final String[] urls, final RequestParams params, final TextReader reader) {
        MyTask.execute(new Runnable() {
            @Override
            public void run() {
                HttpClient.getInstance().request(urls, params, textTo(reader, false));
            }
        }, false);
    }

    /** A failure answers RESULT_TIMEOUT; the body, as text, goes to the reader. */
    private HttpCallback textTo(final TextReader reader, final boolean m9) {
        return new HttpCallback() {
            @Override
            public void onFailure(Throwable error) {
                deliver(RESULT_TIMEOUT, null);
            }

            @Override
            public void onSuccess(int statusCode, byte[] body) {
                if (m9) {
                    reader.read(M9Util.m9Decode(body));
                } else {
                    super.onSuccess(statusCode, body);
                }
            }

            @Override
            public void onSuccess(int statusCode, String body) {
                reader.read(body);
            }
        };
    }

    /** Reads an answer's text. */
    protected interface TextReader {
        void read(String body);
    }

    /** Makes the screen's answer object from the server's status, message and data. */
    protected interface Answer {
        Object build(int status, String message, JSONObject data);
    }

    protected static String arg(Object[] args, int index) {
        return args != null && args.length > index && args[index] != null
                ? String.valueOf(args[index]) : null;
    }

    public void release() {
        mListener = null;
    }

    public void destroy() {
        release();
    }
}
