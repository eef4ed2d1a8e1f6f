package com.norveza.android.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * File helpers: read, write, copy, create and delete.
 */
public class FileUtils {

    private static final int BUFFER_SIZE = 8192;

    private static final String CHARSET = "UTF-8";

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        out.flush();
    }

    /** Creates the directory with its parents and returns it. */
    public static File createDirs(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** Returns the file at the path, its parent directories created. */
    public static File getFile(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return file;
    }

    /** Deletes a file, or a directory with all it holds. */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    public static boolean delete(File file) {
        return deleteFile(file);
    }

    public static byte[] toByteArray(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copyStream(in, out);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** Replaces the file's content with the text; false when it cannot be written. */
    public static boolean saveToFile(File file, String content) {
        return writeToFile(file, content, false, false);
    }

    /** Writes the text, appended or replacing, with a line end after it when newLine is set. */
    public static boolean writeToFile(File file, String content, boolean append, boolean newLine) {
        getFile(file.getAbsolutePath());
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file, append), CHARSET);
            writer.write(content);
            if (newLine) {
                writer.write("\n");
            }
            writer.close();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            CommonUtils.closeSafely(writer);
        }
    }
}
