/*
 * Base class for reader setting panels that show their content inside a full-screen, transparent,
 * non-focusable Dialog. Subclasses supply the content view, the setup that runs on each attach,
 * and the reader view whose system UI flags the panel copies. Call attachTo before setVisibility
 * or the status bar methods, because the dialog and the content view are only built there.
 */
package com.norveza.y4.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.norveza.android.app.AppContext;
import com.norveza.android.utils.CommonUtils;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.controller.main.R;

abstract public class BaseSettingView implements SettingView {
    
    public final static String TAG = CommonUtils.buildTag("NorvezaBaseSettingView");
    protected Dialog dialog;
    private View contentView;
    private Context mContext;
    
    abstract View createContentView();
    abstract void init();
    abstract View getReadViewManager();
    
    public BaseSettingView(Context context)
    {
        mContext = context;
    }
    
    @Override
    public void attachTo(ViewGroup parent)
    {
        // The dialog is built only on the first attachTo. Later calls reuse it and just run init()
        // again.
        if (dialog == null) {
            contentView = createContentView();
            dialog = new Dialog(mContext, R.style.full_screen_dialog);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(AppContext.getAppContext().getResources()
                            .getColor(R.color.transparent)));
            dialog.setContentView(contentView);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            // FLAG_NOT_FOCUSABLE keeps the dialog window from taking input focus, so key input
            // stays with the window beneath it.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, 
                                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {
                    // Each time the dialog is shown, it copies the reader view's fullscreen state.
                    // If the SYSTEM_UI_FLAG_FULLSCREEN bit is set, the panel hides the status bar;
                    // otherwise it shows it. A null reader view changes nothing.
                    View viewManager = getReadViewManager();
                    if (viewManager != null) 
                        if ((viewManager.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN)>0) {
                            BaseSettingView.this.hideStatusBar();
                        } else {
                            BaseSettingView.this.showStatusBar();
                        }
                }
                
            });
        }
        init();
    }
    
    protected void setVisibility(int vis)
    {
        // Only VISIBLE shows and only GONE dismisses; INVISIBLE is ignored. Any exception,
        // including a null dialog before attachTo, is logged rather than thrown.
        try {
            if (vis == View.VISIBLE) {
                dialog.show();
            } else if (View.GONE == vis) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            LogUtils.error(TAG, e);
        }
        
    }
    
    @Override
    public boolean isShown(){
        if (dialog != null && dialog.isShowing()) {
            return true;
        }
        return false;
    }
    
    @Override
    public View getView(){
        return contentView;
    }
    
    public void hideStatusBar() {
        if (contentView != null) {
            contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE 
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN 
                    | View.SYSTEM_UI_FLAG_FULLSCREEN 
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }
    
    /**
     * Uses the same flags as hideStatusBar minus the two fullscreen bits, so the status bar comes
     * back while the layout stays stable.
     */
    public void showStatusBar() {
        if (contentView != null) {
            contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE 
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

}
