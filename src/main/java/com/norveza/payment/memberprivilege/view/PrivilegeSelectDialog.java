/*
 * Dialog that lets the user choose how many VIP chapters to use, within a limit, through a seek
 * bar or through minus and plus buttons. The Builder stores the limit, the previous choice, the
 * total and the listener, then copies them into the dialog, where onCreate reads them to set up
 * the bar. A label follows the seek bar thumb. It is first placed after layout, when thumb bounds
 * and text width are known, and the seek bar listener is attached only then. Pressing OK passes
 * the current count to the listener and closes the dialog.
 */
package com.norveza.payment.memberprivilege.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norveza.android.ui.DefineSeekBar;
import com.norveza.android.ui.dialog.AlertDialog2;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.DeviceUtils;
import com.norveza.android.utils.ViewUtils;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.payment.R;
import com.norveza.payment.util.TextHelper;
import com.norveza.payment.memberprivilege.PrivilegeSelectListener;

public class PrivilegeSelectDialog extends AlertDialog2 implements View.OnClickListener{

    public static final String TAG = CommonUtils.buildTag("PrivilegeSelectDialog");

    /**
     * Its progress runs from 0 to maxNum, and that value is the chapter count shown and returned.
     */
    private DefineSeekBar seekBar;
    private ImageView leftButton;
    private ImageView rightButton;
    private View okView;
    private TextView currentText;
    private TextView countHintText;
    /**
     * Extra left margin for the floating label, set to 4dp in onCreate.
     */
    private int offsetPx;
    /**
     * Used as a delay in milliseconds before the hidden label is made visible.
     */
    private static final int DEFAULT_SPACING = 10;

    private PrivilegeSelectListener selectListener;

    //选中的章节个数
    private int selectedNum = -1;
    //最大章节个数
    private int maxNum = -1;
    //已选的章节个数
    private int mSelectedVipChapterCount = 0;
    //章节总数
    private int totalNum = -1;

