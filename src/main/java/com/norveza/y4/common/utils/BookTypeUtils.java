package com.norveza.y4.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.athena.android.sdk.DataObject;
import com.norveza.y4.renderer.ReaderRender;
import com.norveza.y4.common.contants.Constant;
import com.norveza.android.utils.DisplayUtils;
import com.norveza.common.utils.TimeUtils;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.model.domain.Y4CatalogInfo;
import com.norveza.y4.model.domain.Y4ChapterInfo;
import com.norveza.y4.paint.TextMetrics;

import java.io.File;

/**
 * Rules on the reader's book types and sub types, with the small screen, file and time helpers
 * the reader uses beside them.
 * <p>
 * Book types (as the reader's entry builds them): 1 and 8 books of the store, 2 books read from
 * a source URL, 3, 5, 6 local txt, umd and epub files, 7 a book of the wrong kind, 9 books found
 * by the web search (ShenMa), 10 Migu books.
 * <p>
 * Sub types: 1 novel, 2 comics, 3 published (formatted) epub, 4 audio, 5 light novel, 6 live,
 * 7 podcast, 8 picture book (shown like comics).
 */
public class BookTypeUtils {

    public static final int TYPE_ONLINE = 1;
    public static final int TYPE_SOURCE_URL = 2;
    public static final int TYPE_LOCAL_TXT = 3;
    public static final int TYPE_LOCAL_UMD = 5;
    public static final int TYPE_LOCAL_EPUB = 6;
    public static final int TYPE_ONLINE_2 = 8;
    public static final int TYPE_SHENMA = 9;
    public static final int TYPE_MIGU = 10;

    public static final int SUB_TYPE_NOVEL = 1;
    public static final int SUB_TYPE_COMICS = 2;
    public static final int SUB_TYPE_PUBLISH_EPUB = 3;
    public static final int SUB_TYPE_AUDIO = 4;
    public static final int SUB_TYPE_LIGHT_NOVEL = 5;
    public static final int SUB_TYPE_LIVE = 6;
    public static final int SUB_TYPE_PODCAST = 7;
    public static final int SUB_TYPE_PICTURE = 8;

    private static final int TRANSACTION_BOUGHT = 8888;
    private static final float BYTES_PER_MB = 1024f * 1024f;

    private BookTypeUtils() {
    }

    // ---- book types ----

    public static boolean isOnlineBook(int bookType) {
        return bookType == TYPE_ONLINE || bookType == TYPE_ONLINE_2;
    }

    public static boolean isLocalBook(int bookType) {
        return bookType == TYPE_LOCAL_TXT || bookType == TYPE_LOCAL_UMD || bookType == TYPE_LOCAL_EPUB;
    }

    public static boolean isLocalBookType(int bookType) {
        return isLocalBook(bookType);
    }

    public static boolean isLocalBook(Y4BookInfo bookInfo) {
        return bookInfo != null && isLocalBook(bookInfo.getBookType());
    }

    /** A local book that has a file behind it. */
    public static boolean isLocalFileBook(Y4BookInfo bookInfo) {
        return isLocalBook(bookInfo) && !TextUtils.isEmpty(bookInfo.getFliePath());
    }

    public static boolean isShenMaType(int bookType) {
        return bookType == TYPE_SHENMA;
    }

    /** Free books of the web search. */
    public static boolean isFreeOnlineBook(int bookType) {
        return bookType == TYPE_SHENMA;
    }

    /** Books whose chapters come from a source URL. */
    public static boolean isSourceUrlBook(int bookType) {
        return bookType == TYPE_SOURCE_URL || bookType == TYPE_SHENMA;
    }

    /** Books of a partner: source-URL books and Migu books. */
    public static boolean isCooperationBook(int bookType) {
        return bookType == TYPE_SOURCE_URL || bookType == TYPE_MIGU;
    }

    public static boolean isMiguBookType(int bookType) {
        return bookType == TYPE_MIGU;
    }

    /** Published books of a publisher (Migu). */
    public static boolean isPublishedBook(int bookType) {
        return bookType == TYPE_MIGU;
    }

    /** Web-search books can only be read in part (their try-read size). */
    public static boolean isRestrictedType(int bookType) {
        return bookType == TYPE_SHENMA;
    }

    /** Books downloaded through the book download manager. */
    public static boolean isBookDownloadType(int bookType) {
        return isOnlineBook(bookType);
    }

    /** Books downloaded through the download queue. */
    public static boolean isQueueBookType(int bookType) {
        return bookType == TYPE_SHENMA;
    }

    public static boolean isSpecialBook(Y4BookInfo bookInfo) {
        return bookInfo != null && bookInfo.getBookType() == TYPE_SHENMA;
    }

