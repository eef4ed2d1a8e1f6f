/*
 * Filled by LocalFileUtils.buildScanResult with the models of an archive's entries of shown types,
 * and a flag for whether any of them is a folder.
 */
package com.norveza.localimport.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries that one listing found.
 */
public class ScanResult {

    private final List<FileModel> fileList = new ArrayList<FileModel>();
    private boolean directory;

    public List<FileModel> getFileList() {
        return fileList;
    }

    public boolean hasDirectory() {
        return directory;
    }

    public void setHasDirectory(boolean directory) {
        this.directory = directory;
    }
}