    /**
     * The constructor is protected, so instances come from Builder.createDialog.
     */
    protected PrivilegeSelectDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_privilege_select_dialog);
        seekBar = (DefineSeekBar) findViewById(R.id.weal_seekbar_privilege);
        countHintText = (TextView) findViewById(R.id.privilege_count_hint);
        // The hint is built from maxNum before it is clamped to totalNum below.
        if(maxNum == 1)
            countHintText.setText(TextHelper.format(getContext().getString(R.string.privilege_dialog_hint, totalNum)));
        else
            countHintText.setText(TextHelper.format(
                    getContext().getString(R.string.privilege_but_after_x_chapter, maxNum, totalNum)));
        // The limit never exceeds the total. For example, maxNum 20 with totalNum 12 gives a bar
        // from 0 to 12.
        if (maxNum > totalNum) {
            maxNum = totalNum;
        }
        seekBar.setMax(maxNum);
        // A previous choice is restored but capped at the limit; for example, 15 with a limit of
        // 12 becomes 12. With no previous choice, the bar starts at the full limit.
        if(mSelectedVipChapterCount > 0)
            selectedNum = Math.min(mSelectedVipChapterCount, maxNum);
        else
            selectedNum = maxNum;
        currentText = (TextView) findViewById(R.id.tv_weal_current_privilege);
        leftButton = ((ImageView) findViewById(R.id.tv_weal_left_privilege));
        rightButton = ((ImageView) findViewById(R.id.tv_weal_right_privilege));
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        okView = findViewById(R.id.ok_tv_privilege);
        okView.setOnClickListener(this);
        offsetPx = com.norveza.android.utils.CommonUtils.dip2px(getContext(), 4.0f);
        // This runs last because it needs currentText and offsetPx, which are set just above.
        initSeekBar(selectedNum);
    }

    /**
     * Each button acts only when ViewUtils.canClick() allows it.
     */
    @Override
    public void onClick(View view) {
        if (R.id.ok_tv_privilege == view.getId()) {
            if(ViewUtils.canClick()){
                // selectListener is called without a null check, so the Builder must be configured
                // with a listener.
                selectListener.onSelected(selectedNum);
                dismiss();
            }
        } else if (R.id.tv_weal_left_privilege == view.getId()) {
            if(ViewUtils.canClick()){
                int currentSelected = seekBar.getProgress();
                // Stepping down stops at 0, and stepping up below stops at maxNum, so the buttons
                // cannot move past the bar's range.
                if (currentSelected >= 1) {
                    currentSelected = currentSelected - 1;
                    updateProgress(currentSelected);
                }
            }
        } else if (R.id.tv_weal_right_privilege == view.getId()) {
            if(ViewUtils.canClick()){
                int currentSelected = seekBar.getProgress();
                if (currentSelected < maxNum) {
                    currentSelected = currentSelected + 1;
                    updateProgress(currentSelected);
                }
            }
        }
    }

    /**
     * selectedNum and the label are set directly because the seek bar listener is attached only
     * after the first layout. Without this, button presses made before that layout would not be
     * recorded.
     */
    private void updateProgress(int newSelected) {
        seekBar.setProgress(newSelected);
        currentText.setText(String.valueOf(newSelected));
        selectedNum = newSelected;
    }

    private void initSeekBar(int progress) {
        // Progress is set before any change listener exists, so this initial value fires no
        // callback.
        seekBar.setProgress(progress);
        // Thumb position and label width are only meaningful after layout. The listener therefore
        // positions the label once, then attaches the change listener, then removes itself so it
        // does not run on every later layout.
        seekBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateCurrentTextPosition();
                setupSeekBarListener();
                seekBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        // Until the first layout runs, the label already shows the starting count.
        currentText.setText(String.valueOf(seekBar.getProgress()));
    }


    private void setupSeekBarListener() {
        if (currentText != null && seekBar != null) {
            // From here on, drags and button presses both flow through onProgressChanged, which
            // keeps the label and selectedNum in step.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    updateCurrentTextPosition();
                    currentText.setText(String.valueOf(progress));
                    selectedNum = progress;
                    LogUtils.debug(TAG, " mSelectNum = " + selectedNum);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
    }

    /**
     * 更新当前字体位置
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void updateCurrentTextPosition() {
        // Centers the label over the thumb. For example, thumb centerX 200 and label width 40 give
        // leftMargin 180 plus offsetPx. Below Jelly Bean the thumb is not read, so the label stays
        // at offsetPx.
        if ((currentText != null) && (seekBar != null)) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)currentText.getLayoutParams();
            int leftMargin = 0;
            if(DeviceUtils.hasJellyBean()) {
                leftMargin = seekBar.getThumb().getBounds().centerX() - currentText.getWidth() / 2;
            }

            lp.leftMargin = leftMargin + offsetPx;
            currentText.setLayoutParams(lp);
            // A label that is not yet visible is revealed after a short delay, once its new
            // position has been applied.
            if (currentText.getVisibility() != View.VISIBLE) {
                currentText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentText.setVisibility(View.VISIBLE);
                    }
                }, DEFAULT_SPACING);
            }
        }
    }

    /**
     * Holds the dialog settings until the dialog exists. setupDialog copies them into its fields,
     * and onCreate then reads them.
     */
    public static class Builder extends AlertDialog2.AlertDialogBuilder {
        private int maxNum = -1;
        private int mSelectedVipChapterCount = 0;
        private int totalNum;
        private PrivilegeSelectListener selectListener;

        public Builder(Context context) {
            super(context);
        }

        @Override
        protected AlertDialog2 createDialog(Context context) {
            return new PrivilegeSelectDialog(context);
        }

        /**
         * maxNum is the upper limit for the bar, mSelectedVipChapterCount is the starting choice
         * when above 0, and totalNum caps maxNum.
         */
        public Builder configure(int maxNum, int mSelectedVipChapterCount, int totalNum, PrivilegeSelectListener
                selectListener) {
            this.maxNum = maxNum;
            this.mSelectedVipChapterCount = mSelectedVipChapterCount;
            LogUtils.debug(TAG, " mPrivilegeNum = " + this.maxNum);
            this.totalNum = totalNum;
            this.selectListener = selectListener;
            return this;
        }

        @Override
        protected void setupDialog(AlertDialog2 dialog) {
            ((PrivilegeSelectDialog)dialog).maxNum = maxNum;
            ((PrivilegeSelectDialog)dialog).mSelectedVipChapterCount = mSelectedVipChapterCount;
            ((PrivilegeSelectDialog)dialog).totalNum = totalNum;
            ((PrivilegeSelectDialog)dialog).selectListener = selectListener;
        }

    }

}
