package com.norveza.base.archive;

/**
 * One entry of an archive: its path inside the archive ("a/b.txt", folders end with "/").
 */
public class ArchiveEntry {

    private final String path;
    private final boolean directory;
    private final long size;
    private final long time;

    public ArchiveEntry(String path, boolean directory, long size, long time) {
        this.path = path;
        this.directory = directory;
        this.size = size;
        this.time = time;
    }

    public String getPath() {
        return path;
    }

    /** The last path segment, without a folder's trailing "/". */
    public String getName() {
        String p = directory ? path.substring(0, path.length() - 1) : path;
        return p.substring(p.lastIndexOf('/') + 1);
    }

    public boolean isDirectory() {
        return directory;
    }

    public long getSize() {
        return size;
    }

    public long getTime() {
        return time;
    }
}
