package com.norveza.y4.comics;

import com.norveza.android.utils.FileUtils;
import com.norveza.base.common.AppPaths;

import java.io.File;

/**
 * Drops the comic pictures kept in an older version's form; they are downloaded again when read.
 */
public class ComicsUpgrader {

    public static void upgrade() {
        FileUtils.deleteFile(new File(AppPaths.chapterImageDir));
    }
}
