package com.norveza.migu.account;

/**
 * The user's Migu (China Mobile reading) account binding and its access token.
 * <p>
 * Binding goes through Migu's own sign-in, which this build does not have: no account gets
 * bound, the token stays empty (so Migu content that needs it stays locked), and every bind
 * call finishes at once on the caller's thread.
 */
public class MiguAccountManager {

    /** Called when a bind attempt is over; read {@link #getAccessToken()} then. */
    public interface FinishCallback {
        void onFinish();
    }

    private static MiguAccountManager sInstance;

    private String accessToken;

    public static synchronized MiguAccountManager getInstance() {
        if (sInstance == null) {
            sInstance = new MiguAccountManager();
        }
        return sInstance;
    }

    /** The token of the bound Migu account, or null when none is bound. */
    public synchronized String getAccessToken() {
        return accessToken;
    }

    /**
     * @param silent bind without asking the user
     * @param force  bind again even when a token is held
     */
    public void bindAccount(boolean silent, boolean force, FinishCallback callback) {
        if (callback != null) {
            callback.onFinish();
        }
    }

    public void bindAccount(boolean silent, FinishCallback callback) {
        bindAccount(silent, false, callback);
    }

    /** Binds only when no token is held. */
    public void bindAccountIfNeeded(boolean silent, boolean force, FinishCallback callback) {
        if (getAccessToken() == null || force) {
            bindAccount(silent, force, callback);
        } else if (callback != null) {
            callback.onFinish();
        }
    }
}
