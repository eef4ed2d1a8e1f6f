/*
 * Builds a debug wrapper around a given view. The result is a FrameLayout holding either the view
 * itself or, when the developer setting "id_debug_scalpel_ing" is on, a ScalpelFrameLayout created
 * by reflection that contains the view. A red "Scalpel" label sits on top and flips that setting
 * on each tap. The label does not rewrap the current view, so a change only shows the next time
 * wrapWithScalpel builds a layout.
 */
package com.norveza.developer;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norveza.activity.ActivityUtils;
import com.norveza.android.utils.DisplayUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.controller.main.R;

/**
 * 通过反射而不是直接引用来禁用Scalpel
 *
 */
public class ScalpelOverlay {


    public static View wrapWithScalpel(Context context, View controlView) {
        FrameLayout overlayLayout = new FrameLayout(context);
        TextView controlText = new TextView(context);
        FrameLayout.LayoutParams textLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        // The top margin pushes the label below the status bar, and the 10dp padding is converted
        // to pixels for the current screen density.
        int top = ActivityUtils.getSystemTintTopPadding();// 获得当前界面状态栏高度
        int padding = DisplayUtils.dip2px(context, 10.0F);
        textLayoutParams.setMargins(0, top, 0, 0);
        controlText.setPadding(padding, padding, padding, padding);
        controlText.setTextColor(Color.WHITE);
        controlText.setBackgroundColor(Color.RED);
        controlText.setText("Scalpel");
        controlText.setId(R.id.scalpel_control_text);
        controlText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads and inverts the stored value, so each tap alternates it, e.g. false, then
                // true, then false; the toast shows the new value.
                boolean enable = DeveloperSettings.getBoolean("id_debug_scalpel_ing", false);
                DeveloperSettings.putBoolean("id_debug_scalpel_ing", !enable);
                ToastUtils.showToast("Scalpel : " + !enable);
            }
        });
        if (DeveloperSettings.getBoolean("id_debug_scalpel_ing", false)) {
            try {
                // Any failure here, such as a missing class or method, drops into the catch, which
                // falls back to adding controlView directly as in the disabled case.
                Class<?> clazz = Class.forName("com.jakewharton.scalpel.ScalpelFrameLayout");
                Object object = clazz.getConstructor(Context.class).newInstance(context);
                clazz.getMethod("setLayerInteractionEnabled", boolean.class).invoke(object, true);
                clazz.getMethod("setDrawViews", boolean.class).invoke(object, true);
                clazz.getMethod("setDrawIds", boolean.class).invoke(object, true);
                clazz.getMethod("setChromeColor", int.class).invoke(object, Color.RED);

                // controlView goes inside the Scalpel layout, and only that layout is added to the
                // overlay.
                clazz.getMethod("addView", View.class).invoke(object, controlView);
                overlayLayout.addView((View) object);
            } catch (Exception e) {
                overlayLayout.addView(controlView);
                e.printStackTrace();
            }
        } else {
            overlayLayout.addView(controlView);
        }
        // Added last so the label is drawn above the wrapped content in the FrameLayout.
        overlayLayout.addView(controlText, textLayoutParams);

        return overlayLayout;
    }
}