    /** Books laid out by the publisher (published epubs and comics). */
    public static boolean isSpecialFormat(Y4BookInfo bookInfo) {
        return bookInfo != null && (isPublishEpub(bookInfo.getBookSubType()) || isComics(bookInfo.getBookSubType()));
    }

    /** The ordinary book type of the reader. */
    public static int getBookType(Context context) {
        return TYPE_ONLINE;
    }

    /** A reader shown in a multi-window (split) screen. */
    public static boolean isSpecialBookType(Context context) {
        return context instanceof Activity && isMultiWindow((Activity) context);
    }

    // ---- sub types ----

    /** Comics, and picture books that are shown like comics. */
    public static boolean isComics(int subType) {
        return subType == SUB_TYPE_COMICS || subType == SUB_TYPE_PICTURE;
    }

    public static boolean isComic(int subType) {
        return subType == SUB_TYPE_COMICS;
    }

    public static boolean isComicType(int subType) {
        return subType == SUB_TYPE_COMICS;
    }

    public static boolean isComicsType(int subType) {
        return subType == SUB_TYPE_COMICS;
    }

    public static boolean isComicsSubType(int subType) {
        return subType == SUB_TYPE_COMICS;
    }

    public static boolean isCmSubType(int subType) {
        return subType == SUB_TYPE_COMICS;
    }

    public static boolean isPictureBook(int subType) {
        return subType == SUB_TYPE_PICTURE;
    }

    public static boolean isNovelSubType(int subType) {
        return subType == SUB_TYPE_NOVEL;
    }

    public static boolean isNovel(int subType) {
        return subType == SUB_TYPE_NOVEL || subType == SUB_TYPE_LIGHT_NOVEL;
    }

    public static boolean isLightNovelSubType(int subType) {
        return subType == SUB_TYPE_LIGHT_NOVEL;
    }

    public static boolean isAudioSubType(int subType) {
        return subType == SUB_TYPE_AUDIO;
    }

    public static boolean isAudioBook(int subType) {
        return subType == SUB_TYPE_AUDIO;
    }

    public static boolean isLiveSubType(int subType) {
        return subType == SUB_TYPE_LIVE;
    }

    public static boolean isLiveBook(int subType) {
        return subType == SUB_TYPE_LIVE;
    }

    public static boolean isPodcastSubType(int subType) {
        return subType == SUB_TYPE_PODCAST;
    }

    public static boolean isPublishEpub(int subType) {
        return subType == SUB_TYPE_PUBLISH_EPUB;
    }

    public static boolean isFormatSubType(int subType) {
        return subType == SUB_TYPE_PUBLISH_EPUB;
    }

    /** Published epubs are sold and downloaded as a whole. */
    public static boolean isWholeBookSubType(int subType) {
        return subType == SUB_TYPE_PUBLISH_EPUB;
    }

    /** Published epubs are encrypted and need the book's AES key. */
    public static boolean needsAesKey(int subType) {
        return subType == SUB_TYPE_PUBLISH_EPUB;
    }

    // ---- paying and downloading ----

    /** A store book that still has to be bought. */
    public static boolean isPaidBook(Y4BookInfo bookInfo) {
        return bookInfo != null && isOnlineBook(bookInfo.getBookType()) && bookInfo.isNeedBuy();
    }

    /** The whole book was bought through its direct order (transaction status 8888). */
    public static boolean isAllChaptersBought(Y4BookInfo bookInfo) {
        return bookInfo != null && bookInfo.getTransactionstatus() == TRANSACTION_BOUGHT;
    }

    /** A book on a limited-time privilege price is paid directly (Alipay, WeChat). */
    public static boolean isDirectPayBook(Y4BookInfo bookInfo) {
        return bookInfo != null && bookInfo.isPrivilege();
    }

    /** A store book paid with the user's coins. */
    public static boolean isCoinPayBook(Y4BookInfo bookInfo) {
        return bookInfo != null && !bookInfo.isPrivilege() && isOnlineBook(bookInfo.getBookType());
    }

    /** Books downloaded as a whole for free: web-search books and comics. */
    public static boolean isDownloadAllType(Y4BookInfo bookInfo) {
        return bookInfo != null && (isShenMaType(bookInfo.getBookType()) || isComics(bookInfo.getBookSubType()));
    }

    /** Store books sold as a whole (published epubs), downloaded once bought. */
    public static boolean isPaidDownloadAllType(Y4BookInfo bookInfo) {
        return bookInfo != null && isOnlineBook(bookInfo.getBookType()) && isWholeBookSubType(bookInfo.getBookSubType());
    }

    /** A web-search book without a download URL cannot be downloaded. */
    public static boolean isDownloadAllDisabled(Y4BookInfo bookInfo) {
        return bookInfo != null && isShenMaType(bookInfo.getBookType()) && TextUtils.isEmpty(bookInfo.getBookDownUrl());
    }

