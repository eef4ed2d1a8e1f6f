/*
 * Reads zip archives with java.util.zip, following the same rules as the rar reader. Each call
 * opens the ZipFile from its path and closes it in a finally block. Entry names are already
 * "/"-separated. Read errors become false or an empty list. Encryption is only detected here, and
 * extract turns down any password.
 */
package com.norveza.base.archive;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Zip archives, through java.util.zip.
 */
public class ZipArchiver implements Archiver {

    @Override
    public boolean isEncrypted(String archivePath) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(archivePath);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (!entry.isDirectory()) {
                    // Opening each file's stream lets a ZipException end the scan; only one whose
                    // message mentions "encrypted" counts as encryption below.
                    zip.getInputStream(entry).close();
                }
            }
            return false;
        } catch (ZipException e) {
            // String.valueOf turns a null message into "null", so an exception without a message
            // counts as not encrypted.
            return String.valueOf(e.getMessage()).contains("encrypted");
        } catch (IOException e) {
            return false;
        } finally {
            close(zip);
        }
    }

    @Override
    public List<ArchiveEntry> listEntries(String archivePath, String subPath) {
        String prefix = subPath == null ? "" : subPath;
        Map<String, ArchiveEntry> found = new LinkedHashMap<String, ArchiveEntry>();
        ZipFile zip = null;
        try {
            zip = new ZipFile(archivePath);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                // Skips names outside subPath and the subPath folder's own entry, such as "a/"
                // when listing "a/".
                if (!name.startsWith(prefix) || name.length() == prefix.length()) {
                    continue;
                }
                // With prefix "a/", "a/b/c.txt" becomes the folder "a/b/" with size 0 and the time
                // of the first such entry. "a/d.txt" becomes a file with ZipEntry's size, which is
                // -1 when the archive doesn't record it.
                int slash = name.indexOf('/', prefix.length());
                if (slash >= 0) {
                    String dir = name.substring(0, slash + 1);
                    if (!found.containsKey(dir)) {
                        found.put(dir, new ArchiveEntry(dir, true, 0, entry.getTime()));
                    }
                } else {
                    found.put(name, new ArchiveEntry(name, false, entry.getSize(), entry.getTime()));
                }
            }
        } catch (IOException e) {
            // An unreadable archive lists nothing.
        } finally {
            close(zip);
        }
        return new ArrayList<ArchiveEntry>(found.values());
    }

    @Override
    public boolean extract(String archivePath, String targetDir, String entryPath, String password) {
        // Any non-null password ends the call, even an empty one, since entries are only read
        // unencrypted here.
        if (password != null) {
            return false;
        }
        ZipFile zip = null;
        try {
            zip = new ZipFile(archivePath);
            // Looked up by exact name, so entryPath must match the stored path.
            ZipEntry entry = zip.getEntry(entryPath);
            if (entry == null || entry.isDirectory()) {
                return false;
            }
            File out = new File(targetDir, entryPath);
            // Refuses an entry whose path resolves outside targetDir, such as one starting with
            // "../".
            if (!out.getCanonicalPath().startsWith(new File(targetDir).getCanonicalPath() + File.separator)) {
                return false;
            }
            out.getParentFile().mkdirs();
            InputStream in = zip.getInputStream(entry);
            OutputStream os = new FileOutputStream(out);
            try {
                byte[] buffer = new byte[8192];
                int n;
                // Copies in 8 KB chunks until read signals the end with -1.
                while ((n = in.read(buffer)) > 0) {
                    os.write(buffer, 0, n);
                }
            } finally {
                in.close();
                os.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(zip);
        }
    }

    private static void close(ZipFile zip) {
        if (zip != null) {
            try {
                zip.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
