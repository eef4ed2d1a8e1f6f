/*
 * Keeps one JSON file per user, book and chapter under the chapter cache directory: savePicInfos
 * writes it and isChapterDownloaded reads it back through read. getChapterInfo asks the comic
 * chapter-info request for a single chapter and turns relative picture URLs into absolute ones
 * using the response's prefix. Gson writes and reads the StoredChapter holder as UTF-8. Read and
 * write failures are logged, and a missing or unreadable file counts as not downloaded.
 */
package com.norveza.y4.comics;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveza.android.utils.ImageUtils;
import com.norveza.base.common.AppPaths;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.y4.comics.beans.ChapterPics;
import com.norveza.y4.comics.beans.ComicsData;
import com.norveza.y4.comics.beans.ComicsPicInfo;
import com.norveza.y4.comics.download.ComicsInfoRequest;
import com.norveza.y4.model.domain.Y4ChapterInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Collections;
import java.util.List;

/**
 * A comic chapter's pictures: fetched from the back end, kept on the device (the picture list, its
 * key and whether it is the whole chapter) and prefetched into the image caches.
 */
public class ComicsHelper {

    private static final String TAG = "ComicsHelper";

    /** What is stored of a chapter. */
    private static class StoredChapter {
        /**
         * Gson maps these field names straight to JSON keys, so renaming a field stops files
         * already on the device from filling it.
         */
        List<ComicsPicInfo> pics;
        String key;
        boolean complete;
    }

    /**
     * The path is CHAPTER_CACHE_DIR + "comics/" + userId/bookId/chapterId.json, so user u1, book
     * b7 and chapter c3 give comics/u1/b7/c3.json. Unlike the public methods, this one takes
     * userId before bookId.
     */
    static File getChapterFile(String userId, String bookId, String chapterId) {
        return new File(AppPaths.CHAPTER_CACHE_DIR + "comics/" + userId + "/" + bookId + "/" + chapterId + ".json");
    }

    /** Whether all pictures of the chapter are stored. */
    public static boolean isChapterDownloaded(String bookId, String userId, String chapterId) {
        // read returns null for a missing or unparsable file, so such a chapter reports false
        // instead of throwing.
        StoredChapter stored = read(getChapterFile(userId, bookId, chapterId));
        return stored != null && stored.complete;
    }

    /** Fetches the chapter's picture list; the chapter info holds none when the request fails. */
    public static Y4ChapterInfo getChapterInfo(Context context, String bookId, String chapterId) {
        Y4ChapterInfo info = new Y4ChapterInfo();
        info.setCid(chapterId);
        // A single chapter is requested with picQuality "2" and type "1". A null result is handled
        // on the next line.
        ComicsData data = new ComicsInfoRequest(bookId, Collections.singletonList(chapterId), "2", "1").execute().getResult();
        // The picInfo map is keyed by chapter id, so a chapter absent from the reply leaves the
        // info with no pictures.
        ChapterPics pics = data != null ? data.getPicInfo().get(chapterId) : null;
        if (pics != null && pics.getPics() != null) {
            String prefix = data.getPicUrlPrefix();
            for (ComicsPicInfo pic : pics.getPics()) {
                // URLs already starting with "http" (which covers https) are kept as they are. For
                // example, prefix "P/" and "a/1.jpg" give "P/a/1.jpg".
                if (prefix != null && pic.getPicUrl() != null && !pic.getPicUrl().startsWith("http")) {
                    pic.setPicUrl(prefix + pic.getPicUrl());
                }
            }
            // The picture objects were changed in place, so the list set here holds the rewritten
            // URLs.
            info.setPicInfos(pics.getPics());
        }
        return info;
    }

    /**
     * Overwrites the chapter's file, named by chapterInfo's cid, with the pictures, the key and
     * the completeness flag. An IOException is only logged.
     */
    public static void savePicInfos(String userId, String bookId, Y4ChapterInfo chapterInfo, List<ComicsPicInfo> pics,
                                    String key, boolean isComplete) {
        StoredChapter stored = new StoredChapter();
        stored.pics = pics;
        stored.key = key;
        stored.complete = isComplete;
        File file = getChapterFile(userId, bookId, chapterInfo.getCid());
        // FileOutputStream does not create missing directories, so they are made first. If mkdirs
        // fails, the failure shows up as the IOException below.
        file.getParentFile().mkdirs();
        Writer out = null;
        try {
            out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            new Gson().toJson(stored, out);
        } catch (IOException e) {
            LogUtils.error(TAG, e);
        } finally {
            // Closing flushes the OutputStreamWriter's buffer. Without it the JSON may never fully
            // reach the file.
            close(out);
        }
    }

    /** Loads the pictures into the image caches in the background. */
    public static void cachePics(List<ComicsPicInfo> pics, String bookId, String userId, String chapterId, String key) {
        // Each URL goes to ImageUtils.loadImage with a null listener, so nothing here learns
        // whether a load succeeded.
        for (ComicsPicInfo pic : pics) {
            ImageUtils.loadImage(pic.getPicUrl(), null);
        }
    }

    /**
     * Returns null for a missing file and for any exception while reading or parsing, because the
     * catch covers all of Exception, including Gson's unchecked parse errors.
     */
    private static StoredChapter read(File file) {
        if (!file.exists()) {
            return null;
        }
        Reader in = null;
        try {
            in = new InputStreamReader(new FileInputStream(file), "UTF-8");
            return new Gson().fromJson(in, new TypeToken<StoredChapter>() { }.getType());
        } catch (Exception e) {
            LogUtils.error(TAG, e);
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Accepts null and swallows a close failure, so that failure never replaces the caller's
     * result or exception.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
