package com.norveza.localimport.model;

import com.norveza.activity.bookshelf.manager.BookshelfManager;
import com.norveza.android.utils.localfile.LocalFileConstant.FileType;
import com.norveza.base.archive.ArchiveEntry;
import com.norveza.base.archive.Archiver;
import com.norveza.base.common.AppPaths;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * File helpers of the local import.
 */
public class LocalFileUtils {

    /** Archives are extracted below this folder, one folder each. */
    public static final String EXTRACT_DIR = AppPaths.ROOT_DIR + "extract";

    /** The type that a file name's suffix gives. */
    public static FileType getFileType(String name) {
        String lower = name.toLowerCase(Locale.US);
        if (lower.endsWith(".txt")) {
            return FileType.TXT;
        } else if (lower.endsWith(".epub")) {
            return FileType.EPUB;
        } else if (lower.endsWith(".umd")) {
            return FileType.UMD;
        } else if (lower.endsWith(".zip")) {
            return FileType.ZIP;
        } else if (lower.endsWith(".rar")) {
            return FileType.RAR;
        }
        return FileType.OTHER;
    }

    /** The file name without its suffix: "a.zip" gives "a". */
    public static String getFolderName(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    /** The parent of an archive folder path: "a/b/" gives "a/", "a/" gives "". */
    public static String getParentPath(FileType type, String relativePath) {
        String path = relativePath.endsWith("/")
                ? relativePath.substring(0, relativePath.length() - 1) : relativePath;
        int slash = path.lastIndexOf('/');
        return slash < 0 ? "" : path.substring(0, slash + 1);
    }

    /** A model of a file on the device, or null for a type that the import doesn't show. */
    public static FileModel buildFileModel(File file) {
        FileModel model = new FileModel();
        model.setFileName(file.getName());
        model.setFileAbsPath(file.getAbsolutePath());
        model.setFileType(file.isDirectory() ? FileType.DIR : getFileType(file.getName()));
        if (model.getFileType() == FileType.OTHER) {
            return null;
        }
        model.setFileSize(file.length());
        model.setLastModified(file.lastModified());
        model.setImport(model.isShowFileState() && isOnShelf(model.getFileAbsPath()));
        return model;
    }

    public static boolean isOnShelf(String path) {
        return BookshelfManager.getInstance().getBookMarkByFilePath(path) != null;
    }

    /**
     * Models of an archive's entries; a book counts as imported when its extracted path is on the
     * shelf.
     */
    public static ScanResult buildScanResult(String archivePath, List<ArchiveEntry> entries,
                                             Archiver archiver, String targetDir) {
        ScanResult result = new ScanResult();
        for (ArchiveEntry entry : entries) {
            FileModel model = new FileModel();
            model.setFileName(entry.getName());
            model.setEntryPath(entry.getPath());
            model.setFileType(entry.isDirectory() ? FileType.DIR : getFileType(entry.getName()));
            if (model.getFileType() == FileType.OTHER) {
                continue;
            }
            model.setFileSize(entry.getSize());
            model.setLastModified(entry.getTime());
            if (entry.isDirectory()) {
                result.setHasDirectory(true);
            } else {
                model.setFileAbsPath(targetDir + "/" + entry.getPath());
                model.setImport(model.isShowFileState() && isOnShelf(model.getFileAbsPath()));
            }
            result.getFileList().add(model);
        }
        return result;
    }
}
