/*
 * Runs the form where a writer enters name, ID card, phone, bank card, QQ and a card photo for
 * certification. On start it prefills fields from the signed-in account, from a per-user draft in
 * MonthTicketStore, or, when no draft exists and the network is up, from a server fetch. Both the
 * prefill fetch and the user's submit go through WriterUpgradeController, and every reply comes
 * back to handleMessage on the UI Handler, where the fetchMode field tells the two apart. A
 * successful submit clears the cached draft and server copy, then either refreshes writer info or
 * opens the protocol page, and closes the screen.
 */
package com.norveza.writer.upgrade;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountUtils;
import com.norveza.activity.image.ImagePickActivity;
import com.norveza.android.app.ActionBar;
import com.norveza.android.app.ActivityNavigator;
import com.norveza.android.net.ApiResponse;
import com.norveza.android.ui.NetImageView;
import com.norveza.android.ui.menu.ActionMenuItem;
import com.norveza.android.utils.BitmapLoader;
import com.norveza.android.utils.BitmapUtils;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.event.EventBus;
import com.norveza.base.common.MyTask;
import com.norveza.base.common.UiHandler;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.common.NorvezaUrls;
import com.norveza.common.utils.MonthTicketStore;
import com.norveza.controller.main.R;
import com.norveza.event.ProcessEvent;
import com.norveza.writer.WriterProtocolActivity;
import com.norveza.writer.WriterRepository;
import com.norveza.writer.WriterUtils;
import com.norveza.writer.attestation.WriterAuthorInfoBean;
import com.norveza.writer.attestation.WriterAuthorInfoView;

import org.json.JSONObject;

/**
 * 作家等级提交认证信息界面
 * 
 */
public class WriterUpgradeActivity extends ImagePickActivity implements UiHandler.HandlerCallback {

    private final String TAG = WriterUpgradeActivity.class.getSimpleName();
    /**
     * Created in onCreate with this activity as its callback; the model posts request results to
     * it, so they reach handleMessage on the UI thread.
     */
    private Handler mHandler = null;
    private WriterAuthorInfoView authorInfoView;
    private WriterUpgradeController upgradeController;
    /**
     * Created only on the background thread that runs after a successful submit.
     */
    private WriterRepository certifyHelper;
    private String levelUrl = "";
    /**
     * Next level value taken from a prefill reply or from the cached server copy; used to build
     * the protocol page URL after a successful submit.
     */
    private String levelNext = "";
    /**
     * isCertificate is set by applyCertificateInfo or cacheLevelInfo; handleMessage compares it
     * with "2" to decide whether to close the progress dialog and which path follows a successful
     * submit.
     */
    private String modifyFlag = "", isCertificate = "";

    private final static int SUBMIT_MENU_ID = 1137;
    /**
     * Null until onCreateOptionsMenuItems runs; enableSubmitIfChanged checks for null because the
     * text watchers also fire on the setText calls made during onCreate.
     */
    private ActionMenuItem submitMenuItem = null;

