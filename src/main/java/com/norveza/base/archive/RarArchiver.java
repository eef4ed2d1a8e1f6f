package com.norveza.base.archive;

import java.util.ArrayList;
import java.util.List;

/**
 * Rar archives. No RAR library is on the class path (none is in the offline build), so a rar
 * archive lists no entries and extracts nothing; the import screen then shows it as empty.
 */
public class RarArchiver implements Archiver {

    @Override
    public boolean isEncrypted(String archivePath) {
        return false;
    }

    @Override
    public List<ArchiveEntry> listEntries(String archivePath, String subPath) {
        return new ArrayList<ArchiveEntry>();
    }

    @Override
    public boolean extract(String archivePath, String targetDir, String entryPath, String password) {
        return false;
    }
}
