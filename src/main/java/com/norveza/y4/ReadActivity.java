/*
 * Reader screen that adds payment, discount and account handling to the shared reading activity.
 * It returns itself and helper objects as the listeners the base reader asks for, and forwards
 * buy, download, monthly and coupon actions to a ReadPayListenerImpl built in onInit. Button
 * clicks choose a flow from the chapter pay mode and a numeric button type, fill a
 * MemberBenefitsInfo from the current account's coupon counts, and log a statistics key. Results
 * come back through PayResultListener callbacks, onActivityResult and EventBus events, which mark
 * chapters or the whole book paid before redrawing. onRequestDiscountFinish merges fresh server
 * data into the current Y4BookInfo and raises flags that decide which refreshes are posted to the
 * main thread.
 */
package com.norveza.y4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountStatusChangedListener;
import com.norveza.account.manager.AccountUtils;
import com.norveza.android.app.ActivityNavigator;
import com.norveza.android.bean.buy.BuyBookInfo;
import com.norveza.android.bean.buy.BuyErrorInfo;
import com.norveza.android.handler.UiThreadHelper;
import com.norveza.android.net.NetResponse;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.ui.dialog.AlertDialog2;
import com.norveza.android.ui.dialog.LoadingDialog;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.ListenerWrapper;
import com.norveza.android.utils.event.EventBus;
import com.norveza.android.utils.event.Subscribe;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.model.bean.PrivilegeInfo2;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.common.AppSettings;
import com.norveza.controller.share.screenshot.ScreenshotDetector;
import com.norveza.core.bean.BookCatalogBean;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.core.common.AppCoreUtils;
import com.norveza.database.dao.impl.BookCatalogDataHelper;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.dao.impl.UserPrivilegeDao;
import com.norveza.database.model.BookInfo;
import com.norveza.database.model.UserInfo;
import com.norveza.database.util.BookPayChecker;
import com.norveza.dialog.BackDialog;
import com.norveza.event.ChapterUpdateEvent;
import com.norveza.model.BookStateEvent;
import com.norveza.model.bean.gson.AudioBookInfo;
import com.norveza.model.bean.gson.BookDiscountUserWalletInfo;
import com.norveza.payment.PaymentHelper;
import com.norveza.payment.bean.MemberBenefitsInfo;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.event.PaymentEvent;
import com.norveza.payment.monthly.MonthlyPayEvent;
import com.norveza.service.share.ScreenshotShareAgent;
import com.norveza.y4.activity.BaseReadActivity;
import com.norveza.y4.common.contants.Constant;
import com.norveza.y4.common.contants.ReaderDirection;
import com.norveza.y4.common.utils.BookTypeUtils;
import com.norveza.y4.common.config.ReadConfigManager;
import com.norveza.y4.listener.ReadDataListener;
import com.norveza.y4.listener.ReadHostListener;
import com.norveza.y4.listener.ReadPageListener;
import com.norveza.y4.listener.ReadStatisticsListener;
import com.norveza.y4.listener.ReadViewListener;
import com.norveza.y4.model.domain.FontData;
import com.norveza.y4.model.domain.ReadSettings;
import com.norveza.y4.model.domain.ReadSettings.SettingsData;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.model.domain.Y4CatalogInfo;
import com.norveza.y4.model.domain.Y4ChapterInfo;
import com.norveza.y4.model.service.MoreReadSettingData;
import com.norveza.y4.pay.DiscountInfo;
import com.norveza.y4.pay.PayUtils;
import com.norveza.y4.pay.ReadPayListener;
import com.norveza.y4.pay.ReadPayListenerImpl;
import com.norveza.y4.view.AutoBuyLimitDialog;
import com.norveza.y4.view.PrivilegeInfoDialog;
import com.norveza.y4.view.RecentlyBookAlertView;
import com.norveza.y4.view.UpdateDialogHelper;

import java.util.List;

/**
 * Activity the norveza host real action delegate.
 */
