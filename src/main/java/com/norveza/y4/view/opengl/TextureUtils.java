package com.norveza.y4.view.opengl;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import com.norveza.android.app.AppContext;
import com.norveza.android.launch.AppContextHolder;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.y4.common.config.ReadConfigManager;

import java.util.HashMap;

/**
 * Util class for OpenGL API
 */
public class TextureUtils {

    private static final String TAG = "Y4GLUtils";

    /**
     * The first uploads are timed and averaged over this count.
     */
    private static final int SAMPLE_SIZE = 20;

    private static long duration = 0;

    /**
     * Counts down. Reaching 0 triggers one report, and timing stays off until resetStats.
     */
    private static int sampleCount = SAMPLE_SIZE;

    private static long slowThreshold = 200;

    public static void setSlowThreshold(long slowThreshold) {
        TextureUtils.slowThreshold = slowThreshold;
    }

    public static void resetStats() {
        // Keep this equal to SAMPLE_SIZE, because the average divides by SAMPLE_SIZE.
        sampleCount = 20;
        duration = 0;
    }

    /**
     * Load the bitmap into the bound texture.
     *
     * @param target Texture target, typically GLES20.GL_TEXTURE_2D.
     * @param level Mip level to affect, typically 0.
     * @param border Border size, typically 0.
     */
    public static void texImage2D(int target, int level, Bitmap bitmap, int border) {
        // Null or recycled bitmaps are skipped without upload.
        if(bitmap != null && !bitmap.isRecycled()) GLUtils.texImage2D(target, level, bitmap, border);
    }

    /**
     * Load the bitmap into the bound texture.
     *
     * @param target Texture target, typically GLES20.GL_TEXTURE_2D.
     * @param level Mip level to affect, typically 0.
     * @param xoffset Offset in x direction within target.
     * @param yoffset Offset in y direction within target.
     */
    public static void texSubImage2D(int target, int level, int xoffset, int yoffset, Bitmap bitmap) {
        if(bitmap != null && !bitmap.isRecycled()) GLUtils.texSubImage2D(target, level, xoffset, yoffset, bitmap);
    }

    /** 上传纹理并记录上传时间 */
    public static void uploadTexture(int target, int level, Bitmap bitmap, int border) {
        // Skipped uploads still use up a sample. Times are wall-clock milliseconds.
        if (sampleCount > 0) {
            --sampleCount;
            long start = System.currentTimeMillis();

            texImage2D(target, level, bitmap, border);

            duration += System.currentTimeMillis() - start;

            if (sampleCount == 0) reportTextureTime();

        } else {
            texImage2D(target, level, bitmap, border);
        }

    }

    /** 平均上传时间超过阈值时修改翻页模式标记，并上报平均时间 */
    private static void reportTextureTime() {

        // The statics are read when the posted task runs, not when it is posted.
        AppContextHolder.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Example: 5000 ms over 20 samples averages 250, which exceeds the default 200.
                float at = duration / (float) SAMPLE_SIZE;

                if (at > slowThreshold) {

                    ReadConfigManager.getInstance(AppContext.getAppContext())
                            .setPageturningModeFlag(4368);
                }

                HashMap<String, String> param = new HashMap<>();
                param.put("r_gl_atime", String.valueOf(at));
                StatisticsAgent.onEvent("ReadActivity", "r_gl_param", param);
                param.clear();
            }
        });

    }
}
