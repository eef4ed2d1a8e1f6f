/*
 * Static helpers for writer cover images. They find a cover file in the cache or a preset folder,
 * and turn file or bitmap bytes into a String through EncodeUtils. They also shrink a bitmap
 * toward 500 KB and treat "0" as an empty value. getCoverFile builds on getCacheFile and
 * getBackupFile, and loadCoverText builds on getCoverFile.
 */
package com.norveza.writer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.norveza.android.utils.BitmapLoader;
import com.norveza.android.utils.CacheDirUtils;
import com.norveza.android.utils.FileUtils;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.security.EncodeUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 描述：工具类
 */

public class WriterUtils {
    private static final String TAG = "WriterUtils";

    /**
     * Returns "" when the file is null, when its bytes are null, or when any exception is thrown;
     * exceptions are logged and not rethrown.
     */
    public static String loadCoverText(String coverName) {
        String str = "";
        try {
            File image = getCoverFile(coverName);
            if (image != null) {
                byte[] body = FileUtils.toByteArray(image
                        .getAbsolutePath());
                if (body != null) {
                    str = EncodeUtils.encodeToString(body, 0, "UTF-8");
                }
            }
        } catch (Exception e) {
            LogUtils.error(TAG, e.getMessage());
        }
        return str;
    }

    /**
     * 对bitmap进行压缩
     */
    public static Bitmap compressBitmap(Bitmap mBitmap) {
        Bitmap bitmap = null;
        int options = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // mBitmap must be non-null. If this PNG is already under the limit the loop is skipped,
        // and the result is a lossless copy decoded from that PNG.
        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);  //质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        // The test uses integer division by 1024, so the loop runs only from 513024 bytes (501 KB)
        // up. Each pass writes JPEG at options and then lowers it by 5, trying 100, 95 and so on
        // down to 50, at most eleven passes. After the pass at 50, options is 45 and the loop
        // stops even if the data is still over 500 KB.
        while (baos.toByteArray().length / 1024 > 500) { //循环判断如果压缩后图片是否大于500kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            //第一个参数 ：图片格式 ，第二个参数： 图片质量，100为最高，0为最差  ，第三个参数：保存压缩后的数据的流
            mBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 5;//每次都减少5
            if (options < 50) {
                break;
            }
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中

        // Decodes whichever bytes were written last into a new Bitmap; compress does not change
        // mBitmap itself.
        bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片

        return bitmap;
    }

    public static String encodeBitmap(Bitmap bitmap) {
        String str = "";
        // A null bitmap, or null bytes from BitmapLoader, yields "".
        if (bitmap != null) {
            byte[] body = BitmapLoader.bitmapToBytes(bitmap);

            if (body != null) {
                str = EncodeUtils.encodeToString(body, 0, "UTF-8");
            }

        }

        return str;
    }

    public static File getCoverFile(String coverName) {
        // Looks for coverName plus .jpg in the cache folder first and falls back to the preset
        // folder only when that file is missing; the fallback is returned without checking that it
        // exists.
        File file = getCacheFile("cover", coverName + ".jpg");
        if (!file.exists()) {
            file = getBackupFile("cover", coverName + ".jpg");
        }
        return file;
    }

    public static File getBackupFile(String name, String cacheFileName) {
        // The path is the cache dir, a separator, presetWriterDir, name, a separator and the file
        // name; presetWriterDir is joined straight to name with no separator added, and
        // getCacheFile builds its path the same way with writerDir.
        File file = FileUtils.getFile(CacheDirUtils.getCacheDirPath(NorvezaApplication
                .getContext()) + File.separator + WriterConstants.presetWriterDir
                + name + File.separator + cacheFileName);
        return file;
    }

    public static File getCacheFile(String type, String cacheFileName) {
        File file = FileUtils.getFile(CacheDirUtils.getCacheDirPath(NorvezaApplication
                .getContext()) + File.separator + WriterConstants.writerDir
                + type + File.separator + cacheFileName);
        return file;
    }

    public static boolean isEmpty(String str) {
        // True for null, for "" and for exactly "0"; strings such as "00" or " 0" count as
        // non-empty.
        if (TextUtils.isEmpty(str)) {
            return true;
        }else if ("0".equals(str)) {
            return true;
        }
        return false;
    }
}