    private String submitFlag = "2", mFromPage = "";
    /**
     * "1" marks a request sent by fetchCertificateInfo and "0" a user submit; handleMessage reads
     * it to route a 200 reply. Only one value is kept, so a reply is routed by whichever request
     * set it last.
     */
    private String fetchMode = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_writer_certification);
        setTitle(getString(R.string.writer_certification));
        mHandler = new UiHandler(this);
        authorInfoView = (WriterAuthorInfoView) findViewById(R.id.writer_certification_info_view);
        authorInfoView.init(this, this);
        modifyFlag = getIntent().getStringExtra("modifyFlag");
        // upgradeType extra from launch; "1" makes a successful writer-info refresh post a
        // ProcessEvent, and the value is also passed on to the protocol page.
        mFromPage = getIntent().getStringExtra("upgradeType");
        WriterAuthorInfoView.EditViews mEditViews = authorInfoView.getEditViews();
        // Any change to these four fields enables the submit menu item; the QQ field is not
        // watched.
        mEditViews.getRealNameView().addTextChangedListener(mContentWatcher);
        mEditViews.getCardIdView().addTextChangedListener(mContentWatcher);
        mEditViews.getMobileView().addTextChangedListener(mContentWatcher);
        mEditViews.getBankCardView().addTextChangedListener(mContentWatcher);
        upgradeController = new WriterUpgradeController();
        // 将登录用户的手机号作为默认手机号填充
        String phone = AccountManager.getInstance().getCurrentAccount().getMobile();
        if (!TextUtils.isEmpty(phone)) {
            mEditViews.getMobileView().setText(phone);
        }

        // fetchCertificateInfo only asks the server when no draft is cached, and
        // fillEditViewsFromCache only acts when one is, so the server reply and the cached draft
        // never both fill the form.
        if (NetworkUtils.isNetworkConnected(this)) {
            fetchCertificateInfo();
         }
         fillEditViewsFromCache();
         String writerInfo = MonthTicketStore.getWriterInfo(this, AccountUtils.getUserId());
         String writerNetInfo = MonthTicketStore.getWriterNetInfo(this);
         isSameUserInfo(writerInfo, writerNetInfo);
    }

    /**
     * Compares realName, cardId, mobile and bankcard between two JSON strings with
     * TextUtils.equals; the first mismatch returns false, otherwise the method returns true.
     */
    private boolean isSameUserInfo(final String localInfo, final String netInfo) {
        boolean isSameUserInfo = false;
        try {
            JSONObject cacheObject = new JSONObject(localInfo);
            JSONObject netObject = new JSONObject(netInfo);
            if (!TextUtils.equals(cacheObject.optString("realName"), netObject.optString("realName"))) {
                return false;
            }
            if (!TextUtils.equals(cacheObject.optString("cardId"), netObject.optString("cardId"))) {
                return false;
            }
            if (!TextUtils.equals(cacheObject.optString("mobile"), netObject.optString("mobile"))) {
                return false;
            }
            if (!TextUtils.equals(cacheObject.optString("bankcard"), netObject.optString("bankcard"))) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        isSameUserInfo = true;
        return isSameUserInfo;
    }

    /**
     * Leaving with the back key stores the current field contents as the per-user draft, so the
     * next visit refills them through fillEditViewsFromCache.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        saveWriterInfo();
    }

    /**
     * Returns the card image URL from the per-user draft, or an empty string when there is no
     * draft or it does not parse.
     */
    private String getSavedCardFrontUrl() {
        String writerInfo = MonthTicketStore.getWriterInfo(this, AccountUtils.getUserId());
        if (!TextUtils.isEmpty(writerInfo)) {
            try {
                JSONObject jObj = new JSONObject(writerInfo);
                return jObj.optString("cardFrontImgUrl");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Refills the fields from the per-user draft written by saveWriterInfo. Mobile is set only
     * when the draft holds a non-empty value, so the account phone filled in onCreate survives an
     * empty draft entry.
     */
    private void fillEditViewsFromCache() {
        String writerInfo = MonthTicketStore.getWriterInfo(this, AccountUtils.getUserId());
        if (!TextUtils.isEmpty(writerInfo)) {
            try {
                JSONObject jObj = new JSONObject(writerInfo);
                WriterAuthorInfoView.EditViews mEditViews = authorInfoView.getEditViews();
                mEditViews.getRealNameView().setText(jObj.optString("realName"));
                mEditViews.getCardIdView().setText(jObj.optString("cardId"));
                if (!TextUtils.isEmpty(jObj.optString("mobile"))) {
                    mEditViews.getMobileView().setText(jObj.optString("mobile"));
                }
                mEditViews.getBankCardView().setText(jObj.optString("bankcard"));
                String qq = jObj.optString("qq");
                if (TextUtils.equals(qq, "null")) {
                    qq = "";
                }
                mEditViews.getQqView().setText(qq);

                // A cached card URL is passed to the view at once; its image is loaded off the UI
                // thread and shown when it arrives.
                final String cardUrl = jObj.optString("cardFrontImgUrl");
                if (!TextUtils.isEmpty(cardUrl)) {
                    authorInfoView.setCardImage(null, cardUrl);
                    BitmapLoader.loadImage(cardUrl, new NetImageView.ImageLoadListener() {
                        @Override
                        public void onLoadingComplete(String imageUrl, View view, final Bitmap bitmap) {
                            super.onLoadingComplete(imageUrl, view, bitmap);
                            // Callbacks for another URL or with no bitmap are ignored.
                            if (TextUtils.equals(imageUrl, cardUrl) && bitmap != null) {
                                CommonUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
                                        authorInfoView.setCardImage(bd, cardUrl);
                                    }
                                });
                            }
                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves every field plus the card image URL as a JSON draft under the current user id. The
     * view's current URL wins; when it is empty the URL already in the draft is kept, so leaving
     * without picking a new photo does not drop the old one.
     */
    private void saveWriterInfo() {
        JSONObject jObject = new JSONObject();
        try {
            WriterAuthorInfoView.EditViews mEditViews = authorInfoView.getEditViews();
            jObject.put("realName", mEditViews.getRealNameView().getText());
            jObject.put("cardId", mEditViews.getCardIdView().getText());
            jObject.put("mobile", mEditViews.getMobileView().getText());
            jObject.put("bankcard", mEditViews.getBankCardView().getText());
            jObject.put("qq", mEditViews.getQqView().getText());
            String url = authorInfoView.getWriterAuthorInfoBean().getCardFrontImgUrl();
            if (!TextUtils.isEmpty(url)) {
                jObject.put("cardFrontImgUrl", url);
            } else {
                jObject.put("cardFrontImgUrl", getSavedCardFrontUrl());
            }
        } catch (Exception e) {
            LogUtils.i(TAG, " writerInfo exception");
        }
        // The object is saved even after an exception, holding whichever keys were put before it.
        String writerInfo = jObject.toString();
        MonthTicketStore.saveWriterInfo(this, AccountUtils.getUserId(), writerInfo);
    }

    /**
     * Only onTextChanged acts: each change re-enables the submit item.
     */
    private TextWatcher mContentWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            LogUtils.i(TAG, "mContentWatcher");
            enableSubmitIfChanged();
        }

        @Override
        public void afterTextChanged(Editable arg0) {

        }
    };

    @Override
    public void onCreateOptionsMenuItems(ActionBar actionBar) {
        LogUtils.i(TAG, "onCreateOptionsMenuItems");
        super.onCreateOptionsMenuItems(actionBar);
        ActionMenuItem mActionMenuItem = new ActionMenuItem(this, SUBMIT_MENU_ID,
                getString(R.string.writer_certification_submit_button));
        // Kept visible on the action bar and stored in submitMenuItem so its enabled state can be
        // switched later.
        mActionMenuItem.setAlwaysShow(true);
        actionBar.addMenuItem(mActionMenuItem);
        submitMenuItem = mActionMenuItem;
    }

    /**
     * The item must already exist; the action bar is told to refresh it after the change so the
     * new state shows.
     */
    private void setSubmitEnabled(boolean enabled) {
        submitMenuItem.setEnabled(enabled);
        getBdActionBar().updateMenuItem(submitMenuItem);
    }

    /**
     * Acts only when the item exists and is disabled, so repeated keystrokes do not refresh the
     * action bar each time.
     */
    private void enableSubmitIfChanged() {
        if (submitMenuItem != null && !submitMenuItem.isEnabled()) {
            setSubmitEnabled(true);
        }
    }

    @Override
    public void onOptionsMenuItemSelected(ActionMenuItem item) {
        super.onOptionsMenuItemSelected(item);
        if (item.getItemId() == SUBMIT_MENU_ID) {
            // Marks the next reply as a user submit before the request goes out, so handleMessage
            // takes the completion path.
            fetchMode = "0";
            submit();
        }
    }

    /**
     * 提交作者认证信息
     * 
     */
    public void submit() {
        // Nothing is sent when validation fails or there is no network; the progress dialog shown
        // below is closed in handleMessage.
        boolean result = authorInfoView.validateInput();

        if (result) {
            if (!NetworkUtils.isNetworkConnected(this)) {
                ToastUtils.showToast(getString(R.string.net_error_text));
                return;
            }
            WriterAuthorInfoBean writerAuthorInfoBean = authorInfoView.getWriterAuthorInfoBean();
            if (writerAuthorInfoBean != null) {
                showProgressDialog(getString(R.string.payform_submiting));
                upgradeController.submit(writerAuthorInfoBean, mHandler);
            }
        }

    }

    /**
     * 拉取创作者证书信息
     */
    public void fetchCertificateInfo() {
        // Sends a null bean, which makes the model post no author data; the request runs only when
        // the per-user draft is empty.
        String writerInfo = MonthTicketStore.getWriterInfo(this, AccountUtils.getUserId());
        if (TextUtils.isEmpty(writerInfo)) {
            fetchMode = "1";
            upgradeController.submit(null, mHandler);
        }

    }

    /**
     * Reloads isCertificate and levelNext from the server copy written by saveLocalInfo, which
     * stores the level under the key mLevelNext. On a parse failure both keep their current
     * values.
     */
    private void cacheLevelInfo() {
        String netInfo = MonthTicketStore.getWriterNetInfo(this);
        try {
            JSONObject jsonObject = new JSONObject(netInfo);
            isCertificate = jsonObject.optString("isCertificate");
            levelNext = jsonObject.optString("mLevelNext");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 进行handler消息处理
     */
    @Override
    public void handleMessage(Message msg) {
        // Both message codes come from WriterUpgradeModel.submit; any other code is ignored.
        switch (msg.what) {
            // 网络请求失败
            case 10006:
                // Sent by WriterUpgradeModel on HTTP failure or an empty reply. It only closes the
                // dialog and shows a failure toast.
                dismissProgressDialog();
                ToastUtils.showToast(getString(R.string.writer_submit_fail));
                break;
            case WriterUpgradeModel.MESSAGE_CERTIFY_SUCCESS:
                LogUtils.i(TAG, " msg.what = " + String.valueOf(msg.what));
                LogUtils.i(TAG, "isCertificate 1 = " + isCertificate);
                // When isCertificate is "2" the dialog is not closed here.
                if (!TextUtils.equals(isCertificate, "2")) {
                    dismissProgressDialog();
                }

                // msg.obj is the WriterCertificateInfo built in WriterUpgradeModel.submit.
                final WriterCertificateInfo mWriterCertificateInfo = (WriterCertificateInfo) msg.obj;
                LogUtils.i(TAG, " mWriterCertificateInfo = " + (mWriterCertificateInfo != null));
                if (mWriterCertificateInfo != null) {
                    int state = mWriterCertificateInfo.getState();
                    // Only state 200 counts; any other state shows the server message. A 200 reply
                    // to a user submit is handled as a completed submission; a prefill reply only
                    // fills the form when it carries author data.
                    if (state == 200) {
                        if (TextUtils.equals(fetchMode, "1")) {
                            LogUtils.i(TAG, " getData 2 = "
                                    + (mWriterCertificateInfo.getAuthorInfo() != null));
                            if (mWriterCertificateInfo.getAuthorInfo() != null) {
                                applyCertificateInfo(mWriterCertificateInfo);
                            }
                        } else {
                            ToastUtils.showToast(getString(R.string.writer_certificate_success));
                            // cacheLevelInfo must run before the store is cleared below, because
                            // it reads the saved server copy.
                            cacheLevelInfo();
                            // 本地信息清0
                            MonthTicketStore.saveWriterInfo(this, AccountUtils.getUserId(), "");
                            MonthTicketStore.saveWriterNetInfo(this, "");
                            LogUtils.i(TAG, "isCertificate 3 = " + isCertificate);
                            if (TextUtils.equals(isCertificate, "2")) {

                                // The writer-info request runs off the UI thread and its outcome
                                // is posted back. A thrown exception leaves the response null,
                                // which leads to the network error toast.
                                MyTask.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        certifyHelper = new WriterRepository();
                                        ApiResponse response = null;
                                        try {
                                            response = certifyHelper.requestWriterInfo();
                                        } catch (Exception e) {
                                            LogUtils.e(TAG, e.getMessage());
                                        }
                                        final ApiResponse finalResponse = response;
                                        CommonUtils.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissLoadingView();
                                                if (finalResponse != null && finalResponse.isSuccess()) {
                                                    ToastUtils
                                                            .showToast(getString(R.string.examed_time_complete));
                                                    // Only an upgradeType of "1" posts a ProcessEvent of
                                                    // type "1" on the EventBus.
                                                    if (TextUtils.equals(mFromPage, "1")) {
                                                        ProcessEvent processEvent = new ProcessEvent();
                                                        processEvent.setType("1");
                                                        EventBus.post(processEvent);
                                                    }
                                                } else {
                                                    ToastUtils
                                                            .showToast(getString(R.string.net_error_text));
                                                }
                                            }
                                        });
                                    }
                                }, true);
                            } else {
                                // Otherwise the protocol page opens with a URL built from
                                // levelNext and the "protocol" page key.
                                levelUrl = NorvezaUrls.getPageUrl("protocol", levelNext);
                                LogUtils.i(TAG, " mLevelUrlNext = " + levelUrl);
                                WriterProtocolActivity.startProtocolPage(this,
                                        getResources().getString(R.string.e_treaty), levelUrl,
                                        "type_open_agreement", mFromPage);
                            }
                            // The activity finishes at once on both paths, so the UI callback of
                            // the background request can run after it has closed.
                            finish();
                        }
                        // Counted for every 200 reply, prefill or submit.
                        StatisticsAgent.onEvent(TAG, "w_ucs26");
                    } else {
                        String msgData = mWriterCertificateInfo.getMessage();

                        ToastUtils.showToast(msgData);
                    }
                }
                break;
        }
    }

    /**
     * Writes the server's values as one shared server copy in MonthTicketStore, not keyed by user,
     * which cacheLevelInfo and onCreate read back; qq and the card URL are not stored here.
     */
    private void saveLocalInfo(String realName, String phoneNum, String cardId, String bankInfo,
            String isCertificate, String mLevelNext) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("realName", realName);
            jObject.put("cardId", cardId);
            jObject.put("mobile", phoneNum);
            jObject.put("bankcard", bankInfo);
            jObject.put("isCertificate", isCertificate);
            jObject.put("mLevelNext", mLevelNext);
        } catch (Exception e) {
            LogUtils.i(TAG, " writerInfo exception");
        }
        String netInfo = jObject.toString();
        MonthTicketStore.saveWriterNetInfo(this, netInfo);
    }

    /**
     * Called only for a prefill reply that carries author data. Stores isCertificate and levelNext
     * on the activity, turns "0" for phone, card id or bank card and "null" for qq into empty
     * text, fills the form, and finally saves the server copy.
     */
    private void applyCertificateInfo(WriterCertificateInfo writerCertificateInfo) {
        String realName = writerCertificateInfo.getAuthorInfo().getRealName();
        String phoneNum = writerCertificateInfo.getAuthorInfo().getMobile();
        String bankInfo = writerCertificateInfo.getAuthorInfo().getBankcard();
        String cardId = writerCertificateInfo.getAuthorInfo().getCardId();
        final String cardFrontImgUrl = writerCertificateInfo.getAuthorInfo().getCardFrontImgUrl();
        String qq = writerCertificateInfo.getAuthorInfo().getQq();

        isCertificate = writerCertificateInfo.getAuthorInfo().getIsCertificate();
        levelNext = writerCertificateInfo.getAuthorInfo().getLevelNext();
        LogUtils.i(TAG, "isCertificate 2 = " + isCertificate);

        if (TextUtils.equals(phoneNum, "0")) {
            phoneNum = "";
        }
        if (TextUtils.equals(cardId, "0") || TextUtils.isEmpty(cardId)) {
            cardId = "";
        }
        if (TextUtils.equals(bankInfo, "0")) {
            bankInfo = "";
        }
        if (TextUtils.isEmpty(realName)) {
            realName = "";
        }
        if (TextUtils.equals(qq, "null")) {
            qq = "";
        }
        WriterAuthorInfoView.EditViews mEditViews = authorInfoView.getEditViews();
        mEditViews.getRealNameView().setText(realName);
        mEditViews.getCardIdView().setText(cardId);
        // An empty phone from the server leaves the account phone filled in onCreate in place.
        if (!TextUtils.isEmpty(phoneNum)) {
            mEditViews.getMobileView().setText(phoneNum);
        }
        mEditViews.getBankCardView().setText(bankInfo);
        mEditViews.getQqView().setText(qq);
        /*
         * 卡图片获取为异步回调，需切回UI线程更新。
         */
        BitmapLoader.loadImage(cardFrontImgUrl, new NetImageView.ImageLoadListener() {
            @Override
            public void onLoadingComplete(String imageUrl, View view, final Bitmap bitmap) {
                super.onLoadingComplete(imageUrl, view, bitmap);
                if (TextUtils.equals(imageUrl, cardFrontImgUrl) && bitmap != null) {
                    CommonUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The corner radius comes from a dimension resource, converted to
                            // pixels and truncated to int.
                            int roundedCornerBitmap = (int) getResources().getDimension(
                                    R.dimen.rounded_corner_bitmap);
                            Bitmap bp = BitmapUtils.getRoundedCornerBitmap(bitmap, roundedCornerBitmap,
                                    roundedCornerBitmap);
                            BitmapDrawable bd = new BitmapDrawable(getResources(), bp);
                            // The view is given the encoded original bitmap rather than the URL,
                            // while the drawable it shows is the rounded copy.
                            String encodeStr = WriterUtils.encodeBitmap(bitmap);
                            authorInfoView.setCardImage(bd, encodeStr);
                        }
                    });
                }
            }
        });

        // Runs right after the image load starts, so the server copy is saved without waiting for
        // the picture.
        saveLocalInfo(realName, phoneNum, cardId, bankInfo, isCertificate, levelNext);
    }

    /**
     * 启动作家等级提交认证信息界面
     */
    public static void launch(Activity context, String flag, String fromPage) {
        Intent intent = new Intent();
        intent.putExtra("modifyFlag", flag);
        intent.putExtra("upgradeType", fromPage);
        intent.setClass(context, WriterUpgradeActivity.class);
        ActivityNavigator.startActivityForResult(context, intent, 109);
        StatisticsAgent.onEvent("WriterUpgradeActivity",
                "w_us25");
    }

}