public class ReadActivity extends BaseReadActivity implements ReadHostListener,
        ReadPageListener, ReadPayListener.PayResultListener, ReadPayListener.PayButtonListener {

    public static final int REQUEST_CODE = 1101;

    /**
     * Controls the privilege dialog: showPrivilegeDialog acts only while this is false and then
     * sets it true. onCreate clears it and the monthly-upgrade handler sets it true.
     * onRequestDiscountFinish clears it just before showing the dialog when the discount type
     * changes to "5".
     */
    private boolean hasShowPrivilegeDialog = false;

    /**
     * Privilege record that getPrivilegeInfoFromDB loads on a worker thread and getPrivilegeInfo
     * returns; it stays null until that task has finished.
     */
    private PrivilegeInfo2 mPrivilegeContent;

    /**
     * Pay delegate whose only assignment is in onInit, so any use before onInit either checks it
     * for null or depends on onInit having run already.
     */
    private ReadPayListener mReadPayListener;

    /**
     * Loading dialog reused across showLoadingDialog calls and set back to null by
     * hideLoadingDailog; both methods touch it only inside runnables posted to the application
     * handler.
     */
    private LoadingDialog mProcessLoading;

    /**
     * This activity, held for anonymous callbacks and worker tasks that need an Activity rather
     * than their own this.
     */
    private final Activity mActivity = this;

    /**
     * Created on the first showUpdateView call and reused afterwards.
     */
    private UpdateDialogHelper mUpdateView;

    /**
     * Set once handleOnBack has shown the back dialog or the recently-read dialog; after that
     * handleOnBack returns false, so the next back press finishes the activity instead of
     * prompting again.
     */
    private boolean mShowBackDialog = false;

    /**
     * Lets the BookStateEvent handler do its work at most once per activity instance; it is set
     * before the book is checked, so an event that arrives with no book still uses up that one
     * run.
     */
    private boolean mHasRequestDiscountInfo = false;

    /**
     * 只针对选择了自动购买 然后退出的状态判定进行存储
     */
    private boolean mAutoBuyChanged = false;

    /**
     * 点击直接购买按钮
     */
    public boolean mClickDirectBuy = false;

    /**
     * Kept in a field so onDestroy can remove from AccountManager the same instance that onCreate
     * added.
     */
    private AccountStatusChangedListener mOnAccountStatusChangedListener;

    /**
     * Starts the reader for a book and does nothing when either the book or the calling activity
     * is null. A request code of -1 starts it without a result; any other value goes to
     * startActivityForResult. FLAG_ACTIVITY_CLEAR_TOP removes activities stacked above an existing
     * reader instance in the task.
     */
    public static void openReadActivity(Y4BookInfo bookinfo, Activity activity, int request) {
        if (bookinfo == null) {
            return;
        }
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("bookinfo", bookinfo);
        intent.setClass(activity, ReadActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Example: openReadActivity(book, activity, -1) calls startActivity, while 50 or 4097
        // would deliver a result back to the caller's onActivityResult.
        if (request != -1) {
            activity.startActivityForResult(intent, request);
        } else {
            activity.startActivity(intent);
        }
        ActivityNavigator.applyOpenAnimation();
    }

    /**
     * 代理的回调方法
     */
    @Override
    public ReadPageListener getReadPayActListener() {
        // The activity acts as its own page listener, so buy, download and auto-buy callbacks from
        // the reader come to the methods of this class.
        return this;
    }

    /**
     * 获取对应的监听器
     */
    @Override
    public ReadViewListener getReadViewListener() {
        // Returns a new ReadViewListenerImpl on every call rather than a shared instance.
        return new ReadViewListenerImpl();
    }

    @Override
    public ReadStatisticsListener getReadStatisticsListener() {
        return new NorvezaReadStatisticsListenerImpl();
    }

    @Override
    public ReadDataListener getReadDataListener() {
        // Each call builds a new NorvezaReadDataListenerImpl; the screenshot callback in onCreate
        // calls this again and casts the result so it can reach getShareUrl.
        return new NorvezaReadDataListenerImpl();
    }

    @Override
    public FontData getFontPath(Context context) {
        // The font comes from a fixed asset path with font type 2; the context argument is not
        // used.
        FontData fontData = new FontData();
        fontData.setFontPath("fonts/fzlth.ttf");
        fontData.setFontType(2);
        return fontData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setSlideable, setTitle and setTheme run before super.onCreate because Android applies a
        // theme only if it is set before the window and views are built. The calls after
        // super.onCreate use base-class fields such as mReaderModel and mReaderPresenter.
        setSlideable(false);
        setTitle(getString(R.string.app_name));
        setTheme(R.style.Y4FastScrollTheme);
        super.onCreate(savedInstanceState);
        EventBus.register(this);
        // requestPayDiscountInfo and requestBookDesc do nothing unless mReadPayListener and
        // mReaderPresenter are already set, so they take effect only if onInit was called during
        // super.onCreate. The discount request is sent again by the BookStateEvent handler and
        // after an account switch.
        requestPayDiscountInfo(false);
        requestBookDesc();
        // Loads the privilege record in the background; getPrivilegeInfo returns null until that
        // load finishes.
        getPrivilegeInfoFromDB();
        // Cleared here so the first page drawn by this activity can still show the privilege
        // dialog.
        hasShowPrivilegeDialog = false;
        // Registers this activity as the data listener's auto-pay listener, so that listener's
        // auto-buy callbacks reach this activity.
        if (mReadDataListener != null) {
            mReadDataListener.setReadAutoPayListener(this);
        }

        // Acts only when both user records are present and their user ids differ; other account
        // changes for the same user are ignored.
        mOnAccountStatusChangedListener = new AccountStatusChangedListener() {
            @Override
            public void onAccountChanged(@NonNull final UserInfo oldInfo, @NonNull final UserInfo newInfo) {
                if (oldInfo != null && newInfo != null && !TextUtils.equals(oldInfo.getUserId(), newInfo.getUserId())) {
                    // Two chained tasks. The worker step rebuilds the book info for the new user
                    // id and stores it in the task data, which the UI step then reads. If
                    // mReaderModel is null, the worker leaves the data unset and the UI step puts
                    // a null book into the intent.
                    new TaskManager("read_Activity_onAccountChanged").addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                        @Override
                        public TaskData onExecute(TaskData taskData) {
                            if (mReaderModel != null) {
                                taskData.setData(ReadEntryLauncher.rebuildY4BookInfo(mReaderModel.getBookInfo(), newInfo.getUserId(), mActivity));
                            }
                            return taskData;
                        }
                    }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
                        @Override
                        public TaskData onExecute(TaskData taskData) {
                            // Discounts are requested again first. A built intent carrying the
                            // rebuilt book and the "user_changed" flag then goes through
                            // onNewIntent, so the base reader's new-intent handling runs and the
                            // pay delegate is re-initialised without restarting the activity.
                            requestPayDiscountInfo(false);
                            Y4BookInfo bookInfo = (Y4BookInfo)taskData.getData();
                            Intent intent = new Intent();
                            intent.putExtra("bookinfo", bookInfo);
                            //标记需要刷新
                            intent.putExtra("user_changed", true);
                            onNewIntent(intent);
                            return null;
                        }
                    }).execute();
                }
            }
        };
        AccountManager.getInstance().addAccountListener(mOnAccountStatusChangedListener);
        // The detector is registered with this activity and given one callback; onDestroy
        // unregisters it.
        ScreenshotDetector.getInstance().register(this);
        ScreenshotDetector.getInstance().setCallback(new ScreenshotDetector.ScreenshotCallback() {
            @Override
            public void onScreenshot(Bitmap bitmap, String path, Activity activity) {
                // Shares the captured bitmap together with the current book's id, name, author and
                // share URL and the reader's narrow-layout setting, then logs a statistics event.
                Y4BookInfo bookInfo = mReaderModel.getBookInfo();
                String shareUrl = ((NorvezaReadDataListenerImpl) getReadDataListener())
                        .getShareUrl(bookInfo, ReadActivity.this, true);
                new ScreenshotShareAgent(ReadActivity.this).setBookId(bookInfo.getBookID()).setBookName(bookInfo.getBookName())
                        .setBookAuthor(bookInfo.getBookAuthor()).setShareUrl(shareUrl).setShareType(2).setBitmap(bitmap)
                        .setNarrowLayout(ReadSettings.getInstance(NorvezaApplication.getContext()).isNarrowLayout()).share();
                StatisticsAgent.onEvent("ReadActivity", "screen_s_c");
            }

            @Override
            public boolean shouldRespond() {
                // A screenshot is handled only when the reader allows screenshot handling, the
                // activity is active and no payment is in progress; the statistics event is logged
                // only for screenshots that are accepted.
                boolean respond = isRespondScreenshot() && isStatusActive() && !PaymentHelper.isPaying();
                if (respond) {
                    StatisticsAgent.onEvent("ReadActivity", "screen_s_s");
                }
                return respond;
            }

            @Override
            public Bitmap cropScreenshot(Bitmap bitmap) {
                if (bitmap == null) {
                    return null;
                }
                // Crops the page area, starting at the left edge. Example: a 1080x1920 bitmap with
                // bounds {0.0625, 1.0, 0.875} gives top = ceil(120) = 120, width 1080 and height
                // 1680. Since 120 + 1680 = 1800 fits inside 1920, the crop is 1080x1680 starting
                // at y 120.
                int height = bitmap.getHeight();
                int width = bitmap.getWidth();
                // 阅读区域相对整屏的比例：上边距、宽度、高度
                float[] bounds = getPageBounds();
                int top = (int) Math.ceil(bounds[0] * height);
                int pageWidth = (int) Math.floor(bounds[1] * width);
                int pageHeight = (int) Math.floor(bounds[2] * height);
                // A zero width or height leaves no page area, so null is returned instead of
                // calling createBitmap, which rejects empty sizes.
                if (pageWidth == 0 || pageHeight == 0) {
                    return null;
                }
                // The width is capped at the bitmap width and the height at the space below top.
                // Example: with bounds[2] = 0.96875 the height would be 1860, but 120 + 1860 runs
                // past 1920, so the height becomes 1920 - 120 = 1800.
                try {
                    return Bitmap.createBitmap(bitmap, 0, top, pageWidth <= width ? pageWidth : width,
                            top + pageHeight > height ? height - top : pageHeight, null, false);
                } catch (OutOfMemoryError e) {
                    // On an out-of-memory error the crop is dropped: the error is logged, a
                    // garbage collection is requested and null is returned.
                    LogUtils.error(TAG,
                            "\u9605\u8bfb\u9875\u5904\u7406\u622a\u5c4f\u56fe\u7247\u65f6\u5185\u5b58\u6ea2\u51fa\u554a");
                    System.gc();
                    return null;
                }
            }
        });
    }

    @Override
    public void onInit(Y4BookInfo bookInfo) {
        // The only place the pay delegate is created. It starts with the book the base reader
        // passes in, and onNewIntent later re-initialises the same instance with the presenter's
        // current book.
        mReadPayListener = new ReadPayListenerImpl();
        mReadPayListener.onInit(this, bookInfo);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // super.onNewIntent runs first, and the delegate is then re-initialised with whatever book
        // the presenter holds afterwards; the account-switch handler in onCreate also goes through
        // this path.
        super.onNewIntent(intent);
        if (null != mReadPayListener) {
            mReadPayListener.onInit(this, mReaderPresenter.getBookInfo());
        }

    }

    @Override
    protected void onResume() {
        // On each resume the delegate gets the current book and the preferential listener is
        // registered again; both steps are skipped until onInit has created the delegate.
        super.onResume();
        if (null != mReadPayListener) {
            mReadPayListener.onResume(mReaderPresenter.getBookInfo());
            registerPreferentialListener();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //关注福利状态监听
        mReaderModel.setPreferentialListening(false);

        // Preferential listening was switched off just above and is switched back on only when
        // registerPreferentialListener succeeds on resume; the delegate is paused only if it
        // exists.
        if (null != mReadPayListener) {
            mReadPayListener.onPause();
        }

        // The auto-buy choice changed through onAutoBuyClick is saved only when the activity is
        // really finishing, using the cached UI state that the book info provider holds at that
        // moment.
        if (mAutoBuyChanged && isFinishing()) {
            Y4BookInfo bookInfo = mReaderModel.getBookInfo();
            boolean newAutoBuyState = getAutoBuyUIState(bookInfo);
            mReadDataListener.saveUIAutoBuyState(bookInfo, newAutoBuyState);
        }
    }

    @Override
    protected void onDestroy() {
        // 金币会员包月用户退出后即认为已经提醒过。
        if(mReaderModel != null) {
            // Runs before super.onDestroy; the DAO is keyed by the current account id from
            // getUserId_2.
            PrivilegeInfo2 privilege = mReaderModel.getPrivilegeInfo();
            if(privilege != null && privilege.shouldPromptExpire()){
                UserPrivilegeDao.getInstance().setExpirePromptUnable(getUserId_2());
            }
        }

        super.onDestroy();

        // Matches the EventBus registration in onCreate, so the @Subscribe handlers receive no
        // events after destruction.
        EventBus.unregister(this);

        if (mReadPayListener != null) {
            mReadPayListener.onDestroy();
            // The preferential listener is removed using the presenter's current book, the same
            // kind of book that registerPreferentialListener passes when registering.
            mReadPayListener.unregisterPreferentialListener(mReaderPresenter.getBookInfo());
        }
        AppCoreUtils.trimMemory(0);

        AccountManager.getInstance().removeAccountListener(mOnAccountStatusChangedListener);
        ScreenshotDetector.getInstance().unregister();
    }

    /**
     * 界面返回操作。
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for request code 50 go only to handlePayResult and never reach
        // super.onActivityResult. All other codes reach super, except a 4097 result with no
        // settings extra, which returns early.
        if (requestCode == 50) {
            handlePayResult(resultCode, data);
        } else {
            // For an OK result with code 4097, narrow layout is the only setting compared; if it
            // differs from the model's value, the pay delegate is paused before super applies the
            // result.
            if (requestCode == 4097 && resultCode == Activity.RESULT_OK) {
                boolean isSettingChanged = false;
                MoreReadSettingData settingData = data.getParcelableExtra("more_setting_param");
                if (settingData == null) {
                    return;
                }

                if (settingData.isNarrowLayout() != mReaderModel.getSettingsData().isNarrowLayout()) {
                    isSettingChanged = true;
                }

                if (isSettingChanged) {
                    if (mReadPayListener != null) {
                        mReadPayListener.onPause();
                    }
                }

            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 点击第一按钮
     */
    @Override
    public void onBuyButtonClick(Constant.DrawType drawType, SettingsData settings, Y4BookInfo bookInfo, Y4ChapterInfo chapterInfo, int buttonType) {
        // Epub books first make sure price data is present; all other books go straight to
        // buyBookWorkFlow. Nothing happens until onInit has created the delegate.
        LogUtils.debug(TAG, "onBuyButtonClick  :  " + drawType + "  mReadPayListener : " + mReadPayListener);
        if (mReadPayListener != null) {
            if (BookPayChecker.isEpubBook(bookInfo.getBookID(), bookInfo.getUserID())) {
                buyEpubBookWorkflow(drawType, settings, bookInfo, chapterInfo, buttonType);
            } else {
                buyBookWorkFlow(drawType, settings, bookInfo, chapterInfo, buttonType);
            }
        }
    }

    /**
     * Checks and loads the epub price on a worker thread, then checks again and buys on the UI
     * thread, with the two steps chained in that order.
     */
    private void buyEpubBookWorkflow(final Constant.DrawType drawType,
                                     final SettingsData settings, final Y4BookInfo bookInfo, final Y4ChapterInfo chapterInfo, final int buyType) {
        new TaskManager(CommonUtils.getTaskName("buyEpubBookWorkflow"))
                .addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public TaskData onExecute(TaskData taskData) {
                        //先检查本地是否有书籍需要的价格信息，没有的话，同步请求得到，如果还没有，则退出。
                        boolean needReLoadBookInfo = !mReadPayListener.checkPrice(bookInfo.getBookID(), bookInfo.getUserID());
                        // When the price is missing, the loading dialog is posted, the discount
                        // request is forced and the dialog is hidden again. Both dialog calls only
                        // post to the same handler, so they run on the main thread in that order.
                        if (needReLoadBookInfo) {
                            showLoadingDialog(getString(com.norveza.controller.main.R.string.payment_dialog_get_buy_info_tip));
                            requestPayDiscountInfo(true);
                            hideLoadingDailog();
                        }
                        return taskData;
                    }
                })
                .addTask(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public TaskData onExecute(TaskData taskData) {
                        //再次检查价格信息，仍没有则提示失败
                        boolean needReLoadBookInfo = !mReadPayListener.checkPrice(bookInfo.getBookID(), bookInfo.getUserID());
                        // If the price is now present, the epub price is stored for this chapter
                        // and the normal flow runs; otherwise a toast says the pay info could not
                        // be loaded and no purchase starts.
                        if (!needReLoadBookInfo) {
                            mReadPayListener.setEpubBookPrice(bookInfo.getBookID(), bookInfo.getUserID(), chapterInfo);
                            buyBookWorkFlow(drawType, settings, bookInfo, chapterInfo, buyType);
                        } else {
                            ToastUtils.showToast(getString(com.norveza.controller.main.R.string.hava_failed_load_payinfo));
                        }
                        return taskData;
                    }
                }).execute();
    }

    private void buyBookWorkFlow(final Constant.DrawType drawType, final SettingsData settings,
                                 final Y4BookInfo bookInfo, final Y4ChapterInfo chapterInfo, final int buttonType) {
        // A refresh draw type asks the delegate to refresh the book, sends the outcome to
        // requestDirectPayOrderListener, and logs no statistics key.
        if (Constant.DrawType.DRAW_REFRESH_TYPE == drawType) {
            mReadPayListener.requestRefresh(mReaderPresenter.getBookInfo(), requestDirectPayOrderListener);
        } else {
            int payMode;
            // A pay mode that does not parse as an integer, such as null or an empty string, is
            // logged and treated as 2.
            try {
                payMode = Integer.valueOf(chapterInfo.getPayMode());
            } catch (Exception e) {
                LogUtils.error(TAG, e);
                payMode = 2;
            }
            // -1 means the caller left the choice to the reader model, which is asked for the
            // first button's type.
            int buttonType2 = (buttonType == -1 ? mReaderModel.getButtonType(true, true) : buttonType);
            final UserInfo userInfo = AccountManager.getInstance().getUserInfo();
            final MemberBenefitsInfo mbInfo = new MemberBenefitsInfo();
            // Coupon totals come from the current account. Benefits are supported when the pay
            // mode is 2 and the discount type is not "2"; otherwise the book's VIP coupon flag
            // decides. Example: pay mode 2 with disType "3" gives true even without VIP coupon
            // support, while pay mode 1 copies the book's flag.
            mbInfo.setBookBenefitTotal(userInfo.getFullCouponNum());
            mbInfo.setChapterBenefitTotal(userInfo.getChapterCouponNum());
            if (payMode == 2 && !TextUtils.equals(bookInfo.getDisType(), "2")) {
                mbInfo.setSupportBenefit(true);
            } else {
                mbInfo.setSupportBenefit(bookInfo.isSupportVipCoupon());
            }
            mbInfo.setFromBenefitClick(false);
            String status = "";
            // Books of type 10 ignore the button type and choose by pay mode alone: 2 buys the
            // chapter, 1 buys the book, and any other mode does nothing and logs no event.
            if (bookInfo.getBookType() == 10) {
                if (payMode == 2) {//按章购买
                    mReadPayListener.onBuyChapterButtonClick(false, settings,
                            bookInfo, chapterInfo, this, mbInfo);
                    status = "r_c_btn_2";
                } else if (payMode == 1) { //按本购书
                    mReadPayListener.onBuyBookButtonClick(settings, bookInfo, chapterInfo, this, mbInfo);
                    status = "r_c_btn_3";
                }
            } else {
                // For other books the button type picks the flow. Types 0 to 3 buy the chapter,
                // passing true as the first argument for 1 and 2. Types 4 and 11 buy the chapter
                // directly and differ only in the recharge flag. Types 5 and 8 buy the whole book,
                // and 6 and 15 create a direct pay order for the presenter's book. Unlisted types
                // do nothing.
                switch (buttonType2) {
                    case 0:
                        mbInfo.setBenefitsType(0);
                        mReadPayListener.onBuyChapterButtonClick(false, settings,
                                bookInfo, chapterInfo, this, mbInfo);
                        status = "r_c_btn_2";
                        break;
                    case 1:
                        mbInfo.setBenefitsType(0);
                        mReadPayListener.onBuyChapterButtonClick(true, settings, bookInfo,
                                chapterInfo, this, mbInfo);
                        status = "r_c_btn_2";
                        break;
                    case 2:
                        mbInfo.setBenefitsType(0);
                        mReadPayListener.onBuyChapterButtonClick(true, settings, bookInfo,
                                chapterInfo, this, mbInfo);
                        status = "r_c_btn_2";
                        break;
                    case 3:
                        mbInfo.setBenefitsType(0);
                        mReadPayListener.onBuyChapterButtonClick(false, settings, bookInfo, chapterInfo, this, mbInfo);
                        status = "r_c_btn_2";
                        break;
                    case 4:
                        mbInfo.setBenefitsType(0);
                        mbInfo.setFromBenefitClick(false);
                        mbInfo.setRecharge(false);
                        // Remembered so that onReadPayChapterSuccess logs the matching success
                        // event once and then clears it.
                        mClickDirectBuy = true;
                        mReadPayListener.onDirectBuyChapterButtonClick(mReaderModel.getSettingsData(), bookInfo, chapterInfo, this, mbInfo);
                        status = "r_c_btn_7";
                        break;
                    case 5:
                        mbInfo.setBenefitsType(1);
                        mReadPayListener.onBuyBookButtonClick(settings, bookInfo, chapterInfo, this, mbInfo);
                        status = "r_c_btn_3";
                        break;
                    case 6:
                        mbInfo.setBenefitsType(1);
                        mReadPayListener.requestDirectPayOrder(mReaderPresenter.getSettingsData(),
                                mReaderPresenter.getBookInfo(), requestDirectPayOrderListener, this, mbInfo);
                        status = "r_c_btn_4";
                        break;
                    case 8:
                        mbInfo.setBenefitsType(1);
                        mReadPayListener.onBuyBookButtonClick(settings, bookInfo, chapterInfo, this, mbInfo);
                        status = "r_c_btn_3";
                        break;
                    case 11:
                        mbInfo.setBenefitsType(0);
                        mbInfo.setFromBenefitClick(false);
                        mbInfo.setRecharge(true);
                        mReadPayListener.onDirectBuyChapterButtonClick(mReaderModel.getSettingsData(), bookInfo, chapterInfo, this, mbInfo);
                        status = "r_c_btn_8";
                        break;
                    case 15:
                        mbInfo.setBenefitsType(1);
                        mReadPayListener.requestDirectPayOrder(mReaderPresenter.getSettingsData(),
                                mReaderPresenter.getBookInfo(), requestDirectPayOrderListener, this, mbInfo);
                        status = "r_c_btn_4";
                        break;
                    default:
                        break;
                }
            }
            // A statistics key is logged only when a branch set one.
            if (!TextUtils.isEmpty(status)) {
                onStatisticsEvent("ReadActivity", status, null);
            }

        }
    }

    /**
     * 点击第二按钮
     */
    @Override
    public void onSecondButtonClick(SettingsData settings, String drawResult, Y4BookInfo bookInfo, Y4ChapterInfo chapterInfo, int buttonType) {
        if (mReadPayListener != null) {
            // Follows the first button's pattern, but the model is asked for the second button's
            // type; here benefit support always follows the book's VIP coupon flag.
            int buttonType2 = (buttonType == -1 ? mReaderModel.getButtonType(false, true) : buttonType);
            final UserInfo userInfo = AccountManager.getInstance().getUserInfo();
            String status = "";
            final MemberBenefitsInfo mbInfo = new MemberBenefitsInfo();
            mbInfo.setBookBenefitTotal(userInfo.getFullCouponNum());
            mbInfo.setChapterBenefitTotal(userInfo.getChapterCouponNum());
            mbInfo.setSupportBenefit(bookInfo.isSupportVipCoupon());
            // Types 7 and 16 act on the whole book, 9 and 10 open member benefits with true or
            // false as the first argument, and 12 and 13 make the same coupon purchase but log
            // different keys.
            switch (buttonType2) {
                case 7:
                    mbInfo.setBenefitsType(1);
                    mbInfo.setFromBenefitClick(true);
                    mReadPayListener.onBuyBookButtonClick(mReaderModel.getSettingsData(), bookInfo, chapterInfo, this, mbInfo);
                    status = "r_c_btn_1";
                    break;
                case 9:
                    mbInfo.setBenefitsType(0);
                    mbInfo.setFromBenefitClick(true);
                    mReadPayListener.onBuyMemberBenefitsButtonClick(true, mReaderModel.getSettingsData(), bookInfo, chapterInfo, this, mbInfo);
                    status = "r_c_btn_1";
                    break;
                case 10:
                    mbInfo.setBenefitsType(0);
                    mbInfo.setFromBenefitClick(true);
                    mReadPayListener.onBuyMemberBenefitsButtonClick(false, mReaderModel.getSettingsData(), bookInfo, chapterInfo, this, mbInfo);
                    status = "r_c_btn_1";
                    break;
                case 12:
                    mbInfo.setBenefitsType(0);
                    mReadPayListener.onBuyCouponButtonClick(settings, drawResult, bookInfo, chapterInfo, this);
                    status = "r_c_btn_6";
                    break;
                case 13:
                    mbInfo.setBenefitsType(0);
                    mReadPayListener.onBuyCouponButtonClick(settings, drawResult, bookInfo, chapterInfo, this);
                    status = "r_c_btn_5";
                    break;
                case 16:
                    mbInfo.setBenefitsType(1);
                    mbInfo.setFromBenefitClick(true);
                    mReadPayListener.requestDirectPayOrder(mReaderPresenter.getSettingsData(),
                            mReaderPresenter.getBookInfo(), requestDirectPayOrderListener, this, mbInfo);
                    status = "r_c_btn_1";
                    break;
                default:
                    break;
            }
            if (!TextUtils.isEmpty(status)) {
                onStatisticsEvent("ReadActivity", status, null);
            }
        }
    }

    /**
     * 点击“全本下载”
     */
    @Override
    public void onDownLoadAllBtnClick(final SettingsData settings, final Y4BookInfo bookInfo,
                                      final Y4ChapterInfo chapterInfo) {
        if (mReadPayListener != null) {
            // Needs both a book and a chapter. Benefits are set up for a whole-book purchase, with
            // the book benefit already selected.
            if (null != bookInfo && null != chapterInfo) {
                final UserInfo userInfo = AccountManager.getInstance().getUserInfo();
                final MemberBenefitsInfo mbInfo = new MemberBenefitsInfo();
                mbInfo.setBookBenefitTotal(userInfo.getFullCouponNum());
                mbInfo.setChapterBenefitTotal(userInfo.getChapterCouponNum());
                mbInfo.setSupportBenefit(bookInfo.isSupportVipCoupon());
                mbInfo.setFromBenefitClick(true);
                mbInfo.setBenefitsType(1);
                mbInfo.setBookBenefitSelected(true);
                // Three routes, tried in order. Epub books that are not direct-pay go through the
                // same two-step price check as buyEpubBookWorkflow. Direct-pay books use a payment
                // order, and coin-pay books buy with coins. A book that matches none of them is
                // ignored. Success on the first and third routes arrives at
                // onClickAllBookDownloadSuccessListener.
                if (BookPayChecker.isEpubBook(bookInfo.getBookID(), bookInfo.getUserID())
                        && !BookTypeUtils.isDirectPayBook(bookInfo)) {
                    //先检查本地是否有书籍需要的价格信息，没有的话，同步请求得到，如果还没有，则退出。
                    new TaskManager(CommonUtils.getTaskName("onDownLoadAllBtnClick"))
                            .addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                                @Override
                                public TaskData onExecute(TaskData taskData) {
                                    boolean needReLoadBookInfo = !mReadPayListener.checkPrice(bookInfo.getBookID(), bookInfo.getUserID());
                                    if (needReLoadBookInfo) {
                                        showLoadingDialog(getString(com.norveza.controller.main.R.string.payment_dialog_get_buy_info_tip));
                                        requestPayDiscountInfo(true);
                                        hideLoadingDailog();
                                    }
                                    return taskData;
                                }
                            })
                            .addTask(new Task(Task.RunningStatus.UI_THREAD) {
                                @Override
                                public TaskData onExecute(TaskData taskData) {
                                    //重新检查一遍
                                    boolean needReLoadBookInfo = !mReadPayListener.checkPrice(bookInfo.getBookID(), bookInfo.getUserID());
                                    if (!needReLoadBookInfo) {
                                        mReadPayListener.setEpubBookPrice(bookInfo.getBookID(), bookInfo.getUserID(), chapterInfo);
                                        mReadPayListener.onBuyBookButtonClick(settings, bookInfo, chapterInfo, onClickAllBookDownloadSuccessListener, mbInfo);
                                    } else {
                                        ToastUtils.showToast(getString(com.norveza.controller.main.R.string.hava_failed_load_payinfo));
                                    }
                                    return taskData;
                                }
                            }).execute();
                } else if (BookTypeUtils.isDirectPayBook(bookInfo)) {
                    //支付宝、 微信付款流程
                    if (mReaderPresenter.getBookInfo().getTransactionstatus() == 200) {
                        // When the presenter's book already has transaction status 200, the book
                        // is refreshed instead of creating a new order; both outcomes go to
                        // onClickDirectPayAllBookDownloadListener.
                        mReadPayListener.requestRefresh(mReaderPresenter.getBookInfo(), onClickDirectPayAllBookDownloadListener);
                    } else {
                        mReadPayListener.requestDirectPayOrder(mReaderPresenter.getSettingsData(), mReaderPresenter.getBookInfo(),
                                onClickDirectPayAllBookDownloadListener, this, mbInfo);
                    }
                } else if (BookTypeUtils.isCoinPayBook(bookInfo)) {
                    //书币付款流程
                    mReadPayListener.onBuyBookButtonClick(settings, bookInfo, chapterInfo, onClickAllBookDownloadSuccessListener, mbInfo);
                }

            }
        }
    }

    @Override
    public float getUserBalance() {
        // Returns 0 when the balance string is null or not a number, after logging the parse
        // error. Example: "12.50" gives 12.5 and "" gives 0.
        final UserInfo userInfo = AccountManager.getInstance().getUserInfo();
        String balance = userInfo.getBalance();
        float balanceFloat = 0;
        try {
            balanceFloat = Float.valueOf(balance);
        } catch (Exception e) {
            LogUtils.error(TAG, e);
        }
        return balanceFloat;
    }

    @Override
    public float getBookPrice(Y4BookInfo bookInfo) {
        // Looks up the stored book with an empty source id for the current account. Returns the
        // stored price unless the book is missing, the price is -1, or the price compares equal to
        // 0; in those cases it returns 0.
        BookInfo book = BookInfoProvider.getInstance().getBookInfo("", bookInfo.getBookID(), getUserId_2());
        if (book != null && book.getBookPrice() != -1 && !CommonUtils.isEqualFloat(book.getBookPrice(), 0)) {
            return book.getBookPrice();
        }
        return 0;
    }

    @Override
    public int getUserDouTicketNum() {
        // Any value that does not parse as an integer, including decimal text such as "3.0", is
        // logged and gives 0.
        UserInfo userInfo = AccountManager.getInstance().getUserInfo();
        String douNum = userInfo.getDouTicketNum();
        int douTicketNum = 0;
        try {
            douTicketNum = Integer.valueOf(douNum);
        } catch (Exception e) {
            LogUtils.error(TAG, e);
        }
        return douTicketNum;
    }

    @Override
    public boolean couldUseMemberPrivilege(Y4ChapterInfo chapterInfo) {
        // True when either the chapter-coupon route or the full-coupon route applies. Example: 2
        // chapter coupons with pay mode 2 and disType "0" pass the first route. No chapter
        // coupons, 1 full coupon, VIP coupon support and disType "2" pass the second route even
        // with pay mode 2. A null chapter or an empty pay mode gives false.
        boolean could = false;
        if (chapterInfo != null && !TextUtils.isEmpty(chapterInfo.getPayMode())) {
            final Y4BookInfo bookInfo = mReaderPresenter.getBookInfo();
            final UserInfo userInfo = AccountManager.getInstance().getUserInfo();
            final int payMode = Integer.valueOf(chapterInfo.getPayMode());
            if ((userInfo.getChapterCouponNum() > 0 && payMode == 2 && !TextUtils.equals(bookInfo.getDisType(), "2")) || (userInfo.getFullCouponNum() > 0 && bookInfo.isSupportVipCoupon() && (payMode == 1 || TextUtils.equals(bookInfo.getDisType(), "2")))) {
                could = true;
            }
        }
        return could;
    }

    /**
     * 获取本章批量购买折扣
     *
     * @param cid
     * @return
     */
    @Override
    public int getCurChapterBatchBarginCount(String cid) {
        // Returns 0 before the pay delegate exists.
        return mReadPayListener != null ? mReadPayListener.getCurChapterBatchBarginCount(cid) : 0;
    }

    @Override
    public void onBatchDownloadButtonClick(SettingsData settings,
                                           Y4BookInfo bookInfo, Y4ChapterInfo chapterInfo) {
        // Batch download goes ahead only when the presenter's book has batch buy "1"; any other
        // value ignores the click.
        if ("1".equals(mReaderPresenter.getBookInfo().getBatchBuy())) {
            if (mReadPayListener != null) {
                mReadPayListener.onBatchDownloadButtonClick(settings, bookInfo,
                        chapterInfo, this);
            }
        }
    }

    @Override
    public void onReadPayChapterSuccess(String cid) {
        LogUtils.debug(TAG, "onReadPayChapterSuccess cid:" + cid);
        // For whole-book subtypes a chapter purchase counts as buying the book and refreshes the
        // catalog; other books switch to the bought chapter. With no presenter book the callback
        // is ignored, including the pending direct-buy statistic.
        Y4BookInfo book = mReaderPresenter.getBookInfo();
        if (book != null) {
            if (mClickDirectBuy) {
                mClickDirectBuy = false;
                onStatisticsEvent("ReadActivity", "r_c_btn_7_s", null);
            }
            if (BookTypeUtils.isWholeBookSubType(book.getBookSubType())) {
                onReadPayBookSuccess();
            } else {
                handlePayChaterSuccess(cid);
            }
        }
    }

    /**
     * 章节购买失败时，对相应的表项进行更新，并刷新页面
     * @param buyInfo
     */
    @Override
    public void onBuyFail(BuyErrorInfo buyInfo) {
        // Error code 20205 sets the current chapter's pay mode to 1 in the model, and 20309 marks
        // the book as monthly; both redraw the page. Other codes, or a null error, leave the
        // screen as it is.
        if (buyInfo != null) {
            switch (buyInfo.getErrorCode()) {
                case 20205:
                    Y4ChapterInfo chapterInfo = mReaderModel.getBookInfo().getCurChapter();
                    mReaderModel.updateChapterPayMode(chapterInfo.getCid(), 1);
                    mReaderModel.refreshPage();
                    break;
                case 20309:
                    mReaderModel.getBookInfo().setMonthPay(true);
                    mReaderModel.refreshPage();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onReadPayBookSuccess() {
        dealReadPayBookSuccess(false);
    }

    /**
     * 同时处理购买全本和全本下载成功之后的逻辑
     *
     * @param removeChapterAfterDownloadFinish 是否因为全本下载成功，才来处理这些逻辑
     */
    private void dealReadPayBookSuccess(boolean removeChapterAfterDownloadFinish) {
        // The book is marked paid first. The catalog is refreshed for a whole-book download even
        // when offline, and otherwise only when the network is available; the same flag is passed
        // on to refreshCatalog.
        mReaderModel.markBookPaid();
        if (removeChapterAfterDownloadFinish || NetworkUtils.isNetworkAvailable(NorvezaApplication.getContext())) {
            getCatalogView().refreshCatalog(removeChapterAfterDownloadFinish);
        }
    }

    @Subscribe
    public void onEventMainThread(BookStateEvent event) {
        // Needs both the current chapter and its catalog entry. It then reloads the privilege
        // record, refreshes the model's privilege state and requests discounts again. The page is
        // redrawn here only when no preferential offer applies and the chapter type is "1".
        if (!mHasRequestDiscountInfo) {
            mHasRequestDiscountInfo = true;
            Y4BookInfo bookInfo = mReaderModel.getBookInfo();
            if (bookInfo != null) {
                Y4ChapterInfo y4ChapterInfo = bookInfo.getCurChapter();
                Y4CatalogInfo y4CatalogInfo = mReaderModel.getCurrentCatalog();
                UserInfo userInfo = AccountManager.getInstance().getUserInfo();
                if (y4ChapterInfo != null && y4CatalogInfo != null) {
                    getPrivilegeInfoFromDB();
                    mReaderModel.refreshPrivilegeState();
                    requestPayDiscountInfo(false);
                    if (!PayUtils.hasPreferential(y4CatalogInfo, bookInfo, userInfo)) {
                        if ("1".equalsIgnoreCase(y4ChapterInfo.getChapterType())) {
                            mReaderModel.refreshPage();
                        }
                    }
                }
            }
        }
    }

    @Subscribe
    public void onEventMainThread(MonthlyPayEvent event) {
        // Month state 1 clears the book's monthly flag, 0 sets it, and any other state leaves it
        // unchanged.
        Y4BookInfo bookInfo = mReaderPresenter.getBookInfo();
        if (bookInfo != null) {
            if (event.getMonthState() == 1) {
                bookInfo.setMonthPay(false);
            } else if (event.getMonthState() == 0) {
                bookInfo.setMonthPay(true);
            }
            // Type 1 with success while the book is monthly counts as the chapter being bought:
            // comic books use the model's current chapter id, and other books use the chapter
            // under the monthly pay button's rectangle. Type 2 goes through the database update
            // below, and any other event just reloads the chapter.
            if (event.isMonthlyPaySuccess() && bookInfo.isMonthPay() && event.getType() == 1) {
                String cid = null;
                //开通包月成功，刷新当前章节
                if (BookTypeUtils.isComicsSubType(bookInfo.getBookSubType())) {
                    cid = mReaderModel.getChapterId();
                } else {
                    RectF rectF = mReaderModel.getRenderState().getButtonRect("pay_monthly_button_key");
                    cid = mReaderModel.getChapterAtPoint(rectF).getCid();
                }
                onReadPayChapterSuccess(cid);
            } else if (event.getType() == 2) {
                // Set on the in-memory book immediately, before the worker updates the stored
                // book.
                bookInfo.setDisType("5");
                new TaskManager(CommonUtils.getTaskName("superUserOpenSuccess"))
                        .addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                            @Override
                            public TaskData onExecute(TaskData taskData) {
                                // The worker rewrites the stored book's discount type and
                                // catalog-update marker, marks the current catalog entry and
                                // chapter as paid with pay mode 0 and chapter type 1, and writes
                                // the paid state to the catalog table, all before the UI step
                                // runs.
                                BookInfoBean bookInfoBean = BookInfoProvider.getInstance().getBookInfoBean(bookInfo.getSourceID(), bookInfo.getBookID(), bookInfo.getUserID());

                                //更新本地书籍缓存中disType的状态，避免逻辑上的不统一
                                bookInfoBean.setUpdateCatalog(2);
                                bookInfoBean.setDisType("5");
                                BookInfoProvider.getInstance().saveOrUpdateBookInfo(bookInfoBean);

                                //刷新本地目录状态
                                Y4CatalogInfo catalogInfo = mReaderModel.getCurrentCatalog();
                                catalogInfo.setPayState(1);
                                catalogInfo.setPayMode(0);

                                //刷新本地章节的状态
                                Y4ChapterInfo chapterInfo = mReaderModel.getCurrentChapter();
                                chapterInfo.setPayMode(String.valueOf(0));
                                chapterInfo.setChapterType(String.valueOf(1));
                                //更新本地数据库目录表中的信息，由未购买状态刷新至已经购买
                                BookCatalogDataHelper.getInstance().updateCatalogToPaid(catalogInfo.getBookID(), "", bookInfo.getUserID(), catalogInfo.getChapterId());
                                return taskData;
                            }
                        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public TaskData onExecute(TaskData taskData) {
                        // Setting the flag stops showPrivilegeDialog from opening on the next page
                        // load; onRequestDiscountFinish clears it when discount type "5" arrives
                        // as a change. The bought chapter is then found from the monthly button's
                        // rectangle, and the catalog list is reloaded.
                        hasShowPrivilegeDialog = true;
                        RectF rectF = mReaderModel.getRenderState().getButtonRect("pay_monthly_button_key");
                        String cid = mReaderModel.getChapterAtPoint(rectF).getCid();
                        onReadPayChapterSuccess(cid);
                        getCatalogList();
                        return null;
                    }
                }).execute();
            } else {
                mReaderModel.refreshChapter();
            }
        }
    }

    @Subscribe
    public void onEventMainThread(PaymentEvent event) {
        // Result types 15 and 16 report a book type error with kind 1, and 18 reports it with kind
        // 2. An OK result redraws the page only for the four response codes listed; any other
        // result type is ignored.
        int resultCode = event.getResultType();
        if (resultCode == 15 || resultCode == 16) {
            if (mReadDataListener != null) {
                mReadDataListener.onBookTypeError(mReaderPresenter.getBookInfo(), 1);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            NetResponse<BuyBookInfo> response = event.getResponse();
            if (response != null && (response.getCode().intValue() == 20201
                    || 20219 == response.getCode().intValue()
                    || 20220 == response.getCode().intValue()
                    || 20221 == response.getCode().intValue())) {
                mReaderModel.refreshPage();
            }
        } else if (resultCode == 18) {
            if (mReadDataListener != null) {
                mReadDataListener.onBookTypeError(mReaderPresenter.getBookInfo(), 2);
            }
        }
    }

    public void handlePayResult(int resultCode, Intent data) {
        if (mReadPayListener != null) {
            // A missing intent counts as a non-monthly result with no payment info. Monthly
            // results go to handleOpenMonthly, and all others go to handlePayResult with the
            // presenter's book.
            boolean isMonthly = false;
            PaymentInfo paymentInfo = null;
            if (data != null) {
                isMonthly = data.getBooleanExtra("isMonthly", false);
                paymentInfo = (PaymentInfo) data.getSerializableExtra("paymentInfo");
            }
            if (isMonthly) {
                mReadPayListener.handleOpenMonthly(resultCode, paymentInfo);
            } else {
                Y4BookInfo y4BookInfo = mReaderPresenter.getBookInfo();
                mReadPayListener.handlePayResult(resultCode, y4BookInfo, paymentInfo);
            }
        }
    }

    /**
     * 处理章节购买成功的响应，切换并加载对应章节。
     */
    private void handlePayChaterSuccess(String cid) {
        LogUtils.debug(TAG, "handlePayChaterSuccess cid:" + cid);
        // Skipped when the model says the current chapter cannot switch to cid. Otherwise the
        // presenter's book is pointed at cid and marked as a paid, readable chapter before the
        // model loads it in the SPECIFIED direction.
        Y4ChapterInfo curChapterInfo = mReaderModel.getCurrentChapter();

        if (mReaderModel.isChapterSwitchable(curChapterInfo, cid)) {
            LogUtils.debug(TAG, "onRequestLoadChapterStart cid:" + cid);
            mReaderModel.prepareLoadChapter(cid);
            final Y4BookInfo bookinfo = mReaderPresenter.getBookInfo();
            bookinfo.getCurChapter().setCid(cid);
            bookinfo.getCurChapter().setPayMode("0");
            final String userId = bookinfo.getUserID();
            // Defaults to needing a manual purchase when there is no pay delegate; otherwise the
            // delegate decides from the book and user.
            boolean isBN = true;
            if (mReadPayListener != null) {
                isBN = mReadPayListener.isManualBuy(bookinfo.getBookID(), userId);
            }
            LogUtils.debug(TAG, "isNeedBuy:" + isBN);
            bookinfo.setNeedBuy(isBN);
            // Books of type 10 keep their type; every other type is set to 1.
            if (bookinfo.getBookType() != 10) {
                bookinfo.setBookType(1);
            }
            bookinfo.getCurChapter().setChapterType(String.valueOf(1));
            mReaderModel.updateChapterPayMode(cid, 1);
            mReaderModel.loadPage(ReaderDirection.SPECIFIED);
        }
    }

    /**
     * 请求折扣及特权信息
     */
    @Override
    public void requestPayDiscountInfo(boolean isForce) {
        // Does nothing until both the delegate and the presenter exist; isForce is passed straight
        // to the delegate and is true only in the price-check paths.
        if (mReadPayListener != null && mReaderPresenter != null) {
            mReadPayListener.checkBookDiscountAndPrivilegeOnLine(this, mReaderPresenter.getBookInfo(), isForce);
        }
    }

    /**
     * 请求简介
     */
    public void requestBookDesc() {
        // Requested only while the book description is still empty, so a description that is
        // already loaded is not fetched again.
        if (mReadPayListener != null && mReaderPresenter != null &&
                mReaderPresenter.getBookInfo() != null
                && TextUtils.isEmpty(mReaderPresenter.getBookInfo().getBookDesc())) {
            mReadPayListener.requestBookDesc(mReaderPresenter.getBookInfo());
        }
    }

    /**
     * Outcome callbacks for refreshes and direct pay orders started from the first and second
     * buttons. Success marks the book paid, with a catalog refresh that depends on the network;
     * cancel resumes reading; failure shows the pay error.
     */
    private ReadPayListener.DirectPayListener requestDirectPayOrderListener = new ReadPayListener.DirectPayListener() {

        @Override
        public void onPaySuccess() {
            onReadPayBookSuccess();
        }

        @Override
        public void onPayCancel() {
            mReaderModel.resumeReading();
        }

        @Override
        public void onPayFailed() {
            mReaderModel.showPayError();
        }

    };

    /**
     * Same as requestDirectPayOrderListener except that success passes true, so the catalog is
     * refreshed even without a network.
     */
    private ReadPayListener.DirectPayListener onClickDirectPayAllBookDownloadListener = new ReadPayListener.DirectPayListener() {
        @Override
        public void onPaySuccess() {
            dealReadPayBookSuccess(true);
        }

        @Override
        public void onPayCancel() {
            mReaderModel.resumeReading();
        }

        @Override
        public void onPayFailed() {
            mReaderModel.showPayError();
        }
    };

    /**
     * 全本下载对应的成功回调接口。
     */
    private ReadPayListener.PayResultListener onClickAllBookDownloadSuccessListener = new ReadPayListener.PayResultListener() {

        // Only the whole-book callback does anything here; chapter success and failure are left
        // empty on the download path.
        @Override
        public void onReadPayChapterSuccess(String sectionKey) {

        }

        @Override
        public void onReadPayBookSuccess() {
            dealReadPayBookSuccess(true);
        }

        @Override
        public void onBuyFail(BuyErrorInfo errorInfo) {

        }
    };

    /**
     * 注册优惠数据监听
     */
    private void registerPreferentialListener() {
        // Registers with the presenter's book and turns on the model's preferential listening only
        // when the delegate reports success; each update passes the chapter id and price straight
        // to the model. Called from onResume and on each discount result, and expects the delegate
        // to exist.
        Y4BookInfo bookInfo = mReaderPresenter.getBookInfo();
        boolean result = mReadPayListener.registerPreferentialListener(new ReadPayListener.PreferentialListener() {
            @Override
            public void onPreferentialUpdate(long cid, int price) {
                mReaderModel.updatePreferential(cid, price);
            }
        }, bookInfo);
        if (result) {
            //关注福利状态监听
            mReaderModel.setPreferentialListening(true);
        }
    }

    @Override
    public void resetBookPayType(Y4BookInfo y4BookInfo) {
        mReadPayListener.resetBookPayType(y4BookInfo);
    }

    @Override
    public void onJumpToCover(String bookName) {
        mReadPayListener.onJumpToCover(bookName);
    }

    /**
     * 翻页停止
     */
    @Override
    public void onPageTurnStoped(String cid) {
        // Looks up dou ticket recommendations for the chapter where paging stopped, but only for
        // accounts with no chapter coupons; the result handler is wrapped with ListenerWrapper
        // before it is handed over.
        Y4BookInfo bookInfo = mReaderPresenter.getBookInfo();
        final UserInfo userInfo = AccountManager.getInstance().getUserInfo();
        //如果没有章节券，则拉取豆券信息
        if (mReadPayListener != null && userInfo.getChapterCouponNum() <= 0) {
            mReadPayListener.pullRecommendInfoFromDouTicket(bookInfo.getUserID(), bookInfo.getBookID(), cid, ListenerWrapper.wrap(onPullRecommendInfoListener));
        }
    }

    private ReadPayListener.RecommendInfoListener onPullRecommendInfoListener = new ReadPayListener.RecommendInfoListener() {
        @Override
        public void onRecommendInfo(String cid, int douPrice, List<String> diffFid, boolean needRefresh) {
            // When diffFid contains the current cid or "-1" and the chapter type is "-4" or "0",
            // the catalog entry is marked paid and redrawn while the activity is not finishing,
            // and the buy dialog is dismissed. A match on the cid alone still turns off the button
            // update.
            boolean needUpdateMemberBtn = true;
            final Y4BookInfo bookInfo = mReaderModel.getBookInfo();
            if (diffFid != null && !diffFid.isEmpty() && bookInfo != null && bookInfo.getCurChapter() != null) {
                LogUtils.debug(TAG, "pullRecommendInfoFromDouTicket success and different cid is not empty");
                Y4ChapterInfo chapterInfo = bookInfo.getCurChapter();
                String currentCid = chapterInfo.getCid();
                if ((!TextUtils.isEmpty(currentCid) && diffFid.contains(currentCid)) || diffFid.contains("-1")) {
                    LogUtils.debug(TAG, "pullRecommendInfoFromDouTicket success and refresh current page");

                    if ("-4".equalsIgnoreCase(chapterInfo.getChapterType()) || String.valueOf(0).equalsIgnoreCase(chapterInfo.getChapterType())) {
                        if (!isFinishing()) {
                            // 修改目录
                            setCurChapterPaid();
                            mReaderModel.refreshPage();
                        }
                        if (mReadPayListener != null) {
                            mReadPayListener.disMissBuyDialog();
                        }
                    }
                    needUpdateMemberBtn = false;
                }

            }
            // Otherwise the button is updated only while the catalog entry is unpaid; with no
            // catalog entry it keeps the default of true.
            if (needUpdateMemberBtn && bookInfo != null && bookInfo.getCurChapter() != null) {
                Y4CatalogInfo catalogInfo = mReaderModel.getCurrentCatalog();
                if (catalogInfo != null) {
                    needUpdateMemberBtn = catalogInfo.getPayState() == 0;
                    LogUtils.debug(TAG, "update to updateBatchButton:" + needUpdateMemberBtn);
                }

            }

            UserInfo userInfo = AccountManager.getInstance().getUserInfo();
            // needRefresh takes priority over the button update, and the button update also
            // requires the account to have no chapter coupons. Example: needRefresh false, pay
            // state 0 and 0 coupons updates the recommend state with cid and douPrice.
            if (needRefresh) {
                mReaderModel.refreshPage();
            } else if (needUpdateMemberBtn && userInfo.getChapterCouponNum() <= 0) {
                mReaderModel.updateRecommendState(cid, douPrice);
            }
        }

        @Override
        public void onRecommendFailed() {
        }
    };

    private void setCurChapterPaid() {
        // Marks only the in-memory catalog entry as paid; nothing is written to the database here.
        if (mReaderModel != null) {
            final Y4CatalogInfo catalogInfo = mReaderModel.getCurrentCatalog();
            if (catalogInfo != null) {
                catalogInfo.setPayState(1);
            }
        }
    }

    /*
     * 获取用户的UserId
     * @return
     */
    @Override
    public String getUserId_2() {
        // Supplies the user id for the expiry-prompt DAO in onDestroy and the book lookup in
        // getBookPrice.
        return AccountUtils.getCurrentUserId();
    }

    @Override
    public void onMonthClick(String cid, boolean isStop) {
        if (mReadPayListener != null) {
            mReadPayListener.onMonthClick(cid, isStop);
        }
    }

    @Override
    public boolean onAutoBuyClick(String cid) {
        // Flips the cached UI auto-buy state for the book and marks it for saving in onPause.
        // Returns true when auto-buy has just been switched on, and false when it was switched off
        // or there is no book. Example: a stored state of 1 reads as on, gets switched off, and
        // the call returns false.
        boolean result = true;
        Y4BookInfo bookInfo = mReaderModel.getBookInfo();
        if (bookInfo != null) {
            mAutoBuyChanged = true;
            boolean nowAutoBuyState = getAutoBuyUIState(bookInfo);
            BookInfoProvider.getInstance().setCacheUIAutoBuyState(bookInfo.getBookID(), bookInfo.getUserID(), bookInfo.getSourceID(), !nowAutoBuyState);
            if (nowAutoBuyState) {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public void setReadContentDescription() {
        mReadViewManager.setReadContentDescription();
    }

    @Override
    public String getMonthPayMemberState() {
        // Returns null before onInit.
        return (mReadPayListener != null ? mReadPayListener.getMonthPayMemberState() : null);
    }

    @Override
    public boolean isPreferentialFree() {
        // Decided from the model's book and the current account only, without the catalog entry
        // that the BookStateEvent handler also passes.
        UserInfo userInfo = AccountManager.getInstance().getUserInfo();
        return PayUtils.hasPreferential(mReaderModel.getBookInfo(), userInfo);
    }

    @Override
    public int getMonthPayMemberExpireShowState() {
        // Reading the value uses it up: both prompt flags are cleared in memory on every call, and
        // the account is saved on a worker only when a prompt is returned. Super-monthly state "3"
        // with prompt 1 gives 3; otherwise monthly state "3" with its flag set gives 4; otherwise
        // 0. A second call then returns 0.
        UserInfo userInfo = AccountManager.getInstance().getUserInfo();
        boolean isMonthlyExpireShow = TextUtils.equals("3", userInfo.getMonthlyPaymentState()) && userInfo.isMonthlyPaymentExpireShow();
        boolean isSuperMonthlyExpireShow = TextUtils.equals("3", userInfo.getSuperMonthlyPaymentState()) && userInfo.getSuperMonthlyExpirePrompt() == 1;
        int monthlyExpireState = isSuperMonthlyExpireShow ? 3 : (isMonthlyExpireShow ? 4 : 0);
        userInfo.setMonthlyPaymentExpireShow(false);
        userInfo.setSuperMonthlyExpirePrompt(0);
        if (monthlyExpireState != 0) {
            new TaskManager(CommonUtils.getTaskName("getMonthPayMemberExpireShowState"))
                    .addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                        @Override
                        public TaskData onExecute(TaskData taskData) {
                            AccountManager.getInstance().saveUserInfo(userInfo);
                            return taskData;
                        }
                    }).execute();
        }
        return monthlyExpireState;
    }

    @Override
    public String getMonthExtraDiscount() {
        return (mReadPayListener != null ? mReadPayListener.getMonthExtraDiscount() : null);
    }

    private boolean checkIsPayLightNovelBook(Y4BookInfo bookInfo) {
        // Shows the update dialog whenever the book has the light novel subtype, and returns the
        // result of that same check.
        boolean isLigthNovelBook = BookTypeUtils.isLightNovelSubType(bookInfo.getBookSubType());
        if (isLigthNovelBook) {
            showUpdateView();
        }
        return isLigthNovelBook;
    }

    private void showUpdateView() {
        // One helper per activity, built on first use.
        if (mUpdateView == null) {
            mUpdateView = new UpdateDialogHelper(this);
        }
        mUpdateView.show();
    }

    @Override
    public void onJumpComicsChapterNeedShowUpdate() {
        showUpdateView();
    }

    @Override
    public boolean onBackClick() {
        // Returns whether a dialog took the back action; when it returns false, the caller
        // finishes the activity.
        return handleOnBack();
    }

    @Override
    public void onBackPressed() {
        // Finishes only when handleOnBack showed no dialog.
        if (!handleOnBack()) {
            finish();
        }
    }

    private boolean handleOnBack() {
        boolean handled = false;

        // At most one prompt per activity. The back dialog is tried first and needs setting flag
        // "2" for the current account, a book that needs buying and is not type 10, and a current
        // catalog entry that is not downloaded, is unpaid and has pay mode 1 or 2.
        if (!mShowBackDialog) {
            if (mReaderModel != null && AppSettings.getSettingFlag(AccountUtils.getCurrentUserId(), "2")) {
                Y4CatalogInfo y4CatalogInfo = mReaderModel.getCurrentCatalog();
                Y4BookInfo y4BookInfo = mReaderModel.getBookInfo();
                if (y4BookInfo != null && y4BookInfo.isNeedBuy()
                        && y4BookInfo.getBookType() != 10
                        && y4CatalogInfo != null && y4CatalogInfo.getDownloadState() == 0
                        && y4CatalogInfo.getPayState() == 0
                        && (1 == y4CatalogInfo.getPayMode() || 2 == y4CatalogInfo.getPayMode())) {

                    BackDialog backDialog = new BackDialog(this);
                    backDialog.show();
                    mShowBackDialog = true;
                    return true;
                }
            }

            // When no back dialog was shown, the recently-read prompt may take its place under its
            // own conditions.
            if (showRecentlyReadBookDialog()) {
                mShowBackDialog = true;
                handled = true;
            }
        }

        return handled;
    }


    @Override
    public void onRequestDiscountFinish(final DiscountInfo discountInfo) {
        // A null result changes nothing. Three flags collect what must be refreshed once every
        // field is merged: needReloadChapter redraws and may reload the catalog list,
        // needRefreshCatalog redraws with the title page recomputed, and
        // needIgnoreUpdateWalletView refreshes the top settings view.
        if (discountInfo == null) {
            return;
        }
        final Y4BookInfo bookInfo = mReaderPresenter.getBookInfo();
        boolean needRefreshCatalog = false;
        boolean needReloadChapter = false;
        boolean needIgnoreUpdateWalletView = false;

        //检查是否开启优惠数据监听
        registerPreferentialListener();

        String disType = discountInfo.getDisType();

        //书籍特权状态是否改变
        boolean privileger = "2".equals(disType) && discountInfo.isPrivilege();
        // True only when the discount type is "2" and the server reports a privilege. Example:
        // disType "3" with isPrivilege true gives false, which clears a set flag and requests a
        // reload.
        if (privileger != bookInfo.isPrivilege()) {
            bookInfo.setPrivilege(privileger);
            needReloadChapter = true;
        }

        //包月类型变化
        if (!TextUtils.equals(disType, bookInfo.getDisType())) {
            // A change of discount type refreshes the catalog unless the old type was "0": "3" to
            // "0" refreshes, while "0" to "3" does not from this step. onCatalogListChanged runs
            // on every change. A new type of "5" with the flag set shows the privilege dialog
            // once.
            needRefreshCatalog = !TextUtils.equals(bookInfo.getDisType(), "0");
            bookInfo.setDisType(disType);
            onCatalogListChanged();

            if(TextUtils.equals(disType, "5") && hasShowPrivilegeDialog){
                hasShowPrivilegeDialog = false;
                showPrivilegeDialog(Constant.DrawType.DRAW_PAGE_TYPE);
            }
        }

        // From here on, each field is copied only when it differs, and each copy requests a page
        // reload; fields that are unchanged leave the flags as they were.
        if (!TextUtils.equals(bookInfo.getPrivilegePrice(), discountInfo.getPrivilegePrice())) {
            bookInfo.setPrivilegePrice(discountInfo.getPrivilegePrice());
            needReloadChapter = true;
        }
        //优惠价格变化
        if (!TextUtils.equals(discountInfo.getDouPrice(), bookInfo.getDouPrice())) {
            bookInfo.setDouPrice(discountInfo.getDouPrice());
            needReloadChapter = true;
        }

        //系统优惠类型变化
        if (!TextUtils.equals(bookInfo.getPrivilegeType(), discountInfo.getPrivilegeType())) {
            bookInfo.setPrivilegeType(discountInfo.getPrivilegeType());
            needReloadChapter = true;
        }

        //剩余免费天
        if (!TextUtils.equals(bookInfo.getPrivilegeDay(), discountInfo.getPrivilegeDay())) {
            bookInfo.setPrivilegeDay(discountInfo.getPrivilegeDay());
            needReloadChapter = true;
        }
        if (!TextUtils.equals(bookInfo.getPrivilegeHour(), discountInfo.getPrivilegeHour())) {
            bookInfo.setPrivilegeHour(discountInfo.getPrivilegeHour());
            needReloadChapter = true;
        }
        if (!TextUtils.equals(bookInfo.getPrivilegeMinute(), discountInfo.getPrivilegeMinute())) {
            bookInfo.setPrivilegeMinute(discountInfo.getPrivilegeMinute());
            needReloadChapter = true;
        }
        if (!TextUtils.equals(bookInfo.getPrivilegeSecond(), discountInfo.getPrivilegeSecond())) {
            bookInfo.setPrivilegeSecond(discountInfo.getPrivilegeSecond());
            needReloadChapter = true;
        }

        if (bookInfo.getTransactionstatus() != discountInfo.getTransactionstatus()) {
            bookInfo.setTransactionstatus(discountInfo.getTransactionstatus());
            needReloadChapter = true;
        }

        if (bookInfo.getCommentCount() != discountInfo.getCommentCount()) {
            bookInfo.setCommentCount(discountInfo.getCommentCount());
            needReloadChapter = true;
        }

        if (!TextUtils.equals(bookInfo.getAuthorId(), discountInfo.getAuthorId())) {
            bookInfo.setAuthorId(discountInfo.getAuthorId());
            needReloadChapter = true;
        }

        // Both month-pay checks compare against the book's value before this method changes it;
        // the model is told only when it exists.
        if (bookInfo.isMonthPay() != discountInfo.isMonthPay() && mReaderModel != null) {
            mReaderModel.setMonthPayState(discountInfo.isMonthPay());
        }

        //包月功能
        if (bookInfo.isMonthPay() != discountInfo.isMonthPay()) {
            bookInfo.setMonthPay(discountInfo.isMonthPay());
            final Y4ChapterInfo y4ChapterInfo = bookInfo.getCurChapter();
            //检查修改目录和章节
            if (y4ChapterInfo != null) {
                // When monthly access is lost and the current chapter's catalog row is unpaid with
                // pay mode 1 or 2, the chapter type becomes -4. Any month-pay change refreshes the
                // catalog.
                final BookCatalogBean catalogBean = BookCatalogDataHelper.getInstance().getBookCatalogByCid(bookInfo.getUserID(), bookInfo.getBookID(), "", y4ChapterInfo.getCid());
                if (catalogBean != null) {
                    if (!discountInfo.isMonthPay() && catalogBean.getPayState() == 0
                            && (catalogBean.getPayMode() == 1 || catalogBean.getPayMode() == 2)) {
                        y4ChapterInfo.setChapterType(String.valueOf(-4));
                    }
                }
            }
            needRefreshCatalog = true;
        }

        //书籍是否隐藏
        if (bookInfo.isHide() != discountInfo.isHide() && discountInfo.isHide()) {
            //刷新界面
            bookInfo.setHide(discountInfo.isHide());
            // Only a change to hidden is handled, so a book that becomes visible again keeps its
            // old hide flag here. The title-page redraw and error report are posted, so they run
            // after this method returns.
            bookInfo.setOpen(discountInfo.isReadIsOpen());

            NorvezaApplication.getApplicationHandler().post(new Runnable() {
                @Override
                public void run() {
                    mReaderModel.getBookInfo().getCurChapter().setIsTitlePage(true);
                    mReaderModel.refreshChapter();
                    if (mReadDataListener != null) {
                        mReadDataListener.onBookTypeError(bookInfo, 2);
                    }
                }
            });
        }

        // 全本批量购买
        if (!TextUtils.equals(bookInfo.getBatchBuy(), discountInfo.getBatchBuy())) {
            bookInfo.setBatchBuy(discountInfo.getBatchBuy());
            needReloadChapter = true;
        }

        //批量购买折扣
        if (!TextUtils.equals(bookInfo.getBatchDiscount(), discountInfo.getBatchDiscount())) {
            bookInfo.setBatchDiscount(discountInfo.getBatchDiscount());
            needReloadChapter = true;
        }

        //打赏
        if (bookInfo.getRewardState() != discountInfo.getRewardState()) {
            // Changes to reward, recommend ticket and month ticket state always refresh the top
            // settings view, but reload the page only for books other than type 10.
            if (bookInfo.getBookType() != 10) {
                needReloadChapter = true;
            }
            bookInfo.setRewardState(discountInfo.getRewardState());
            needIgnoreUpdateWalletView = true;
        }

        //推荐票
        if (bookInfo.getRecommendTicketState() != discountInfo.getRecommendTicketState()) {
            if (bookInfo.getBookType() != 10) {
                needReloadChapter = true;
            }
            bookInfo.setRecommendTicketState(discountInfo.getRecommendTicketState());
            needIgnoreUpdateWalletView = true;
        }

        //月票
        if (bookInfo.getMonthTicketState() != discountInfo.getMonthTicketState()) {
            if (bookInfo.getBookType() != 10) {
                needReloadChapter = true;
            }
            bookInfo.setMonthTicketState(discountInfo.getMonthTicketState());
            needIgnoreUpdateWalletView = true;
        }

        if (needIgnoreUpdateWalletView) {
            // Posted through UiThreadHelper once, however many of the three states changed.
            UiThreadHelper.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshSettingTopViewAfterMenuChanged();
                }
            });
        }

        //支持活动折扣的价格变化
        if (!TextUtils.equals(bookInfo.getDiscount(), discountInfo.getDiscount())) {
            bookInfo.setDiscount(discountInfo.getDiscount());
            needReloadChapter = true;
        }

        //绑定的电子书书号
        if (!TextUtils.equals(bookInfo.getRelateBid(), discountInfo.getRelationBookId())) {
            bookInfo.setRelateBid(discountInfo.getRelationBookId());
            needReloadChapter = true;
        }
        //绑定的有声书书号
        if (!TextUtils.equals(bookInfo.getRelateAudioBid(), discountInfo.getRelationAudiobookId())) {
            bookInfo.setRelateAudioBid(discountInfo.getRelationAudiobookId());
            needReloadChapter = true;
        }
        //绑定的分类
        if (!TextUtils.equals(bookInfo.getRelateTopClass(), discountInfo.getRelationTopclass())) {
            bookInfo.setRelateTopClass(discountInfo.getRelationTopclass());
            needReloadChapter = true;
        }

        //有声书的信息更新
        AudioBookInfo audiobookInfo = discountInfo.getAudiobookInfo();
        // Audio book data is optional; when present, its play count and cp intro are copied into
        // the book.
        if (audiobookInfo != null) {
            //播放次数
            if (bookInfo.getReadCount() != audiobookInfo.getPlayCount()) {
                bookInfo.setReadCount(audiobookInfo.getPlayCount());
                needReloadChapter = true;
            }
            //cp栏的信息
            if (!TextUtils.equals(bookInfo.getCpIntro(), audiobookInfo.getCpIntro())) {
                bookInfo.setCpIntro(audiobookInfo.getCpIntro());
                needReloadChapter = true;
            }
        }

        List<String> buyDifferCids = discountInfo.getBuyDiffCids();

        final Y4ChapterInfo chapterInfo = bookInfo.getCurChapter();
        boolean needRefreshCurrentChapter = false;
        // The current chapter is marked paid when buyDifferCids lists its cid or "-1" and its type
        // is "-4" or "0". This forces a catalog refresh and, through dismissBuyDialog, closes the
        // buy dialog.
        if (chapterInfo != null) {
            String cid = chapterInfo.getCid();
            if (buyDifferCids != null && !buyDifferCids.isEmpty()
                    && (buyDifferCids.contains(cid) || buyDifferCids.contains("-1"))
                    && ("-4".equalsIgnoreCase(chapterInfo.getChapterType()) || String.valueOf(0).equalsIgnoreCase(chapterInfo.getChapterType()))) {
                setCurChapterPaid();
                needRefreshCurrentChapter = true;
                needRefreshCatalog = true;
                LogUtils.debug(TAG, "RequestDiscount Finish\uff0cand different cid is not empty want to refresh current chapter");
            }
        }

        if (needReloadChapter) {
            final Y4ChapterInfo currentChapterInfo = bookInfo.getCurChapter();
            // The reload redraw is skipped when the chapter index written as text equals the cid,
            // and for comic and whole-book subtypes. Example: index 12 with cid "12" is skipped,
            // while index 12 with cid "845" is redrawn. The redraw is posted and checks
            // isFinishing again when it runs.
            if (!TextUtils.equals(String.valueOf(currentChapterInfo.getChapterIndex()), currentChapterInfo.getCid())
                    && !BookTypeUtils.isComicsSubType(bookInfo.getBookSubType()) && !BookTypeUtils.isWholeBookSubType(bookInfo.getBookSubType())) {
                NorvezaApplication.getApplicationHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!ReadActivity.this.isFinishing()) {
                            LogUtils.debug(TAG, "loadCurrentPage after request discount finished");
                            if (BookTypeUtils.shouldShowTitlePage(bookInfo)) {
                                bookInfo.getCurChapter().setIsTitlePage(true);
                            } else {
                                bookInfo.getCurChapter().setIsTitlePage(false);
                            }
                            mReaderModel.refreshPage();
                        }
                    }
                });
            }
            // Separately from the redraw, the catalog list is reloaded when the stored book has
            // update-catalog value 2 and the model already holds a catalog list.
            BookInfo bookInfo1 = BookInfoProvider.getInstance().getBookInfo(bookInfo.getSourceID(), bookInfo.getBookID(), bookInfo.getUserID());
            if (bookInfo1 != null && 2 == bookInfo1.getUpdateCatalog() && mReaderModel.getCatalogList() != null) {
                UiThreadHelper.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        getCatalogList();
                    }
                });
            }
        }

        boolean needUpdateWalletView = false;
        //再次检查钱包数据
        BookDiscountUserWalletInfo bookDiscountUserWalletInfo = discountInfo.getUserWalletInfo();
        UserInfo userInfo = AccountManager.getInstance().getUserInfo();
        // Any difference between the account and the wallet data in balance, ticket count, full
        // coupons or chapter coupons triggers a wallet update and a catalog refresh.
        if (bookDiscountUserWalletInfo != null) {
            if (!TextUtils.equals(userInfo.getBalance(), bookDiscountUserWalletInfo.getBalance())) {
                needUpdateWalletView = true;
            }
            if (!TextUtils.equals(userInfo.getDouTicketNum(), bookDiscountUserWalletInfo.getTicketNum())) {
                needUpdateWalletView = true;
            }
            if (userInfo.getFullCouponNum() != bookDiscountUserWalletInfo.getFullCouponNum()) {
                needUpdateWalletView = true;
            }
            if (userInfo.getChapterCouponNum() != bookDiscountUserWalletInfo.getChapterCouponNum()) {
                needUpdateWalletView = true;
            }
        }

        if (needUpdateWalletView) {
            needRefreshCatalog = true;
            updateUserWalletInfo(discountInfo);
        }

        // 支持vip支付折扣优惠
        if (bookInfo.isSupportVipCoupon() != discountInfo.isSupportVipCoupon()) {
            bookInfo.setSupportVipCoupon(discountInfo.isSupportVipCoupon());
            needRefreshCatalog = true;
        }
        // Copied into a final local so the posted runnable can read it; the buy dialog is
        // dismissed even when the activity is finishing, but the redraw is not done then.
        final boolean dismissBuyDialog = needRefreshCurrentChapter;
        if (needRefreshCatalog) {
            NorvezaApplication.getApplicationHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        LogUtils.debug(TAG, "RequestDiscount Finish\uff0cand refresh current chapter");
                        if (BookTypeUtils.shouldShowTitlePage(bookInfo)) {
                            bookInfo.getCurChapter().setIsTitlePage(true);
                        } else {
                            bookInfo.getCurChapter().setIsTitlePage(false);
                        }
                        mReaderModel.refreshPage();
                    }
                    if (dismissBuyDialog && mReadPayListener != null) {
                        mReadPayListener.disMissBuyDialog();
                    }
                }
            });
        }
    }

    private void updateUserWalletInfo(DiscountInfo discountInfo) {
        // Need-buy is recalculated for the current account only when AccountManager reports that
        // it updated the wallet for this book.
        if (discountInfo != null && discountInfo.getUserWalletInfo() != null) {
            BookDiscountUserWalletInfo bookDiscountUserWalletInfo = discountInfo.getUserWalletInfo();
            final Y4BookInfo bookInfo = mReaderPresenter.getBookInfo();
            if (AccountManager.getInstance().updateWalletInfo(bookInfo.getBookID(), bookDiscountUserWalletInfo)) {
                if (mReadPayListener != null) {
                    String userId = AccountManager.getInstance().getUserInfo().getUserId();
                    bookInfo.setNeedBuy(mReadPayListener.isManualBuy(bookInfo.getBookID(), userId));
                }
            }
        }

    }

    /**
     * 显示加载的等待页面。
     */
    public void showLoadingDialog(final String msg) {
        // Posted to the application handler so worker tasks can call it. The dialog is made
        // non-cancelable when it is created, and its message is replaced on each call.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mProcessLoading == null) {
                    mProcessLoading = new LoadingDialog(ReadActivity.this);
                    mProcessLoading.setCancelable(false);
                }
                mProcessLoading.setMessage(msg);
            }
        };
        NorvezaApplication.getApplicationHandler().post(runnable);
    }

    /**
     * 隐藏加载页面。
     */
    public void hideLoadingDailog() {
        // Also posted, so it runs after any earlier showLoadingDialog post; clearing the field
        // makes the next show build a new dialog.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mProcessLoading != null) {
                    mProcessLoading.dismiss();
                    mProcessLoading = null;
                }
            }
        };
        NorvezaApplication.getApplicationHandler().post(runnable);
    }

    /**
     * 根据具体的进度，以及最近阅读开启开关，决定是否显示最近阅读开启提示框。
     *
     */
    private boolean showRecentlyReadBookDialog() {
        // Offered only when reading progress is strictly between 0.30 and 0.50, the reader config
        // allows recently-read prompts, and the user has not been prompted yet. Example: 0.42
        // qualifies, while 0.30 and 0.50 do not.
        if (mReaderModel != null && mReaderModel.getReadPercent() > 0.30f &&
                mReaderModel.getReadPercent() < 0.50f
                && ReadConfigManager.getInstance(this).shouldShowRecentlyRead()
                && !AppSettings.isRecentlyReadPrompted()) {

            //弹框
            final RecentlyBookAlertView recentlyReadBookView = new RecentlyBookAlertView(this);
            final AlertDialog2 dialog = new AlertDialog2.AlertDialogBuilder(this)
                    //不可以回退键取消Cancelable
                    .setCancelable(false)
                    //位置
                    .setGravity(Gravity.BOTTOM)
                    //样式
                    .setContentView(recentlyReadBookView)
                    //背景
                    .setBackground(new ColorDrawable(getResources().getColor(com.norveza.controller.main.R.color.transparent)))
                    .build();
            // 设置取消按钮
            recentlyReadBookView.setNegativeListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The negative choice closes the dialog and finishes the reader without
                    // recording that the prompt was answered.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    finish();
                }
            });
            recentlyReadBookView.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // Records the prompt so it is not offered again, shows a toast and logs the
                    // event, then finishes just as the negative button does.
                    AppSettings.setRecentlyReadPrompted();
                    ToastUtils.showToast(getResources().getString(R.string.recently_read_book_dialog_success));
                    onStatisticsEvent("ReadActivity", "r_re_o97", null);
                    finish();
                }
            });
            // 关闭最近阅读
            ReadConfigManager.getInstance(this).setRecentlyReadEnabled(false);
            onStatisticsEvent("ReadActivity", "r_re_s96", null);
            return true;
        }
        return false;
    }

    @Override
    public void onPageLoaded(Constant.DrawType drawType) {
        // Every page load asks for the privilege dialog; showPrivilegeDialog filters by its flag,
        // the draw type and the book type.
        showPrivilegeDialog(drawType);
    }

    /**
     * 章节加载完后，显示特权弹框
     */
    private void showPrivilegeDialog(Constant.DrawType drawType) {
        final Y4BookInfo bookInfo = mReaderModel.getBookInfo();
        if (bookInfo == null) {
            return;
        }
        if (!hasShowPrivilegeDialog && !BookTypeUtils.isComicsType(bookInfo.getBookSubType()) && drawType == Constant.DrawType.DRAW_PAGE_TYPE) {
            // Set here, on the main thread, before the look-up: a page drawn again while it runs
            // (the chapter's first draw is followed at once by a refresh) asks no second time.
            // It stays set even when there is no text to show.
            hasShowPrivilegeDialog = true;
            // The look-up runs on a worker, and the dialog is posted back to the UI thread only
            // when the content has a non-empty description.
            new TaskManager(CommonUtils.getTaskName("show_privilege_dialog"), true)
                    .addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                        @Override
                        public TaskData onExecute(TaskData taskData) {
                            final PrivilegeInfo2 info = getPrivilegePromptContent(bookInfo.getUserID(), bookInfo);
                            if (info != null && !TextUtils.isEmpty(info.getDescription())) {
                                CommonUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new PrivilegeInfoDialog(mActivity).showPrivilegeInfo(info);
                                    }
                                });
                            }
                            return taskData;
                        }
                    })
                    .execute();
        }

    }

    public PrivilegeInfo2 getPrivilegePromptContent(String userId, Y4BookInfo bookInfo) {
        // An empty user id falls back to the current account's id.
        if (TextUtils.isEmpty(userId)) {
            userId = AccountManager.getInstance().getUserInfo().getUserId();
        }
        return PayUtils.getPrivilegePromptContent(userId, bookInfo);
    }

    @Override
    public PrivilegeInfo2 getPrivilegeInfo() {
        // Null until the background load started in onCreate or by a BookStateEvent has finished.
        return mPrivilegeContent;
    }

    @Override
    public boolean isReadCachedChapter(String chapterId, Y4CatalogInfo catalogInfo) {
        return PayUtils.isChapterCached(chapterId, catalogInfo);
    }

    private void getPrivilegeInfoFromDB() {
        new TaskManager(CommonUtils.getTaskName("get_Privilege_Info"), true)
                .addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public TaskData onExecute(TaskData taskData) {
                        final String userId = AccountManager.getInstance().getUserInfo().getUserId();

                        mPrivilegeContent = PayUtils.getPrivilegeContent(userId);
                        return taskData;
                    }
                }).execute();
    }

    @Override
    public void onReadAutoBuyReachLimit() {
        // Settings are hidden first. The limit dialog then appears only when the book takes VIP
        // coupons and the account has chapter coupons, or when the discount type is "3".
        getSettingView().hideSettings();
        final Y4BookInfo bookInfo = mReaderPresenter.getBookInfo();
        final UserInfo userInfo = AccountManager.getInstance().getUserInfo();
        final boolean showBook = bookInfo.isSupportVipCoupon() && userInfo.getChapterCouponNum() > 0;
        final boolean isMember = "3".equals(bookInfo.getDisType());
        if (showBook || isMember) {
            showAutoBuyLimit(mActivity, bookInfo, showBook, isMember);
        }
    }

    public void showAutoBuyLimit(final Activity activity, final Y4BookInfo bookInfo,
                                 final boolean showFirst, final boolean isMember) {
        // The dialog's benefits action opens member benefits and its chapter action buys the
        // chapter, both for the book's current chapter and with isMember as the first argument;
        // both require the pay delegate.
        AutoBuyLimitDialog autoBuyLimitDialog = new AutoBuyLimitDialog(activity, showFirst, isMember);
        autoBuyLimitDialog.setListener(new AutoBuyLimitDialog.AutoBuyLimitListener() {
            @Override
            public void onMemberBenefitsClick() {
                if (mReadPayListener != null) {
                    final UserInfo userInfo = AccountManager.getInstance().getUserInfo();
                    final MemberBenefitsInfo mbInfo = new MemberBenefitsInfo();
                    mbInfo.setBookBenefitTotal(userInfo.getFullCouponNum());
                    mbInfo.setChapterBenefitTotal(userInfo.getChapterCouponNum());
                    mbInfo.setSupportBenefit(bookInfo.isSupportVipCoupon());
                    mbInfo.setFromBenefitClick(true);
                    mbInfo.setBenefitsType(0);
                    mReadPayListener.onBuyMemberBenefitsButtonClick(isMember, mReaderPresenter.getSettingsData(), bookInfo, bookInfo.getCurChapter(), ReadActivity.this, mbInfo);
                }
            }

            @Override
            public void onChapterBuyClick() {
                if (mReadPayListener != null) {
                    final UserInfo userInfo = AccountManager.getInstance().getUserInfo();
                    final MemberBenefitsInfo mbInfo = new MemberBenefitsInfo();
                    mbInfo.setBookBenefitTotal(userInfo.getFullCouponNum());
                    mbInfo.setChapterBenefitTotal(userInfo.getChapterCouponNum());
                    mbInfo.setSupportBenefit(bookInfo.isSupportVipCoupon());
                    mbInfo.setFromBenefitClick(false);
                    mbInfo.setBenefitsType(0);
                    mReadPayListener.onBuyChapterButtonClick(isMember, mReaderPresenter.getSettingsData(), bookInfo, bookInfo.getCurChapter(), ReadActivity.this, mbInfo);
                }
            }

            @Override
            public void onRefreshRequested() {
                if (mReaderModel != null) {
                    mReaderModel.refreshPage();
                }
            }
        });
        autoBuyLimitDialog.show();
    }

    @Override
    public boolean getAutoBuyUIState(Y4BookInfo bookInfo) {
        // True only when the stored book exists and its buy checkbox state is 1; a null book or a
        // missing record gives false.
        boolean result = false;
        if (bookInfo != null) {
            BookInfo bookInf = BookInfoProvider.getInstance().getBookInfo(bookInfo.getSourceID(), bookInfo.getBookID(), bookInfo.getUserID());
            result = bookInf != null && 1 == bookInf.getBuyCheckboxSelectState();
        }
        return result;
    }

    @Subscribe
    public void onEventMainThread(ChapterUpdateEvent event) {
        // Copies the intro and the title-page intro from the stored book into the model's book
        // when a chapter update event arrives.
        if (mReaderModel != null && mReaderModel.getBookInfo() != null) {
            BookInfoBean bookInfoBean = BookInfoProvider.getInstance().getBookInfoBean(mReaderModel.getBookInfo().getSourceID(),
                    mReaderModel.getBookInfo().getBookID(), mReaderModel.getBookInfo().getUserID());
            mReaderModel.getBookInfo().setBookDesc(bookInfoBean.getBookIntro());
            mReaderModel.getBookInfo().setTitlePageIntro(bookInfoBean.getTitlePageIntro());
        }
    }
}
