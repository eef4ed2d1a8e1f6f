/*
 * Shows a reader page that asks the user to buy a locked comic chapter: buy buttons, a price and
 * balance row, a hint line, an auto-buy toggle, a header picture or chapter title, and a privilege
 * countdown. bindData is the entry point. It stores the handler and ComicBuyData, picks the two
 * button types through getButtonIndex, fills the texts, loads the header picture, starts the
 * countdown and records the chapter index that later clicks report. firstButtonType is shared
 * state: bindData sets it before updatePriceHint reads it. Clicks go to the
 * OnReadViewEventListener held by ComicBuyData, and the countdown timer lives until the view is
 * detached.
 */
package com.norveza.y4.comics.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.norveza.android.app.AppContext;
import com.norveza.android.ui.NetImageView;
import com.norveza.android.utils.DisplayUtils;
import com.norveza.android.utils.ViewUtils;
import com.norveza.base.model.bean.PrivilegeInfo2;
import com.norveza.skin.resource.SkinDrawables;
import com.norveza.skin.utils.SkinUtils;
import com.norveza.y4.R;
import com.norveza.y4.comics.beans.ComicsPicInfo;
import com.norveza.y4.comics.data.ComicBuyData;
import com.norveza.y4.common.utils.BookTypeUtils;
import com.norveza.y4.theme.ReadPageResources;
import com.norveza.y4.listener.OnReadViewEventListener;
import com.norveza.y4.model.domain.ComicPage;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.model.domain.Y4CatalogInfo;
import com.norveza.y4.model.domain.ReadSettings.SettingsData;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A LinearLayout that inflates its own children and acts as the single click listener for the buy
 * buttons, the auto-buy row and the monthly-pay link.
 */
