/*
 * Inflates an error panel whose retry click goes to one of two listeners, depending on whether the
 * device is online. show makes the panel visible and brings it to the front, then tests
 * connectivity when the check is on. Being offline is reported at once on the caller's thread.
 * Otherwise the host is probed by a TCP connect on a new thread, and a failure is posted back to
 * the view's thread. Both kinds of failure reach the upload listener and the error callback with
 * the same log text.
 */
package com.norveza.android.ui;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norveza.android.utils.StorageUtils;
import com.norveza.controller.main.R;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Covers a page that failed to load, with a message and a retry button. With the network check
 * on, showing it also checks whether the device is online and the page's host answers, and
 * hands a failed check on as an error log.
 */
public class NetworkErrorView extends FrameLayout {

    /** Receives the log of a failed network check. */
    public interface ErrorLogUploadListener {
        void uploadErrorLog(String errorLog);
    }

    /** Told that a network check failed, with the same log. */
    public interface NetcheckErrorCallback {
        void onNetcheckError(String errorLog);
    }

    /**
     * Connect timeout for the host probe, in milliseconds.
     */
    private static final int CHECK_TIMEOUT_MS = 5000;

    private TextView mErrorText;

    private View mRetryButton;

    private OnClickListener mRetryClickListener;

    private OnClickListener mNoNetRetryClickListener;

    private boolean mCheckNetOnError;

    private String mCheckHost;

    private ErrorLogUploadListener mErrorLogUploadListener;

    private NetcheckErrorCallback mNetcheckErrorCallback;

    public NetworkErrorView(Context context) {
        this(context, null);
    }

    public NetworkErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkErrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Runs before the lookups below, so a replacement layout must carry the same ids to get
        // text and retry handling. As a constructor call, it runs before a subclass's own field
        // initializers.
        initView(context);
        mErrorText = (TextView) findViewById(R.id.network_error_text);
        mRetryButton = findViewById(R.id.network_error_retry);
        OnClickListener retry = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The offline listener is used only when one is set and the device is offline;
                // otherwise the normal retry listener is used.
                OnClickListener listener = mNoNetRetryClickListener != null && !StorageUtils.isNetworkConnected()
                        ? mNoNetRetryClickListener : mRetryClickListener;
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        };
        if (mRetryButton != null) {
            mRetryButton.setOnClickListener(retry);
        } else {
            // Without a retry button, the whole panel takes the retry click.
            setOnClickListener(retry);
        }
    }

    /** Builds the view's content; a subclass may put in a layout of its own. */
    protected void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.network_error_view, this, true);
    }

    public void setErrorText(String text) {
        if (mErrorText != null) {
            mErrorText.setText(text);
        }
    }

    public void setTextColor(int color) {
        if (mErrorText != null) {
            mErrorText.setTextColor(color);
        }
    }

    public void setRetryText(String text) {
        // The retry view may be any view; only a TextView gets a label.
        if (mRetryButton instanceof TextView) {
            ((TextView) mRetryButton).setText(text);
        }
    }

    public void setRetryVisible(boolean visible) {
        if (mRetryButton != null) {
            mRetryButton.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setRetryClickListener(OnClickListener listener) {
        mRetryClickListener = listener;
    }

    /** Used instead of the retry listener when the device is offline. */
    public void setNoNetRetryClickListener(OnClickListener listener) {
        mNoNetRetryClickListener = listener;
    }

    public void setCheckNetOnError(boolean check) {
        mCheckNetOnError = check;
    }

    /** The URL or host name whose server the network check tries. */
    public void setCheckHost(String host) {
        mCheckHost = host;
    }

    public void setOnErrorLogUploadListener(ErrorLogUploadListener listener) {
        mErrorLogUploadListener = listener;
    }

    public void setNetcheckErrorCallback(NetcheckErrorCallback callback) {
        mNetcheckErrorCallback = callback;
    }

    public void show() {
        setVisibility(VISIBLE);
        bringToFront();
        if (mCheckNetOnError) {
            checkNetwork();
        }
    }

    public void dismiss() {
        setVisibility(GONE);
    }

    private void checkNetwork() {
        // Being offline is reported without probing, and the host check is skipped.
        if (!StorageUtils.isNetworkConnected()) {
            reportCheckError("network check: no network connected");
            return;
        }
        if (TextUtils.isEmpty(mCheckHost)) {
            return;
        }
        final Uri uri = Uri.parse(mCheckHost.contains("://") ? mCheckHost : "http://" + mCheckHost);
        final String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return;
        }
        // An explicit port is kept; otherwise https gives 443 and every other scheme gives 80.
        final int port = uri.getPort() > 0 ? uri.getPort() : "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Socket socket = new Socket();
                try {
                    // Only a failure is reported; a successful connect ends the check quietly.
                    socket.connect(new InetSocketAddress(host, port), CHECK_TIMEOUT_MS);
                } catch (IOException e) {
                    final String log = "network check: " + host + ":" + port + " unreachable: " + e;
                    // Posted so the listeners are called from the view's thread rather than the
                    // probe thread.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            reportCheckError(log);
                        }
                    });
                } finally {
                    try {
                        // Closed whether or not the connect succeeded.
                        socket.close();
                    } catch (IOException ignored) {
                        // the socket is dropped either way
                    }
                }
            }
        }, "NetworkErrorView-check").start();
    }

    private void reportCheckError(String log) {
        // Each listener is optional, and both get the same log.
        if (mErrorLogUploadListener != null) {
            mErrorLogUploadListener.uploadErrorLog(log);
        }
        if (mNetcheckErrorCallback != null) {
            mNetcheckErrorCallback.onNetcheckError(log);
        }
    }
}
