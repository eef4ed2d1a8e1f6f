/*
 * Stores report records in a cache file as comma-terminated JSON texts and reads them back as one
 * JSON array string. writeAll and appendRecord append in UTF-8 and return a boolean, so a caller
 * can keep records in memory when a write fails. readAsJsonArray drops the final comma and adds
 * the brackets.
 */
package com.norveza.recharge.report;

import android.util.Log;

import com.norveza.android.utils.CommonUtils;
import com.norveza.base.statistics.log.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;

public class ReportFileUtils {

    /**
     * 7 KB (7168 bytes): once the file reaches this size, ReportCache uploads at once, even inside
     * the resend interval.
     */
    public static final long MAX_CACHE_FILE_SIZE = 7 * 1024L;
    private static final String TAG = CommonUtils.getLogTag("ReportUtils");

    /**
     * persist records to disk
     *
     * @return true on success
     */
    public static boolean writeAll(File file, List<ReportRecord> records) {

        boolean result = false;
        FileOutputStream out = null;
        if (file == null) {
            return false;
        }
        try {
            // If the file neither exists nor can be created, nothing is written and false is
            // returned.
            if (file.exists() || file.createNewFile()) {
                // The file is opened in append mode, so existing records are kept. Each record is
                // followed by a comma; for example, two records give {..},{..}, in the file.
                out = new FileOutputStream(file, true);
                Iterator<ReportRecord> iterator = records.iterator();
                while (iterator.hasNext()) {
                    ReportRecord r = iterator.next();
                    out.write(r.toString().getBytes("UTF-8"));
                    out.write(",".getBytes("UTF-8"));
                }
                // result becomes true only after every record has been written; an IOException
                // partway through leaves it false.
                result = true;
            }
        } catch (IOException e) {
            LogUtils.e(TAG, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(CommonUtils.getLogTag(TAG), e.getMessage());
                }
            }
        }

        return result;
    }

    /**
     * persist a record to disk
     *
     * @return true on success
     */
    public static boolean appendRecord(File file, ReportRecord record) {

        boolean result = false;
        FileOutputStream out = null;
        if (file == null || record == null) {
            return false;
        }

        try {
            if (file.exists() || file.createNewFile()) {
                out = new FileOutputStream(file, true);

                out.write(record.toString().getBytes("UTF-8"));
                out.write(",".getBytes("UTF-8"));

                result = true;
            }
        } catch (IOException e) {
            LogUtils.e(TAG, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(CommonUtils.getLogTag(TAG), e.getMessage());
                }
            }
        }

        return result;
    }

    /**
     * read data to json array
     *
     * @return string represents json array
     */
    public static String readAsJsonArray(File file) throws IOException {
        // A missing file throws FileNotFoundException here, which ReportCache turns into an abort.
        InputStreamReader reader = new InputStreamReader(
                new FileInputStream(file), Charset.forName("UTF-8"));
        BufferedReader bufferedReader = new BufferedReader(reader);
        StringBuilder builder = new StringBuilder();
        String readString = "";
        try {
            while (null != readString) {
                readString = bufferedReader.readLine();
                if (null == readString) {
                    break;
                } else {
                    // Lines are trimmed and joined without separators, so line breaks in the file
                    // are dropped.
                    builder.append(readString.trim());
                }
            }
        } finally {
            bufferedReader.close();
        }
        String str = builder.toString();
        StringBuilder stringBuilder = new StringBuilder(str);
        // Example: {"a":"1"},{"b":"2"}, becomes [{"a":"1"},{"b":"2"}], and an empty file yields
        // [].
        if (str.length() > 0) {
            stringBuilder.deleteCharAt(str.length() - 1);//去除末尾多余的,
        }
        stringBuilder.insert(0, "[");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }
}
