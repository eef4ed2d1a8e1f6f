/*
 * Builds the content view of a reward-result dialog: a header image, the gift icon and title, the
 * fan count, two action buttons and a close control. init inflates the layout into this
 * FrameLayout and fills the text from GiftResult and RewardCallback. It also sizes the header from
 * the reward_success_top drawable's aspect ratio. The static show method wraps the view in a
 * non-cancelable AlertDialog2 and hands the dialog back to the view, which the close control
 * needs. The two buttons only forward to the RewardResultListener.
 */
package com.norveza.reward;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveza.android.ui.CornerFrameLayout;
import com.norveza.android.ui.NetImageView;
import com.norveza.android.ui.dialog.AlertDialog2;
import com.norveza.android.ui.dialog.AlertDialog2.AlertDialogBuilder;
import com.norveza.android.utils.BitmapLoader;
import com.norveza.android.utils.DisplayUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.controller.main.R;
import com.norveza.reward.model.GiftResult;
import com.norveza.reward.model.RewardCallback;
import com.norveza.y4.common.utils.BookTypeUtils;

public class RewardResultView extends FrameLayout implements View.OnClickListener {

    private final Context mContext;
    private final GiftResult fansInfo;
    private final RewardCallback rewardItem;
    /**
     * True when BookTypeUtils reports no wide screen; selects which dimension adjustTopImage
     * derives.
     */
    private boolean isNarrowScreen;

    private NetImageView rewardImage;
    private TextView fansText;
    private TextView contentText;
    private Button negativeButton;
    private Button positiveButton;
    private RewardResultListener listener;
    /**
     * Null until show or setDialog stores it; the close control does nothing before then.
     */
    private AlertDialog2 dialog;
    private ImageView topImage;

    private CornerFrameLayout cornerLayout;

    public RewardResultView(Context context, GiftResult fansInfo, RewardCallback rewardItem) {
        super(context);
        mContext = context;
        this.fansInfo = fansInfo;
        this.rewardItem = rewardItem;
        init();
    }

    private void init() {
        isNarrowScreen = !BookTypeUtils.isWideScreen(getContext());
        // Inflated with this view as root, so the layout's views become children of this
        // FrameLayout.
        LayoutInflater.from(mContext).inflate(R.layout.dialog_reward_result,this);
        fansText = (TextView) findViewById(R.id.tv_fans);
        contentText = (TextView)findViewById(R.id.tv_content);
        topImage = (ImageView) findViewById(R.id.top);
        rewardImage = (NetImageView)findViewById(R.id.iv_reward);
        View closeView = findViewById(R.id.close);

        // 圆角
        cornerLayout = (CornerFrameLayout) findViewById(R.id.corner_frameLayout);
        // 5 dp converted to pixels for the corner radius.
        int radius = DisplayUtils.dip2px(getContext(), 5);
        cornerLayout.setCornerRadius(radius);

        //根据宽窄屏适配
        if (isNarrowScreen) {
            // On narrow screens the header height is fixed at 130 dp and the width follows from
            // the drawable; on wide screens the width comes from layout and the height is derived.
            ViewGroup.LayoutParams lp = topImage.getLayoutParams();
            lp.height = DisplayUtils.dip2px(getContext(), 130);
            topImage.setLayoutParams(lp);
        }
        // Runs on every global layout, because the view sizes are known only after measuring; the
        // params are set again only when the size changes, so the layout settles.
        topImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustTopImage();
            }
        });

        negativeButton  = (Button) findViewById(R.id.negative);
        positiveButton = (Button) findViewById(R.id.positive);
        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
        closeView.setOnClickListener(this);
        // Text and icon are filled only when both inputs are non-null; otherwise the layout's
        // defaults stay.
        if (fansInfo != null && rewardItem != null) {
            rewardImage.setImageUrl(rewardItem
                    .getIconUrl());
            contentText.setText(getContext()
                    .getString(R.string.reward_dialog_fans_content,rewardItem.getTitle()));
            fansText.setText(getContext()
                    .getString(R.string.reward_dialog_fans_value, fansInfo.getFansCount()));
        }
    }

    private void adjustTopImage() {
        // Narrow case: width = height * bitmapWidth / bitmapHeight. A 390 px tall header with a
        // 1200x400 drawable gives 390*1200/400 = 1170 px for the corner layout; the integer
        // division truncates.
        if (isNarrowScreen) {
            ViewGroup.LayoutParams params = cornerLayout.getLayoutParams();
            int height = topImage.getHeight();
            Bitmap bitmap = BitmapLoader.loadBitmap(getContext().getResources(), R.drawable.reward_success_top);
            int width = height * bitmap.getWidth() / bitmap.getHeight();
            if (params.width != width) {
                params.width = width;
                cornerLayout.setLayoutParams(params);
            }
        } else {
            // Wide case: height = width * bitmapHeight / bitmapWidth, so a 600 px wide header with
            // a 1200x400 drawable gives 200 px.
            ViewGroup.LayoutParams lp = topImage.getLayoutParams();
            int width = topImage.getWidth();
            Bitmap bitmap = BitmapLoader.loadBitmap(getContext().getResources(), R.drawable.reward_success_top);
            int height = width * bitmap.getHeight() / bitmap.getWidth();
            if (lp.height != height) {
                lp.height = height;
                topImage.setLayoutParams(lp);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The buttons forward to the listener without dismissing anything; only the close control
        // dismisses the dialog.
        int id = v.getId();
        if (id == R.id.negative) {
            if (listener != null) {
                listener.onNegativeClick();
            }
        } else if (id == R.id.positive) {
            if (listener != null) {
                listener.onPositiveClick();
            }
        } else if (id == R.id.close) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    public void setDialog(AlertDialog2 dialog) {
        this.dialog = dialog;
    }

    public AlertDialog2 getDialog() {
        return dialog;
    }

    public void setRewardOnClickListener(RewardResultListener listener) {
        this.listener = listener;
    }

    public static RewardResultView show(Context context, GiftResult fansInfo, RewardCallback rewardItem,
                                        RewardResultListener listener) {
        RewardResultView view = new RewardResultView(context, fansInfo, rewardItem);
        view.setRewardOnClickListener(listener);
        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        // The dialog cannot be cancelled by back or an outside touch, so it closes only through
        // the close control or the listener's own handling.
        final AlertDialog2 dialog = builder.setCancelable(false).setCanceledOnTouchOutside(false)
                .setLayoutType(2).setShowTitle(false).setContentView(view).show();
        StatisticsAgent.onEvent("RewardResultView", "r_r_s");
        // The dialog is stored after it is shown, and the close control works from then on.
        view.setDialog(dialog);
        return view;
    }

    public interface RewardResultListener {
        void onNegativeClick();
        void onPositiveClick();
    }
}