    /** Books without a detail page are shared with the app's download link. */
    public static boolean needDownloadUrl(Y4BookInfo bookInfo) {
        return bookInfo != null && (isSourceUrlBook(bookInfo.getBookType()) || isLocalBook(bookInfo.getBookType()));
    }

    /** The first chapter of a store book (not comics) opens on the title page. */
    public static boolean isTitlePage(Y4BookInfo bookInfo) {
        if (bookInfo == null || !isOnlineBook(bookInfo.getBookType()) || isComics(bookInfo.getBookSubType())) {
            return false;
        }
        Y4ChapterInfo chapter = bookInfo.getCurChapter();
        return chapter != null && chapter.getChapterIndex() == 0;
    }

    public static boolean shouldShowTitlePage(Y4BookInfo bookInfo) {
        return isTitlePage(bookInfo);
    }

    // ---- screen ----

    public static int getScreenWidth(Context context) {
        return DisplayUtils.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return DisplayUtils.getScreenHeight(context);
    }

    /** {width, height} in pixels. */
    public static int[] getScreenSize(Context context) {
        return new int[]{getScreenWidth(context), getScreenHeight(context)};
    }

    public static int getStatusBarHeight() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static boolean isMultiWindow(Activity activity) {
        return activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode();
    }

    public static boolean isInMultiWindowMode(Activity activity) {
        return isMultiWindow(activity);
    }

    public static boolean isVerticalMode(Activity activity) {
        return activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isVerticalScreen(Context context) {
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /** At least 360dp wide. */
    public static boolean isWideScreen(Context context) {
        return context.getResources().getConfiguration().screenWidthDp >= 360;
    }

    /** Tablets (600dp and more) keep a fixed page layout. */
    public static boolean isFixedLayout(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** Whether the system lets the screen rotate with the device. */
    public static boolean isAutoRotate(Activity activity) {
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    /** Same width to height ratio, within one percent. */
    public static boolean isSameAspectRatio(int width1, int height1, int width2, int height2) {
        if (height1 <= 0 || height2 <= 0) {
            return false;
        }
        float r1 = (float) width1 / height1;
        float r2 = (float) width2 / height2;
        return Math.abs(r1 - r2) <= 0.01f * r2;
    }

    /** Font scale step (0 normal) to a text scale: each step is ten percent. */
    public static float getScale(int fontScale) {
        return 1f + 0.1f * fontScale;
    }

    /**
     * A catalog row for an entry of the engine's table of contents: its index, title and place.
     * Entries below the top level are chapters (display type 2); top-level entries of a book read
     * with a charset (plain text) or decrypted are chapters too, others head a volume.
     */
    public static Y4CatalogInfo toCatalogInfo(DataObject.AthTOC toc, boolean plainOrDecrypted) {
        if (toc == null) {
            return null;
        }
        Y4CatalogInfo info = new Y4CatalogInfo();
        info.setChapterIndex(toc.index);
        info.setChapterId(String.valueOf(toc.index));
        info.setChapterName(toc.title);
        info.setChapterUrl(toc.uri);
        info.setDisplayType(toc.level > 0 || plainOrDecrypted ? 2 : Y4CatalogInfo.DEFAULT_DISPLAY_TYPE);
        return info;
    }

    /** The box of one character of the given size at the given scale. */
    public static TextMetrics getTextMetrics(int textSizePx, float scale) {
        if (textSizePx <= 0) {
            return null;
        }
        int size = (int) Math.ceil(textSizePx * scale);
        return new TextMetrics(size, size);
    }

    // ---- network, files, sizes, time ----

    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** Bytes in megabytes, two decimals. */
    public static float toMegabytes(long bytes) {
        return Math.round(bytes / BYTES_PER_MB * 100f) / 100f;
    }

    /** A size that the server sends as text; one that isn't a number counts as 0. */
    public static float toMegabytes(String bytes) {
        try {
            return toMegabytes(Long.parseLong(bytes.trim()));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static float bytesToMegabytes(long bytes) {
        return toMegabytes(bytes);
    }

    public static float formatFileSize(long bytes) {
        return toMegabytes(bytes);
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static int getDays(long spanMs) {
        return TimeUtils.getDays(spanMs);
    }

    public static int getHours(long spanMs) {
        return TimeUtils.getHours(spanMs);
    }

    public static int getMinutes(long spanMs) {
        return TimeUtils.getMinutes(spanMs);
    }

    public static int getSeconds(long spanMs) {
        return TimeUtils.getSeconds(spanMs);
    }

    /** The drawn page is the book's title (head) page. */
    public static boolean isCoverPage(ReaderRender.ReaderRenderState state) {
        return state != null && state.getDrawType() == Constant.DrawType.DRAW_HEAD_PAGE_TYPE;
    }
}
