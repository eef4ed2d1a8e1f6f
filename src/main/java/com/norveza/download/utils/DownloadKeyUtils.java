package com.norveza.download.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.aliwx.android.downloads.api.DownloadManager;
import com.aliwx.android.downloads.api.DownloadQuery;
import com.norveza.android.app.AppContext;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Download keys and the plain file work of downloads: a key joins a book id and a part ("free",
 * a batch key or a chapter range) with an underscore.
 */
public final class DownloadKeyUtils {

    private static final int TIMEOUT_MS = 15000;

    private DownloadKeyUtils() {
    }

    public static String buildKey(String bookId, String part) {
        return bookId + "_" + part;
    }

    public static String buildDownloadKey(String bookId, String part) {
        return buildKey(bookId, part);
    }

    public static String getDownloadKey(String bookId, String part) {
        return buildKey(bookId, part);
    }

    /** The suffix of a downloaded plain-text book file. */
    /** Pauses the one download that the query id names. */
    public static void pauseDownload(String queryId) {
        if (!TextUtils.isEmpty(queryId)) {
            DownloadManager.getInstance(AppContext.getContext()).pause(DownloadQuery.fromQueryId(queryId));
        }
    }

    public static String getFileSuffix() {
        return ".txt";
    }

    /** Runs the download step when the device is online. */
    public static void checkAndRun(Context context, Runnable runnable) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            runnable.run();
        }
    }

    /**
     * Opens a GET connection to the URL with the given headers, trying up to the given number of
     * times; null when every try fails.
     */
    public static HttpURLConnection getConnection(String url, Map<String, String> headers,
                                                  int downloadType, int tries) {
        for (int i = 0; i < Math.max(1, tries); i++) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                connection.connect();
                return connection;
            } catch (IOException e) {
                // try again
            }
        }
        return null;
    }

    /** Whether the external storage, where the downloads are saved (AppPaths), has room for that many bytes. */
    public static boolean hasEnoughSpace(long length) {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        return stat.getAvailableBytes() > length;
    }

    /**
     * Unpacks a zip file into the folder, then deletes the zip when asked. The last argument is
     * the buffer size, 0 for the default.
     */
    public static boolean unzip(String zipPath, String destDir, boolean deleteZip, int bufferSize) {
        byte[] buffer = new byte[bufferSize > 0 ? bufferSize : 8192];
        File dest = new File(destDir);
        ZipInputStream in = null;
        try {
            in = new ZipInputStream(new BufferedInputStream(new java.io.FileInputStream(zipPath)));
            ZipEntry entry;
            String destPath = dest.getCanonicalPath() + File.separator;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(dest, entry.getName());
                if (!out.getCanonicalPath().startsWith(destPath)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                try {
                    copy(in, os, buffer);
                } finally {
                    os.close();
                }
            }
        } catch (IOException e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // closed
                }
            }
        }
        if (deleteZip) {
            new File(zipPath).delete();
        }
        return true;
    }

    private static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
