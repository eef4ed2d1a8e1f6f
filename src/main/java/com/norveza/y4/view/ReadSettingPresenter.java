/*
 * Backs the reader's settings panel. It builds the selectable font list, applies and downloads
 * fonts, and opens the book comment page, the month ticket dialog, book sharing and the month
 * ticket guide. Fonts flow from the font DAO through a worker-thread load into fontList, whose
 * first entry is always a built-in default. DownloadManager callbacks then update the matching
 * items, and settingsView is notified through onVoicePause(). fontList and typeface are written by
 * background work and read by UI callers. The network prompt dialog, month ticket dialog and task
 * manager are created lazily and reused across calls.
 */
package com.norveza.y4.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.norveza.android.app.AppContext;
import com.norveza.android.launch.AppContextHolder;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.utils.CommonUtils;
import com.norveza.base.common.AppPaths;
import com.norveza.base.common.MyTask;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.comment.BookCommentWebActivity;
import com.norveza.comment.CatchBookInfoTask;
import com.norveza.comment.CommentPageInfo;
import com.norveza.common.SettingsManager;
import com.norveza.common.NorvezaUrls;
import com.norveza.controller.share.PlatformConfig;
import com.norveza.controller.share.ShareData2;
import com.norveza.controller.share.callback.PreShareCallback;
import com.norveza.controller.share.callback.ShareCallback;
import com.norveza.controller.share.helper.PlatformConverter;
import com.norveza.database.dao.impl.FontInfoDownloadDao;
import com.norveza.monthlyticket.reader.MonthTicketDialog;
import com.norveza.net.transaction.UpdateFontListTransaction;
import com.norveza.service.down.DownloadListener;
import com.norveza.service.down.DownloadManager;
import com.norveza.service.down.DownloadState2;
import com.norveza.service.down.bean.FontInfo;
import com.norveza.service.share.ShareAgent;
import com.norveza.service.share.Y4BookShareAgent;
import com.norveza.y4.R;
import com.norveza.y4.common.contants.Constant;
import com.norveza.y4.common.utils.BookTypeUtils;
import com.norveza.y4.common.config.ReadConfigManager;
import com.norveza.y4.model.domain.FontItem;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.model.domain.ReadSettings.SettingsData;
import com.norveza.y4.model.service.ReaderPresenter;
import com.norveza.y4.voice.bean.VoiceParamsBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReadSettingPresenter {
    public static final String TAG = "NorvezaSettingViewPresenter";
    private final Context mContext;
    /**
     * Receives font and voice parameter changes; onVoicePause() is called on it whenever font
     * items change, as the in-code note on the background load describes.
     */
    private VoicePlayerView settingsView;

    /**
     * Null until the background font load in getFontList finds more than the default entry; it
     * comes from the DB record whose file name is "SQRFontListName".
     */
    private Typeface typeface;
    /**
     * Index 0 is always the default font item; positions passed to applyFontAt and downloadFont
     * index into this list.
     */
    private List<FontItem> fontList;
    /**
     * Built on the first non-Wi-Fi prompt and reused; networkConfirmView and networkCancelView get
     * fresh click listeners on each show.
     */
    private Dialog networkDialog;
    private View networkConfirmView, networkCancelView;
    /**
     * Created lazily by openBookComment and reused for later requests.
     */
    private TaskManager taskManager;
    private static final String BOOK_INFO_TASK_NAME = "mBookInfoTask";

    /**
     * Cached across calls together with monthTicketParams; see buildMonthTicketDialog for which
     * fields are refreshed.
     */
    private MonthTicketDialog monthTicketDialog;
    private MonthTicketDialog.DialogParams monthTicketParams;

    public ReadSettingPresenter(Context context, VoicePlayerView settingsView) {
        this.mContext = context;
        this.settingsView = settingsView;

        UpdateFontListTransaction.tryUpdateFontList();

        // Events for keys not in fontList are ignored, because updateDownloadProgress returns
        // false for them and the toasts are skipped.
        DownloadManager.getInstance().addListener(new DownloadListener() {

            @Override
            public void onStateChanged(String args, DownloadState2 state) {
                if (updateDownloadProgress(args, state.state, state.percent)) {
                    // State 2 is handled as a failure: with no network the generic net error is
                    // shown, otherwise the server message if there is one, else the font download
                    // error text.
                    if (state.state == 2) {
                        if (!NetworkUtils.isNetworkConnected(mContext)) {
                            showToast(mContext.getString(R.string.net_error));
                        } else {
                            if (!TextUtils.isEmpty(state.message)) {
                                showToast(state.message);
                            } else {
                                showToast(mContext.getString(com.norveza.controller.main.R.string.download_font_error));
                            }
                        }
                    } else if (state.state == 5) {
                        showToast(mContext.getString(com.norveza.controller.main.R.string.download_font_success));
                    }

                }
            }
        });

    }

    /**
     * Despite its name it cancels no tasks here; it only calls clearListeners on the
     * DownloadManager singleton.
     */
    public void cancelFontDownloads() {
        DownloadManager.getInstance().clearListeners();
    }

    /**
     * Finds the first item whose download key equals name, copies the state and a percent text,
     * and asks the view to redraw. It returns false when fontList is null or no key matches.
     * Example: progress 0.456 becomes (int) 45.6 = 45, shown as "45%".
     */
    private boolean updateDownloadProgress(String name, int state, float progress) {
        if (fontList != null) {
            for (FontItem item : fontList) {
                if (name.equals(item.getDownloadKey())) {
                    item.setDownloadState(state);
                    item.setProgressText(((int) (progress * 100)) + "%");
                    settingsView.onVoicePause();
                    return true;
                }
            }
        }
        return false;
    }

    public void showToast(String msg) {
        ToastUtils.show(msg);
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public List<FontItem> getFontList() {
        // A null or empty list is replaced by one holding only the default entry, so callers
        // always get a list back.
        if (fontList == null || fontList.isEmpty()) {
            setupFontList(new ArrayList<FontItem>());
        }

        // Size 1 means only the default is present, so the real fonts are loaded from the DB in
        // the background; each call made while in that state starts another load.
        if (fontList == null || fontList.size() == 1) {
            MyTask.runInBackground(new Runnable() {
                @Override
                public void run() {
                    FontListResult result = loadFontListFromDb();
                    List<FontItem> fonts = result.getFontList();
                    // An empty DB result leaves the default-only list and the typeface untouched.
                    if (fonts != null && fonts.size() > 0) {
                        setupFontList(fonts);
                        // setupFontList prepends the default, so a successful load gives a size of
                        // at least 2.
                        if (fontList != null && fontList.size() > 1) {
                            typeface = result.getTypeface();
                            // 字体列表加载成功后才更新 typeface 并刷新 UI
                            settingsView.onVoicePause();
                        }
                    }
                }
            }, true);
        }
        // Returns at once, often with only the default entry; the loaded list replaces fontList
        // later, and the view is notified then.
        return fontList;
    }

    @WorkerThread
    private FontListResult loadFontListFromDb() {
        FontListResult result = new FontListResult();

        Typeface typefanceTemp = null;
        List<FontItem> fonts = new ArrayList<FontItem>();
        List<FontInfo> fontInfos = FontInfoDownloadDao.getInstance().getFontInfoList();
        LogUtils.info(TAG, "read Font DB size = "
                + (fontInfos == null ? 0 : fontInfos.size()));
        if (fontInfos != null) {
            FontInfo sqrFontInfo = null;
            for (FontInfo info : fontInfos) {
                if ("SQRFontListName".equals(info.getFontFileName())) {
                    sqrFontInfo = info;
                    continue;
                }
                FontItem fontItem = new FontItem();
                fontItem.setFontName(info.getFontName());
                fontItem.setFontFileName(info.getFontFileName());
                fontItem.setFileSizeText(BookTypeUtils.toMegabytes(info.getFileSize()) + "M");
                fontItem.setFontUrl(info.getFontUrl());
                fontItem.setFontImgDay(info.getFontImgDay());
                fontItem.setFontImgNight(info.getFontImgNight());
                fontItem.setFontFileExt(info.getFontFileExt());
                fontItem.setFullName(info.getFullName());
                fontItem.setTypeFaceProportion(info.getTypeFaceProportion());
                fontItem.setNameCodes(info.getNameCodes());
                fontItem.setFullNameCodes(info.getFullNameCodes());
                // 先判断字体文件是否存在且已下载完成
                final String fontFilePath = AppPaths.FONT_DOWNLOAD_DIR + info.getFontFileName();
                // The state becomes 5 only if the file is present and the DB also says 5.
                // Otherwise it is 0 while DownloadManager reports the font URL as downloading,
                // else -100.
                if (BookTypeUtils.isFileExist(fontFilePath) && info.getDownLoadState() == 5) {
                    fontItem.setDownloadState(info.getDownLoadState());
                } else {
                    if (DownloadManager.getInstance().isDownloading(info.getFontUrl())) {
                        fontItem.setDownloadState(0);
                    } else {
                        fontItem.setDownloadState(-100);
                    }
                }
                fonts.add(fontItem);
            }
            // Loaded only after the loop, so the typeface record may appear anywhere in the DB
            // list.
            if (sqrFontInfo != null) {
                typefanceTemp = UpdateFontListTransaction.loadTypeface(sqrFontInfo.getFontUrl(),
                        sqrFontInfo.getFontFileName(), sqrFontInfo.getUpdateTime());
            }
        }
        // fonts may be empty, and the typeface null, when the DB has no usable rows.
        result.setFontList(fonts);
        result.setTypeface(typefanceTemp);

        return result;
    }

    /**
     * Mutates the given list by inserting the default item at index 0, marked 5 and selected. The
     * default stays selected unless an item's file exists under Constant.FONTS_PATH and its name
     * equals the saved font file name; the first such match takes the selection. Example: saved
     * name "x.ttf" with x.ttf on disk selects that item and clears the default.
     */
    private void setupFontList(List<FontItem> fonts) {
        String fontFileName = settingsView.getSettingsData().getFontFileName();
        FontItem item;
        item = new FontItem();
        String defaultFontName = mContext.getResources()
                .getString(com.norveza.controller.main.R.string.y4_view_menu_setting_def_font_txt);
        item.setDownloadState(5);
        item.setFontName(defaultFontName);
        item.setIsSelect(true);
        fonts.add(0, item);

        for (FontItem font : fonts) {
            if (font.getFontFileName() != null &&
                    BookTypeUtils.isFileExist(Constant.FONTS_PATH + font.getFontFileName())) {
                if (font.getFontFileName().equals(fontFileName)) {
                    font.setIsSelect(true);
                    item.setIsSelect(false);
                    break;
                }
            }
        }

        // fontList is assigned only here, which keeps the default at index 0.
        fontList = fonts;
    }

    /**
     * Applies the font only when its state is 5 and either its file exists under
     * Constant.FONTS_PATH or it has no file name; the default font takes the empty-path case. On
     * success the view gets the path, file name and proportion, and this item becomes the only
     * selected entry. position must be within fontList.
     */
    public boolean applyFontAt(int position) {
        boolean result = false;
        FontItem font = fontList.get(position);
        String filePath = "";
        if (!BookTypeUtils.isEmpty(font.getFontFileName())) {
            filePath = Constant.FONTS_PATH + font.getFontFileName();
        }
        File f = new File(filePath);
        if (font.getDownloadState() == 5
                && ((!BookTypeUtils.isEmpty(filePath) && f.exists()) || BookTypeUtils.isEmpty(filePath))) {
            settingsView.updateVoicePlayParams(filePath, font.getFontFileName(), font.getTypeFaceProportion());
            for (FontItem tmpfont : fontList) {
                tmpfont.setIsSelect(false);
            }
            font.setIsSelect(true);
            result = true;
        }
        return result;
    }

    /**
     * 应用字体
     *
     * @param font 字体
     * @return 应用返回true, 否则返回false
     */
    public boolean applyFontItem(FontItem font) {
        // Same rule as applyFontAt, but for an item the caller holds; a null item returns false.
        // If the item is not in fontList, every list entry is still deselected and only the passed
        // object is marked selected.
        if (font == null) {
            return false;
        }
        boolean result = false;
        String filePath = "";
        if (!BookTypeUtils.isEmpty(font.getFontFileName())) {
            filePath = Constant.FONTS_PATH + font.getFontFileName();
        }
        File f = new File(filePath);
        if (font.getDownloadState() == 5
                && ((!BookTypeUtils.isEmpty(filePath) && f.exists()) || BookTypeUtils.isEmpty(filePath))) {
            settingsView.updateVoicePlayParams(filePath, font.getFontFileName(), font.getTypeFaceProportion());
            for (FontItem tmpfont : fontList) {
                tmpfont.setIsSelect(false);
            }
            font.setIsSelect(true);
            result = true;
        }
        return result;
    }

    /**
     * Shows the non-Wi-Fi confirmation when SettingsManager asks for a prompt under key 6;
     * otherwise the download starts at once.
     */
    public void downloadFont(final int position) {
        if (SettingsManager.getInstance().needNetworkPrompt(6)) {
            showNonWifiDownloadDialog(position);
        } else {
            downloadFontNow(position);
        }
    }

    private void showNonWifiDownloadDialog(final int position) {
        if (networkDialog == null) {
            final View contentView = LayoutInflater.from(mContext)
                    .inflate(com.norveza.controller.main.R.layout.view_dialog_network, null);
            ((TextView) contentView.findViewById(com.norveza.controller.main.R.id.notice_text))
                    .setText("当前为非WIFI网络，是否继续下载?");
            networkConfirmView = contentView.findViewById(com.norveza.controller.main.R.id.dialog_confirm_tv);
            networkCancelView = contentView.findViewById(com.norveza.controller.main.R.id.dialog_cancel_tv);

            networkDialog = new Dialog(mContext, com.norveza.controller.main.R.style.y4_net_dialog);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            networkDialog.addContentView(contentView, params);
            networkDialog.setCanceledOnTouchOutside(true);
        }

        // Listeners are rebound on every call, so the confirm button downloads the position of the
        // latest request, not the one the dialog was first built for.
        if (networkCancelView != null) {
            networkCancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissNetworkDialog();
                }
            });
        }

        if (networkConfirmView != null) {
            networkConfirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissNetworkDialog();
                    downloadFontNow(position);
                    // 本次选择不在提示
                    SettingsManager.getInstance().markNetworkPrompted(6);
                }
            });
        }

        networkDialog.show();
    }

    private void dismissNetworkDialog() {
        if (networkDialog != null && networkDialog.isShowing()) {
            networkDialog.dismiss();
        }
    }

    private void downloadFontNow(int position) {
        // Goes through getFontList() rather than fontList, so a null list is rebuilt first. The
        // download key serves as both the task id and the URL, and the file lands in
        // AppPaths.FONT_DOWNLOAD_DIR under the font file name.
        FontItem downloadItem = getFontList().get(position);
        DownloadManager.getInstance().addDownloadTask(downloadItem.getDownloadKey()
                , downloadItem.getDownloadKey()
                , AppPaths.FONT_DOWNLOAD_DIR
                , downloadItem.getFontFileName());
    }

    /**
     * Logs the click event, then shows the cached dialog refreshed for bookInfo.
     */
    public void showMonthTicketDialog(Y4BookInfo bookInfo) {
        StatisticsAgent.onEvent("ReadActivity", "r_re_vo_c");
        MonthTicketDialog buildMonthTicketDialog = buildMonthTicketDialog(bookInfo);
        buildMonthTicketDialog.show();
    }

    public void setVoiceParamsBean(VoiceParamsBean voiceParamsBean) {
        settingsView.setVoiceParamsBean(voiceParamsBean);
    }

    public void resetVoiceState() {
        settingsView.onVoiceReset();
    }

    public SettingsData getSettingsData() {
        return settingsView != null ? settingsView.getSettingsData() : null;
    }

    /**
     * Fetches the author id on a worker thread, then on the UI thread either opens the comment
     * page or shows the network error toast. The results array is set only for a non-empty id, so
     * an empty id takes the error path.
     */
    public void openBookComment(final Context context, final ReaderPresenter presenter) {
        if (taskManager == null) {
            taskManager = new TaskManager(CommonUtils.buildTaskName(BOOK_INFO_TASK_NAME));
        }
        taskManager.addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                CatchBookInfoTask infoTask = new CatchBookInfoTask(presenter.getBookInfo().getBookID());
                String authorId = (String) infoTask.load().getResult();
                if (!TextUtils.isEmpty(authorId)) {
                    taskData.setResults(new Object[]{authorId});
                }
                return taskData;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                Object[] params = taskData.getResults();
                if (params != null && params.length > 0) {
                    String AuthorId = (String) params[0];
                    startBookComment(context, AuthorId, presenter);
                } else {
                    ToastUtils.show(context.getString(com.norveza.controller.main.R.string.net_error_text));
                }
                return taskData;
            }
        }).execute();
    }

    /**
     * Comic books use type 3 with source "manhua", all others type 1 with source "store", and the
     * type goes into the comment URL. context must be an Activity; any exception, including a
     * failed cast, is caught and printed, and no page opens.
     */
    private static void startBookComment(Context context, String AuthorId, ReaderPresenter presenter) {
        try {
            CommentPageInfo info = new CommentPageInfo();
            info.setAuthorId(AuthorId);
            info.setAuthor(presenter.getBookInfo().getBookAuthor());
            info.setBookId(presenter.getBookInfo().getBookID());
            info.setBookName(presenter.getBookInfo().getBookName());
            int bookType = 1;
            if (BookTypeUtils.isComic(presenter.getBookInfo().getBookSubType())) {
                bookType = 3;
                info.setSource("manhua");
            } else {
                info.setSource("store");
            }
            //获取h5评论页面入口Url
            String commentUrl = NorvezaUrls.getCommentUrl(presenter.getBookInfo().getBookID(), bookType);
            info.setUrl(commentUrl);
            BookCommentWebActivity.open((Activity) context, info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first call fixes bookId, entryType 1 and the cover URL. Later calls refresh only the
     * reward, recommend ticket and month ticket states, and the same dialog instance is reused.
     */
    private MonthTicketDialog buildMonthTicketDialog(Y4BookInfo bookInfo) {
        if (monthTicketParams == null) {
            monthTicketParams = new MonthTicketDialog.DialogParams();
            monthTicketParams.bookId = bookInfo.getBookID();
            monthTicketParams.entryType = 1;
            monthTicketParams.bookCoverUrl = bookInfo.getImageUrl();
        }
        monthTicketParams.rewardState = bookInfo.getRewardState();
        monthTicketParams.recommendTicketState = bookInfo.getRecommendTicketState();
        monthTicketParams.monthTicketState = bookInfo.getMonthTicketState();
        if (monthTicketDialog == null) {
            monthTicketDialog = new MonthTicketDialog(mContext);
        }
        monthTicketDialog.setParams(monthTicketParams);
        return monthTicketDialog;
    }

    /**
     * Returns an empty string when context or bookInfo is null or the book id is empty. Live books
     * share a fixed resource URL; other books get a URL built from the book id.
     */
    private static String buildShareUrl(final Context context, final Y4BookInfo bookInfo) {
        String shareUrl = "";
        if (context == null || bookInfo == null) {
            ;
        } else if (BookTypeUtils.isLiveBook(bookInfo.getBookSubType())) {
            shareUrl = context.getResources().getString(com.norveza.controller.main.R.string.live_share_url);
        } else {
            String bookId = bookInfo.getBookID();
            if (!TextUtils.isEmpty(bookId)) {
                shareUrl = NorvezaUrls.getBookShareUrl(bookId);
            }
        }

        return shareUrl;
    }

    /**
     * Sharing happens only when buildShareUrl gives a non-empty URL. An empty description falls
     * back to a resource string, and free share defaults to true when no settings data is
     * available.
     */
    public void shareBook(final Context context, final Y4BookInfo bookInfo) {
        StatisticsAgent.onEvent("ReadActivity", "r_s_c_s");

        String desc = bookInfo.getBookDesc();
        if (TextUtils.isEmpty(desc)) {
            desc = context.getResources().getString(com.norveza.controller.main.R.string.share_content_no_bookname);
        }
        String url = buildShareUrl(context, bookInfo);

        if (!TextUtils.isEmpty(url)) {
            boolean freeShare = true;
            SettingsData settingsData = getSettingsData();

            if (settingsData != null) {
                freeShare = settingsData.isFreeShare();
            }

            new ShareAgent(context)
                    .setTitle(bookInfo.getBookName())
                    .setContent(desc)
                    .setUrl(url)
                    .setFreeShare(freeShare)
                    .setImageUrl(bookInfo.getImageUrl())
                    .setShareCallback(new ShareCallback() {
                        @Override
                        public void onShareStart(PlatformConfig.PLATFORM platform) {
                            ;
                        }

                        @Override
                        public void onShareResult(PlatformConfig.PLATFORM platform, int result, String msg) {
                            // Result 1 logs a second statistics event; other results are ignored.
                            if (1 == result) {
                                StatisticsAgent.onEvent("ReadActivity", "r_s_c_s_s");
                            }
                        }
                    }).setPreShareCallback(new PreShareCallback() {
                @Override
                public void onStart() {
                    ;
                }

                @Override
                public void onPreShare(ShareData2 shareData) {
                    // For SINA the text becomes a formatted string of the title plus the text cut
                    // by truncateWithSuffix to 50 with "...". For WEIXIN_CIRCLE the title itself
                    // is replaced by a formatted title plus the trimmed, cut content. Every
                    // platform then goes through fetchShareUrl with the book id.
                    if (shareData != null && PlatformConfig.PLATFORM.SINA == shareData.getPlatform()) {
                        shareData.setText(AppContext.getContext().getString(
                                com.norveza.controller.share.R.string.share_weibo_format,
                                shareData.getTitle(), PlatformConverter.truncateWithSuffix(shareData.getText(),
                                        50, "...")));
                    } else if (shareData != null && PlatformConfig.PLATFORM.WEIXIN_CIRCLE == shareData.getPlatform()) {
                        String title = shareData.getTitle();
                        String content = PlatformConverter.truncateWithSuffix(shareData.getText(),
                                50, "...").trim();
                        shareData.setTitle(AppContext.getContext().
                                getString(com.norveza.controller.share.R.string.share_weixin_circle_format, title, content));
                    }
                    Y4BookShareAgent.fetchShareUrl(bookInfo.getBookID(), shareData);
                }

                @Override
                public void onComplete() {
                    ;
                }
            }).share();
        }
    }

    /**
     * When isShow is set, the guide appears only if the book is non-null, tickets are enabled and
     * ReadConfigManager still allows the guide. It is posted to the main handler and then marked
     * as shown. Offsets are -78dp and 12dp converted to pixels. settingDialog must be non-null in
     * both branches.
     */
    public void updateMonthTicketGuide(final Y4BookInfo bookInfo, final Dialog settingDialog, final boolean isShow) {
        if (isShow) {
            if (bookInfo != null && MonthTicketDialog.isTicketEnabled(bookInfo.getRecommendTicketState(),
                    bookInfo.getMonthTicketState())
                    && ReadConfigManager.shouldShowMonthTicketGuide()) {
                AppContextHolder.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        GuideViewHelper.showGuide(settingDialog.getWindow(),
                                GuideViewHelper.createGuide(com.norveza.controller.main.R.id.y4_read_monthticket_guid,
                                        com.norveza.controller.main.R.id.y4_read_setting_rewardvote,
                                        com.norveza.controller.main.R.drawable.y4_read_monthticket_guid_tip,
                                        -CommonUtils.dip2px(AppContext.getContext(), 78),
                                        CommonUtils.dip2px(AppContext.getContext(), 12)));
                        ReadConfigManager.markMonthTicketGuideShown();
                    }
                });
            }
        } else {
            GuideViewHelper.hideGuide(settingDialog.getWindow(), com.norveza.controller.main.R.id.y4_read_monthticket_guid);
        }
    }

    /**
     * Checks the same guide id, on the dialog's window, that updateMonthTicketGuide shows and
     * hides.
     */
    public boolean isMonthTicketGuideShowing(Dialog settingsDialog) {
        return GuideViewHelper.isGuideShowing(settingsDialog.getWindow(),
                com.norveza.controller.main.R.id.y4_read_monthticket_guid);
    }

    /**
     * Carries the font items and the typeface from the worker-thread load back to getFontList in
     * one return value.
     */
    private static class FontListResult {
        private List<FontItem> fonts;
        private Typeface typeface;

        private List<FontItem> getFontList() {
            return fonts;
        }

        private void setFontList(List<FontItem> fonts) {
            this.fonts = fonts;
        }

        private Typeface getTypeface() {
            return typeface;
        }

        private void setTypeface(Typeface typeface) {
            this.typeface = typeface;
        }
    }
}
