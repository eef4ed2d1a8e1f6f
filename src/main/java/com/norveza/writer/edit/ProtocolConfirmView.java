/*
 * Consent bar with a checkbox and a confirm button. The button is enabled only while the box is
 * checked, and a click calls the AgreeListener only while the box is checked and a listener is
 * set. Until enableCheckChange is called, any attempt to check the box is undone and toastStr is
 * shown instead. The caller supplies the texts, the toast and the listener after construction.
 */
package com.norveza.writer.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveza.base.common.utils.ToastUtils;
import com.norveza.controller.main.R;

public class ProtocolConfirmView extends RelativeLayout {

    private CheckBox checkBox;

    private TextView mButton;

    private AgreeListener agreeListener;

    private String toastStr;

    /**
     * Starts false and can only be turned on by enableCheckChange, never back off.
     */
    private boolean checkChangeEnabled;

    public ProtocolConfirmView(final Context context) {
        super(context);
        this.initView(context, false);
    }

    public ProtocolConfirmView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        this.initView(context, false);
    }

    /**
     * isCheck sets the starting checked state and button enablement. The other two constructors
     * always start unchecked with the button disabled.
     */
    public ProtocolConfirmView(final Context context, boolean isCheck) {
        super(context);
        this.initView(context, isCheck);
    }

    private void initView(final Context context, final boolean isCheck) {
        LayoutInflater.from(context).inflate(R.layout.view_protocol_confirm, this);
        checkBox = (CheckBox) this.findViewById(R.id.confirm_checkbox);
        mButton = (TextView) this.findViewById(R.id.confirm_button);
        // This runs before the change listener is attached, so a view built with isCheck true
        // starts checked even while checkChangeEnabled is still false.
        checkBox.setChecked(isCheck);
        mButton.setEnabled(isCheck);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, final boolean b) {
                // Until enableCheckChange() is called, the box cannot stay checked. Each check is
                // undone and toastStr is shown.
                if (!checkChangeEnabled && b) {
                    // setChecked(false) fires this listener again with b false, which disables the
                    // button. The outer call then goes on to the next step, which reads the
                    // now-unchecked box and also disables the button.
                    checkBox.setChecked(false);
                    ToastUtils.show(toastStr);
                }
                mButton.setEnabled(checkBox.isChecked());
            }
        });

        mButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                // With no listener set, a click on an enabled button does nothing.
                if (checkBox.isChecked() && agreeListener != null) {
                    agreeListener.onAgree();
                }
            }
        });
    }

    /**
     * 设置条款描述和页面底部按钮的名字
     * @param declarationTxt 条款描述
     * @param showTxt 页面底部按钮的名字
     */
    public void setConfirmTexts(String declarationTxt, String showTxt) {
        checkBox.setText(declarationTxt);
        mButton.setText(showTxt);
    }

    /**
     * 设置页面底部按钮的名字
     * @param showTxt 页面底部按钮的名字
     */
    public void setShowText(String showTxt) {
        mButton.setText(showTxt);
    }

    /**
     * 是否显示checkBox
     * @param isShow true: 显示 false: 隐藏；
     */
    public void setShowCheckBox(boolean isShow) {
        // Hiding the box leaves its checked state unchanged, so a box hidden while unchecked
        // leaves the button disabled.
        checkBox.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void setToastStr(String toastStr) {
        this.toastStr = toastStr;
    }

    /**
     * A one-way switch: once called, checking the box is accepted and enables the button.
     */
    public void enableCheckChange() {checkChangeEnabled = true;}

    public void setOnAgreeListener(AgreeListener listener) {
        this.agreeListener = listener;
    }

    public interface AgreeListener {

        void onAgree();
    }
}
