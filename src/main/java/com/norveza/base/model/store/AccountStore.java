package com.norveza.base.model.store;

import java.util.ArrayList;
import java.util.List;

/**
 * Resolves the back end's servers by name ("account", "andapi", "spend", "ognv", ...) into URLs.
 * Every server stands under one host, read at run time from the system property
 * {@link #HOST_PROPERTY}, so that runs and tests can point it at a local server; a server's URLs
 * are that host, the server's name and the given path.
 */
public class AccountStore {

    /** System property that holds the back end's host, e.g. "http://127.0.0.1:8080". */
    public static final String HOST_PROPERTY = "norveza.server";
    /** The production host, used when the property is not set. */
    public static final String DEFAULT_HOST = "http://api.reader.example";

    public static final int ENV_RELEASE = 0;

    private static AccountStore sInstance;

    private int mEnvType = ENV_RELEASE;
    /** The environment that "restore configuration" goes back to: the release one. */
    private int mRestoreVersion = ENV_RELEASE;
    private boolean mUaeWebUrlEnabled;

    public static synchronized AccountStore getInstance() {
        if (sInstance == null) {
            sInstance = new AccountStore();
        }
        return sInstance;
    }

    /** Drops the cached store, so that the next call reads the settings again. */
    public static synchronized void clearCache() {
        sInstance = null;
    }

    public static String getHost() {
        String host = System.getProperty(HOST_PROPERTY);
        if (host == null || host.trim().length() == 0) {
            host = DEFAULT_HOST;
        }
        host = host.trim();
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return host;
    }

    /** The root URL of the named server. */
    public String[] getServerAddresses(String server) {
        return new String[]{getHost() + "/" + server};
    }

    public String[] getStringArray(String server) {
        return getServerAddresses(server);
    }

    public String[] getStringArray(String server, String path) {
        return getUrls(server, path);
    }

    /** The URLs of the path on the named server; a path that is already a full URL stays. */
    public String[] getUrls(String server, String path) {
        if (path != null && (path.startsWith("http://") || path.startsWith("https://"))) {
            return new String[]{path};
        }
        String[] roots = getServerAddresses(server);
        String[] urls = new String[roots.length];
        for (int i = 0; i < roots.length; i++) {
            urls[i] = join(roots[i], path);
        }
        return urls;
    }

    public String[] getServerUrls(String server, String path) {
        return getUrls(server, path);
    }

    public String[] buildUrls(String server, String path) {
        return getUrls(server, path);
    }

    public String[] resolveUrls(String server, String path) {
        return getUrls(server, path);
    }

    public String[] getKeys(String server, String path) {
        return getUrls(server, path);
    }

    public String[] getMirrorHosts(String server, String path) {
        return getUrls(server, path);
    }

    public String buildUrl(String server, String path) {
        return getUrls(server, path)[0];
    }

    public String getUrl(String server, String path) {
        return buildUrl(server, path);
    }

    /** A named endpoint (e.g. "codeChange") on the host. */
    public String getUrl(String name) {
        return join(getHost(), name);
    }

    public String getValue(String name) {
        return getUrl(name);
    }

    public List<String> getSchemeList() {
        List<String> schemes = new ArrayList<String>();
        schemes.add(getHost().startsWith("https") ? "https" : "http");
        return schemes;
    }

    public int getEnvType() {
        return mEnvType;
    }

    public void setEnvType(int envType) {
        mEnvType = envType;
    }

    public int getRestoreVersion() {
        return mRestoreVersion;
    }

    public boolean isUaeWebUrlEnabled() {
        return mUaeWebUrlEnabled;
    }

    public void setUaeWebUrlEnabled(boolean enabled) {
        mUaeWebUrlEnabled = enabled;
    }

    private static String join(String root, String path) {
        if (path == null || path.length() == 0) {
            return root;
        }
        return path.startsWith("/") ? root + path : root + "/" + path;
    }
}
