package com.norveza.common.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Lists the book files of the SD card for the old file browser: the folders and books of one
 * folder (mode 0), or every book of one type, or of all types (scan modes), below the root.
 * Each file is a map with "path", "name" and "isDir".
 */
public class FileScanner {

    private static final int MODE_BROWSE = 0;
    private static final int MODE_TXT = 1;
    private static final int MODE_UMD = 2;
    private static final int MODE_EPUB = 3;
    private static final String[] BOOK_SUFFIXES = {".txt", ".umd", ".epub"};

    private static volatile boolean stopped;

    /** Lets the next scan run. */
    public static void reset() {
        stopped = false;
    }

    /** Ends a running scan early. */
    public static void stop() {
        stopped = true;
    }

    /**
     * Fills out (cleared first). filter, when given, is one more suffix that a file must have.
     */
    public static void scan(String rootPath, String currentPath, String filter, int mode,
                            List<Map<String, Object>> out, Object caller) {
        out.clear();
        if (mode == MODE_BROWSE) {
            File[] children = new File(currentPath).listFiles();
            if (children == null) {
                return;
            }
            List<Map<String, Object>> files = new ArrayList<Map<String, Object>>();
            for (File child : children) {
                if (child.isHidden()) {
                    continue;
                }
                if (child.isDirectory()) {
                    out.add(toMap(child));
                } else if (matches(child.getName(), mode, filter)) {
                    files.add(toMap(child));
                }
            }
            out.addAll(files);
        } else {
            scanTree(new File(rootPath), mode, filter, out);
        }
    }

    private static void scanTree(File dir, int mode, String filter, List<Map<String, Object>> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (stopped) {
                return;
            }
            if (child.isHidden()) {
                continue;
            }
            if (child.isDirectory()) {
                scanTree(child, mode, filter, out);
            } else if (matches(child.getName(), mode, filter)) {
                out.add(toMap(child));
            }
        }
    }

    private static boolean matches(String name, int mode, String filter) {
        String lower = name.toLowerCase(Locale.US);
        if (filter != null && !lower.endsWith(filter.toLowerCase(Locale.US))) {
            return false;
        }
        if (mode == MODE_TXT || mode == MODE_UMD || mode == MODE_EPUB) {
            return lower.endsWith(BOOK_SUFFIXES[mode - 1]);
        }
        for (String suffix : BOOK_SUFFIXES) {
            if (lower.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, Object> toMap(File file) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("path", file.getPath());
        map.put("name", file.getName());
        map.put("isDir", file.isDirectory());
        return map;
    }
}
