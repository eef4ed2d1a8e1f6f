/*
 * Reads rar archives with junrar. Each method opens the archive anew from its path, walks its file
 * headers and closes it in a finally block, so no archive stays open between calls. pathOf turns
 * header names into "/"-separated paths before they are compared with the caller's subPath or
 * entryPath. Read errors never escape: they become false or an empty list.
 */
package com.norveza.base.archive;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Rar archives, through junrar.
 */
public class RarArchiver implements Archiver {

    @Override
    public boolean isEncrypted(String archivePath) {
        Archive archive = null;
        try {
            archive = new Archive(new File(archivePath));
            // Either the archive's own header or any single file header being encrypted counts; an
            // archive that can't be read counts as not encrypted.
            if (archive.isEncrypted()) {
                return true;
            }
            for (FileHeader header : archive.getFileHeaders()) {
                if (header.isEncrypted()) {
                    return true;
                }
            }
            return false;
        } catch (RarException | IOException e) {
            return false;
        } finally {
            close(archive);
        }
    }

    @Override
    public List<ArchiveEntry> listEntries(String archivePath, String subPath) {
        String prefix = subPath == null ? "" : subPath;
        // Keyed by path in archive order, so a folder implied by many files appears once, at the
        // place of its first file.
        Map<String, ArchiveEntry> found = new LinkedHashMap<String, ArchiveEntry>();
        Archive archive = null;
        try {
            archive = new Archive(new File(archivePath));
            for (FileHeader header : archive.getFileHeaders()) {
                String name = pathOf(header);
                // Skips paths outside subPath, and the subPath folder itself.
                if (!name.startsWith(prefix) || name.length() == prefix.length()) {
                    continue;
                }
                long time = header.getMTime() == null ? 0 : header.getMTime().getTime();
                // A "/" after the prefix means the entry lies deeper. With prefix "a/",
                // "a/b/c.txt" yields the folder "a/b/" with size 0 and that first file's time.
                // "a/d.txt" is listed as a file with its unpacked size.
                int slash = name.indexOf('/', prefix.length());
                if (slash >= 0) {
                    String dir = name.substring(0, slash + 1);
                    if (!found.containsKey(dir)) {
                        found.put(dir, new ArchiveEntry(dir, true, 0, time));
                    }
                } else {
                    found.put(name, new ArchiveEntry(name, false, header.getFullUnpackSize(), time));
                }
            }
        } catch (RarException | IOException e) {
            // An unreadable archive lists nothing.
        } finally {
            close(archive);
        }
        return new ArrayList<ArchiveEntry>(found.values());
    }

    @Override
    public boolean extract(String archivePath, String targetDir, String entryPath, String password) {
        Archive archive = null;
        try {
            archive = new Archive(new File(archivePath), password);
            for (FileHeader header : archive.getFileHeaders()) {
                // Folder headers are passed over, so naming a folder ends with false.
                if (header.isDirectory() || !pathOf(header).equals(entryPath)) {
                    continue;
                }
                File out = new File(targetDir, entryPath);
                String base = new File(targetDir).getCanonicalPath() + File.separator;
                // The target must resolve inside targetDir; an entryPath such as "../x" points
                // outside it and is refused.
                if (!out.getCanonicalPath().startsWith(base)) {
                    return false;
                }
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                try {
                    archive.extractFile(header, os);
                } finally {
                    os.close();
                }
                return true;
            }
            return false;
        } catch (RarException | IOException e) {
            return false;
        } finally {
            close(archive);
        }
    }

    /** The entry's path with "/" between folders (rar keeps "\"); folders end with "/". */
    private static String pathOf(FileHeader header) {
        // For example, a folder header "a\b" becomes "a/b/".
        String name = header.getFileName().replace('\\', '/');
        return header.isDirectory() && !name.endsWith("/") ? name + "/" : name;
    }

    private static void close(Archive archive) {
        if (archive != null) {
            try {
                archive.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
