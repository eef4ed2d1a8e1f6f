package com.norveza.localimport.model;

import com.norveza.android.utils.localfile.LocalFileConstant.FileType;

import java.io.Serializable;

/**
 * A file, folder or archive entry shown by the local import. A book (txt, epub, umd) shows a file
 * state: selectable, or already imported.
 */
public class FileModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fileName;
    private String fileAbsPath;
    private String entryPath;
    private FileType fileType;
    private long fileSize;
    private long lastModified;
    private boolean selected;
    private boolean imported;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileAbsPath() {
        return fileAbsPath;
    }

    public void setFileAbsPath(String fileAbsPath) {
        this.fileAbsPath = fileAbsPath;
    }

    /** The path inside an archive, for entries of one. */
    public String getEntryPath() {
        return entryPath;
    }

    public void setEntryPath(String entryPath) {
        this.entryPath = entryPath;
    }

    public FileType getFileType() {
        return fileType;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isImport() {
        return imported;
    }

    public void setImport(boolean imported) {
        this.imported = imported;
    }

    /** True for a book, which can be imported or opened. */
    public boolean isShowFileState() {
        return fileType == FileType.TXT || fileType == FileType.EPUB || fileType == FileType.UMD;
    }
}
