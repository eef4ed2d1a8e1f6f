/*
 * A dialog that hides the soft keyboard before it closes when an EditText holds focus, with a
 * Builder that makes AlertDialog2.Builder create this dialog class.
 */
package com.norveza.comment;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.norveza.android.ui.dialog.AlertDialog2;
import com.norveza.android.utils.CommonUtils;
import com.norveza.base.R;

/**
 * 针对软键盘退出的问题 写到这里来处理。
 */

public class CommentDialog extends AlertDialog2{

    protected CommentDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void dismiss() {
        // Only a focused EditText triggers hiding, and it runs before super.dismiss.
        View focus = getCurrentFocus();
        if(focus instanceof EditText){
            CommonUtils.hideSoftInput(focus.getContext(),focus);
        }
        super.dismiss();
    }

    public static class Builder extends AlertDialog2.Builder{

        @Override
        protected AlertDialog2 onCreateDialog(Context context) {
            return createDialog(context);
        }

        public Builder(Context context) {
            super(context);
        }

        protected CommentDialog createDialog(Context context) {
            // A theme id of 0 falls back to the NoTitleDialog style.
            return new CommentDialog(context, getThemeId() == 0?
                    R.style.NoTitleDialog:getThemeId());
        }
    }
}
