package com.norveza.base.archive;

import java.util.List;

/**
 * Reads one archive format.
 */
public interface Archiver {

    boolean isEncrypted(String archivePath);

    /**
     * The entries directly below subPath ("dir/", or null or "" for the root); folders that the
     * archive only names through their files are listed too.
     */
    List<ArchiveEntry> listEntries(String archivePath, String subPath);

    /** Extracts one entry to targetDir/entryPath; false when it can't. */
    boolean extract(String archivePath, String targetDir, String entryPath, String password);
}