public class ComicPurchasePage extends LinearLayout implements
        View.OnClickListener {

    private RelativeLayout headRootLayout;
    private TextView openMonthView;
    private Button firstBuyButton;
    private Button secondBuyButton;
    private View autoBuyLayout;
    private ImageView autoBuyImage;
    private View priceBalanceLayout;
    private TextView priceText;
    private TextView balanceText;
    private TopCropImageView headImage;
    private View shadeView;
    private TextView purchaseHintView;
    private TextView titleView;
    private View markView;

    /**
     * Button type codes from ComicBuyData.getButtonIndex; -1 hides the matching button. The first
     * type also decides auto-buy visibility and the type-14 hint.
     */
    private int firstButtonType;
    private int secondButtonType;
    /**
     * Stays null until bindData gets non-null data, and onClick checks it before using it.
     */
    private ComicBuyData comicData;
    /**
     * Created lazily by updateCountDown and kept across rebinds, so only one timer ticks per view.
     * onDetachedFromWindow cancels it and sets it back to null.
     */
    private Timer countDownTimer;
    private Handler mHandler;
    /**
     * Chapter of the last bound page; onClick passes it to the buy callbacks.
     */
    private int chapterIndex;

    public ComicPurchasePage(Context context) {
        this(context, null);
    }

    public ComicPurchasePage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor reaches initViews, so the child views exist before bindData can be called.
     */
    public ComicPurchasePage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * This form calls the four-argument LinearLayout constructor, which exists only from API 21.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ComicPurchasePage(Context context, AttributeSet attrs,
                             int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflating with this view as root attaches the layout's children here. The casts below
        // assume the layout declares these ids with these view types.
        LayoutInflater.from(context).inflate(R.layout.comic_purchase_page, this);
        headRootLayout = (RelativeLayout) findViewById(R.id.read_head_root_layout);
        openMonthView = (TextView) findViewById(R.id.open_month);
        firstBuyButton = (Button) findViewById(R.id.first_buy_button);
        secondBuyButton = (Button) findViewById(R.id.second_buy_button);
        autoBuyLayout = findViewById(R.id.auto_buy_layout);
        autoBuyImage = (ImageView) findViewById(R.id.auto_but_image);
        priceBalanceLayout = findViewById(R.id.price_balance_layout);
        priceText = (TextView) findViewById(R.id.price_text);
        balanceText = (TextView) findViewById(R.id.balance_text);
        headImage = (TopCropImageView) findViewById(R.id.read_head_image);
        shadeView = findViewById(R.id.shade_view);
        purchaseHintView = (TextView) findViewById(R.id.purchase_hint);
        titleView = (TextView) findViewById(R.id.title_view);
        markView = findViewById(R.id.mark_view);

        // All four clickable views share this listener; onClick tells them apart by view id.
        firstBuyButton.setOnClickListener(this);
        secondBuyButton.setOnClickListener(this);
        autoBuyLayout.setOnClickListener(this);
        openMonthView.setOnClickListener(this);
    }

    /**
     * @param comicData    bean
     * @param comicPage 每页数据包
     * @param handler   点击时通知的 Handler
     */
    public void bindData(ComicBuyData comicData,
                         ComicPage comicPage,
                         Handler handler) {
        // With null input the method returns before touching any field, so the previous binding
        // stays on screen.
        if (!hasBookData(comicData) || comicPage == null) {
            return;
        }
        mHandler = handler;
        this.comicData = comicData;
        if (comicData.hasMonthPay()) {
            // 连续包月相关的逻辑
            String tips = "";
            String memberState = comicData.getMonthPayMemberState();
            // State "1" or an empty state gives one tip and state "3" gives another. Any other
            // state leaves the tip empty while the view is still shown.
            if ("1".equals(memberState) ||
                    TextUtils.isEmpty(memberState)) {
                tips = getResources().getString(R.string.open_monthly_pay_tips_comic);
            } else if ("3".equals(memberState)) {
                tips = getResources().getString(R.string.continue_open_monthly_pay_tips_comic);
            }
            openMonthView.setText(tips);
            openMonthView.setVisibility(View.VISIBLE);
        } else {
            openMonthView.setVisibility(View.GONE);
        }

        // The boolean argument selects the first or second button slot, and both slots are
        // resolved for the same chapter.
        firstButtonType = comicData.getButtonIndex(true, false, comicPage.getChapterIndex());
        secondButtonType = comicData.getButtonIndex(false, false, comicPage.getChapterIndex());
        if (firstButtonType != -1) {
            firstBuyButton.setText(buildButtonText(
                    firstButtonType, comicData, comicData.getBookInfo(), comicPage.getChapterIndex()));
            firstBuyButton.setVisibility(View.VISIBLE);
        } else {
            firstBuyButton.setVisibility(View.GONE);
        }
        if (secondButtonType != -1) {
            secondBuyButton.setText(buildButtonText(
                    secondButtonType, comicData, comicData.getBookInfo(), comicPage.getChapterIndex()));
            secondBuyButton.setVisibility(View.VISIBLE);
        } else {
            secondBuyButton.setVisibility(View.GONE);
        }
        // The auto-buy row appears only beside first-button types 4 and 11.
        if (firstButtonType == 4
                || firstButtonType == 11) {
            autoBuyLayout.setVisibility(View.VISIBLE);
        } else {
            autoBuyLayout.setVisibility(View.GONE);
        }

        String[] priceArray = comicData.getPriceInfo(comicPage.getChapterIndex());
        boolean isSingleBuy = comicData.isPriceOnly();
        // When shown, element 0 is formatted as the price and element 1 as the balance, so a
        // non-empty array needs both. Price-only books hide the row whatever the array holds.
        if (priceArray == null || priceArray.length <= 0 || isSingleBuy) {
            priceBalanceLayout.setVisibility(View.GONE);
        } else {
            priceBalanceLayout.setVisibility(View.VISIBLE);
            priceText.setText(getResources().getString(
                    R.string.buy_page_price, priceArray[0]));
             balanceText.setText(getResources().getString(
                    R.string.buy_page_balance, priceArray[1]));
        }
        // This runs after firstButtonType is assigned because updatePriceHint checks it for type
        // 14.
        updatePriceHint(comicData, comicPage.getChapterIndex());

        Y4CatalogInfo catalogInfo = this.comicData.getChapterInfo(comicPage.getChapterIndex());
        if (catalogInfo != null) {
            final ComicsPicInfo picInfo = comicPage.getComicsPicInfo();
            if (picInfo != null) {
                // Without picture info the chapter title is shown first, and the load is still
                // attempted; a successful load replaces the title with the image.
                loadPicture(catalogInfo, picInfo, comicPage);
            } else {
                showTitle(catalogInfo.getChapterName());
                loadPicture(catalogInfo, picInfo,comicPage);
            }
        } else {
            headImage.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
        }

        // Needs this.comicData set above, since isCountDownEnabled and refreshCountDownTexts read
        // its book info.
        updateCountDown();
        chapterIndex = comicPage.getChapterIndex();

        // 横屏时不显示头图，只显示章节标题
        if (isLandscape()) {
            headImage.setVisibility(View.GONE);
            shadeView.setVisibility(View.GONE);
            markView.getLayoutParams().height = DisplayUtils.dip2px(getContext(), 50);
            headRootLayout.getLayoutParams().height = DisplayUtils.dip2px(getContext(), 500);
            if (catalogInfo != null) {
                showTitle(catalogInfo.getChapterName());
            }
        } else {
            headImage.setVisibility(View.VISIBLE);
            shadeView.setVisibility(View.VISIBLE);
            markView.getLayoutParams().height = DisplayUtils.dip2px(getContext(), 250);
            headRootLayout.getLayoutParams().height = DisplayUtils.dip2px(getContext(), 700);
        }
    }

    /**
     * Swaps the header image for a text title and paints the shade and mask with the B1 color so
     * the title sits on a plain background. A successful image load reverses all of this.
     */
    private void showTitle(String titleText) {
        headImage.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(titleText);
        shadeView.setBackgroundColor(ReadPageResources.getB1Color());
        markView.setBackgroundColor(ReadPageResources.getB1Color());
    }

    /**
     * 加载图片
     * @param catalogInfo
     * @param picInfo
     * @param comicPage
     */
    private void loadPicture(final Y4CatalogInfo catalogInfo, final ComicsPicInfo picInfo, final ComicPage comicPage) {
        if (catalogInfo == null) {
            return;
        }

        // The title fallback is already chosen for landscape in bindData, so no image is
        // requested.
        if (isLandscape()) {
            return;
        }

        // The target width comes from the reading setting, not the current device orientation.
        // With size {1080, 1920}, portrait uses the smaller side (1080) and otherwise the larger
        // side (1920).
        int[] size = BookTypeUtils.getScreenSize(AppContext.getAppContext());
        int pageWidth = size[0];

        if (comicData.getSettingsData().isPortrait()) {
            int pageHeight = size[1];
            pageWidth = Math.min(pageWidth, pageHeight);
        } else {
            int pageWidth1 = size[1];
            pageWidth = Math.max(pageWidth, pageWidth1);
        }
        // A final copy so the anonymous listener can read it.
        final int pageWidth2 = pageWidth;
        // The tag joins the chapter index and page index as strings, e.g. chapter 5 page 2 gives
        // "5:2". Load callbacks compare it with the current tag so a late result for a page this
        // view no longer shows is ignored.
        headImage.setTag(String.valueOf(comicPage.getChapterIndex()) + ":" + String.valueOf(comicPage.getPageIndex()));
        comicData.loadPicture(picInfo, comicPage,
                catalogInfo.getChapterId(), catalogInfo.getAesKey(),
                new NetImageView.ImageLoadListener() {
                    // The listener keeps the tag of the page it was created for. Each callback
                    // acts only while headImage still carries that same tag.
                    final String tag = String.valueOf(comicPage.getChapterIndex()) + ":" + String.valueOf(comicPage.getPageIndex());
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // While the picture downloads the chapter title serves as the placeholder.
                if (TextUtils.equals(tag, String.valueOf(headImage.getTag()))) {
                    showTitle(catalogInfo.getChapterName());
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (TextUtils.equals(tag, String.valueOf(headImage.getTag()))) {
                    showTitle(catalogInfo.getChapterName());
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Scales the bitmap height to the page width. For a 720×400 bitmap and pageWidth2
                // 1080, scale is 1.5 and the view becomes 600 px tall.
                if (headImage != null) {
                    int height = loadedImage.getHeight();
                    int width = loadedImage.getWidth();
                    float scale = (float) pageWidth2 / width;
                    float realHeight = height * scale;
                    if (TextUtils.equals(tag, String.valueOf(headImage.getTag()))) {
                        headImage.setImageBitmap(loadedImage);
                        // New RelativeLayout params replace any previous ones, keeping full width
                        // and the computed height.
                        headImage.setLayoutParams(new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, (int) realHeight));
                        headImage.setVisibility(VISIBLE);
                        titleView.setVisibility(View.GONE);
                        // Restores the gradient shade and mask color that showTitle replaced with
                        // flat B1 color.
                        shadeView.setBackgroundDrawable(SkinDrawables.getDrawable(R.drawable.read_page_bg_gradient_shape));
                        markView.setBackgroundColor(SkinDrawables.getColor(R.color.read_page_b1_mask_color));
                    }
                }
            }
        });
    }

    /**
     * Builds the hint text from a fallback that later cases override. It starts from hints[0], a
     * cached chapter then switches to the free-read-expire text, and the first matching branch of
     * the chain below replaces that. It also refreshes the auto-buy icon from ComicBuyData.
     */
    private void updatePriceHint(ComicBuyData comicBuyData, int chapterIndex) {
        PrivilegeInfo2 privilegeInfo = comicBuyData.getPrivilegeInfo();
        Y4CatalogInfo catalogInfo = comicBuyData.getChapterInfo(chapterIndex);
        boolean isCacheChapter = catalogInfo != null
                && catalogInfo.getDownloadState() == 1;
        String[] hints = getResources().getStringArray(R.array.reader_comics_render_label_text_array);
        String hintText = hints[0];
        int privilegeType = -1;
        int memberType = comicBuyData.getMemberType();
        // privilegeType leaves -1 only when privilegeInfo is non-null, so the type 3, 1 and 2
        // branches below always have an object to mark as notified.
        if (privilegeInfo != null) {
            privilegeType = privilegeInfo.getType();
            if (memberType == 3) {
                privilegeType = 3;
            }
        }
        if (isCacheChapter) {
            hintText = getResources().getString(R.string.free_read_expire);
        }
        if (firstButtonType == 14) {
            hintText = hints[4];
        } else if (isMonthDiscountApplicable(comicBuyData)) {
            hintText = getResources().getString(R.string.month_discount_tips1);
            StringBuilder sb = new StringBuilder();
            if (privilegeInfo != null) {
                hintText = getResources().getString(
                        R.string.month_discount_tips1_privilege_expire);
                // Marking the privilege as notified here and in the branches below records that
                // its expiry prompt was shown.
                privilegeInfo.setExpireNotified(true);
            } else if (isCacheChapter) {
                hintText = getResources().getString(R.string.month_cache_tips1_privilege_expire);
            }
            sb.append(hintText);
            sb.append(comicBuyData.getMonthExtraDiscount());
            sb.append(getResources().getString(R.string.month_discount_end_tip));
            hintText = sb.toString();
        } else if (privilegeType == 3) {
            hintText = getResources().getString(R.string.privilege_super_user_expire_prompt);
            privilegeInfo.setExpireNotified(true);
        } else if (privilegeType == 1) {
            hintText = getResources().getString(R.string.privilege_new_user_expire_prompt);
            privilegeInfo.setExpireNotified(true);
        } else if (privilegeType == 2) {
            hintText = getResources().getString(R.string.privilege_back_user_expire_prompt);
            privilegeInfo.setExpireNotified(true);
        } else if (memberType == 4 && comicBuyData.getBookInfo().isMonthPay()) {
            hintText = getResources().getString(R.string.month_pay_expire);
        } else if(this.comicData.isPriceOnly()){ // 仅限购买
            Y4BookInfo bookInfo = comicBuyData.getBookInfo();
            StringBuilder sb = new StringBuilder();
            sb.append(getResources().getString(R.string.rdo_price_only_need_prefix));
            sb.append(bookInfo.getPrivilegePrice());
            sb.append(getResources().getString(R.string.money_unit));
            sb.append(TextUtils.isEmpty(bookInfo.getDouPrice()) ? "" :
                    getResources().getString(R.string.rdo_price_suffix, bookInfo.getDouPrice()));
            sb.append(hints[5]);
            hintText = sb.toString();
        }
        purchaseHintView.setText(hintText);
        setAutoBuyIcon(this.comicData.isAutoBuy());
    }

    /**
     * All four conditions must hold: the book is not month-pay, the member state is "2", the book
     * is not price-only, and the extra discount is not "10". A null discount passes the last test
     * because TextUtils.equals(null, "10") is false.
     */
    private boolean isMonthDiscountApplicable(ComicBuyData comicBuyData) {
        String extraDiscount = comicBuyData.getMonthExtraDiscount();
        boolean isDiscountApplicable = !comicBuyData.getBookInfo().isMonthPay()
                && "2".equals(comicBuyData.getMonthPayMemberState())
                && !comicBuyData.isPriceOnly()
                && !TextUtils
                .equals(extraDiscount, "10");
        return isDiscountApplicable;
    }

    private boolean isCountDownEnabled() {
        Y4BookInfo bookInfo = comicData.getBookInfo();
        int interval = Integer.MAX_VALUE;
        try {
            // A non-numeric day, or a null bookInfo throwing here, leaves interval at
            // Integer.MAX_VALUE. A null bookInfo then fails the null check below, so the result is
            // false.
            interval = Integer.valueOf(bookInfo.getPrivilegeDay());
        } catch (Exception e) { }
        // privilegeDay(天)值要小于3时才显示倒计时
        boolean isCountDownEnabled = bookInfo != null
                && TextUtils.equals(bookInfo.getDisType(), "2")
                && bookInfo.isPrivilege()
                && interval < 3;
        return isCountDownEnabled;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling stops the background ticks after detach, and nulling lets a later bind create
        // a fresh timer.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Hides the countdown when it is disabled or any time field is empty. Otherwise it shows the
     * values and, if no timer exists yet, starts one that refreshes immediately and then every
     * 1000 ms.
     */
    private void updateCountDown() {
        View countDownLayout = findViewById(R.id.time_count_down_layout);
        if (!isCountDownEnabled()) {
            countDownLayout.setVisibility(View.GONE);
            return;
        }
        boolean isShown = refreshCountDownTexts();
        if (isShown) {
            countDownLayout.setVisibility(View.VISIBLE);
            if (countDownTimer == null) {
                countDownTimer = new Timer();
                // A TimerTask can be scheduled only once, so each new timer gets a newly created
                // task.
                countDownTask = createCountDownTask();
                countDownTimer.schedule(countDownTask, 0, 1000);
            }
        } else {
            countDownLayout.setVisibility(View.GONE);
        }
    }

    TimerTask countDownTask = createCountDownTask();

    private TimerTask createCountDownTask() {
        // run executes on the Timer thread, and post moves the view update onto the UI thread.
        return new TimerTask() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        refreshCountDownTexts();
                    }
                });
            }
        };
    }

    /**
     * 倒计时
     *
     * @return 是否允许显示
     */
    private boolean refreshCountDownTexts() {
        // Re-reads the four privilege fields from the book info on each call, so each tick shows
        // whatever values the book info holds at that moment. It returns false without touching
        // any view if any field is empty. The day value gets the day unit appended, for example
        // "2" followed by the privilege_day string.
        Y4BookInfo bookInfo = comicData.getBookInfo();
        String day = bookInfo.getPrivilegeDay();
        String hour = bookInfo.getPrivilegeHour();
        String minute = bookInfo.getPrivilegeMinute();
        String second = bookInfo.getPrivilegeSecond();

        if (TextUtils.isEmpty(day) ||
                TextUtils.isEmpty(hour) ||
                TextUtils.isEmpty(minute) ||
                TextUtils.isEmpty(second)) {
            return false;
        }

        TextView dayTextView = (TextView) findViewById(R.id.day_text);
        dayTextView.setText(day + getResources().getString(R.string.privilege_day));

        TextView hourTextView = (TextView) findViewById(R.id.hour_text);
        hourTextView.setText(hour);

        TextView minuteTextView = (TextView) findViewById(R.id.minute_text);
        minuteTextView.setText(minute);

        TextView secondTextView = (TextView) findViewById(R.id.second_text);
        secondTextView.setText(second);
        return true;
    }

    private boolean hasBookData(ComicBuyData bookInfo) {
        return bookInfo != null;
    }

    @Override
    public void onClick(View v) {
        // Message 3 goes to the handler on every click, before the fast-click and data checks
        // below.
        if (mHandler != null){
            mHandler.sendEmptyMessage(3);
        }
        // Continues only when ViewUtils.isFastClick returns true for this view and data has been
        // bound.
        if (!ViewUtils.isFastClick(v) || !hasBookData(comicData)) {
            return;
        }

        int id = v.getId();
        OnReadViewEventListener viewEventListener = comicData.getReadViewEventListener();

        if (viewEventListener != null) {
            if (id == R.id.first_buy_button) {
                viewEventListener.onBuyButtonClick(chapterIndex);
            } else if (id == R.id.second_buy_button) {
                viewEventListener.onSecondButtonClick(chapterIndex);
            } else if (id == R.id.auto_buy_layout) {
                Y4BookInfo bookInfo = comicData.getBookInfo();
                if (bookInfo != null) {
                    // The listener returns the new auto-buy state, and the icon is redrawn from
                    // that value.
                    boolean autoBuy = viewEventListener.onAutoBuyClick(bookInfo.getBookID());
                    setAutoBuyIcon(autoBuy);
                }
            } else if (id == R.id.open_month) {
                Y4BookInfo bookInfo = comicData.getBookInfo();
                SettingsData settingsData = comicData.getSettingsData();
                if (bookInfo != null && settingsData != null) {
                    // The portrait flag comes from the reading settings, not from the device
                    // configuration.
                    viewEventListener.onMonthClick(bookInfo.getBookID(), settingsData.isPortrait());
                }
            }
        }
    }

    /**
     * Both states use the same tint color and differ only in the checkbox drawable.
     */
    private void setAutoBuyIcon(boolean checked) {
        if (checked) {
            SkinUtils.setTintedImageDrawable(getContext(), autoBuyImage, R.drawable.read_page_checkbox_checked,
                    R.color.read_page_t2_content_color);
        } else {
            SkinUtils.setTintedImageDrawable(getContext(), autoBuyImage, R.drawable.read_page_checkbox_uncheck,
                    R.color.read_page_t2_content_color);
        }
    }

    /**
     * 生成按钮文本
     *
     * @param buyMode   按钮类型
     * @param y4BookInfo 书籍信息
     * @return 按钮文本
     */
    private String buildButtonText(int buyMode, ComicBuyData comicBuyData,
                                   Y4BookInfo y4BookInfo, int currentChapterIndex) {
        // Maps a button type code to its label. Types 0 to 3 share the current-chapter label, and
        // types not listed return an empty string.
        String[] labels = null;
        String buttonText = "";

        Resources resources = getResources();

        labels = resources.getStringArray(R.array.reader_render_button_text_array);
        switch (buyMode) {
            case 0:
            case 1:
            case 2:
            case 3:
                buttonText = labels[0] +
                        resources.getString(R.string.reader_render_cur_chapter_comics);
                break;
            case 11:
                buttonText = resources.getString(R.string.recharge_and_buy_button_text);
                break;
            case 4:
                buttonText = resources.getString(R.string.direct_buy);
                break;
            case 6:
            case 15:
                // With privilege price "30" and dou price "300" the text is the book label, "30",
                // the money unit, then the suffix formatted with "300". With no price it falls
                // back to the generic book label.
                if (!TextUtils.isEmpty(y4BookInfo.getPrivilegePrice())) {
                    buttonText = resources.getString(R.string.reader_render_book)
                            + y4BookInfo.getPrivilegePrice()
                            + resources.getString(R.string.money_unit)
                            + (TextUtils.isEmpty(y4BookInfo.getDouPrice()) ? "" :
                            resources.getString(R.string.rdo_price_suffix, y4BookInfo.getDouPrice()));
                } else {
                    buttonText = labels[0] +
                            resources.getString(R.string.reader_render_book);
                }
                break;
            case 7:
            case 9:
            case 10:
            case 16:
                buttonText = resources.getString(R.string.buy_use_member_privilege);
                break;
            case 5:
            case 8:
                buttonText = labels[0] +
                        resources.getString(R.string.reader_render_book);
                break;
            // 漫画业务新增
            case 13:
                buttonText = resources.getString(R.string.batch_buy_discount_text);
                break;
            case 12:
                // The coupon count for the current chapter fills the format argument of the coupon
                // label.
                int couponCount = comicBuyData.getCouponCount(currentChapterIndex);
                buttonText = resources.getString(R.string.use_coupon_free_get_comic,
                        couponCount);
                break;
            case 14:
                buttonText = labels[3];
                break;
            default:
                break;
        }
        return buttonText;
    }

    private boolean isLandscape() {
        // Reads the current resource configuration, so it reflects the device orientation when
        // called rather than SettingsData.
        Configuration mConfiguration = this.getResources().getConfiguration();
        int ori = mConfiguration.orientation;
        return ori == Configuration.ORIENTATION_LANDSCAPE;
    }
}
