/*
 * Builds the author certification form in code: five single-line text fields with a square card
 * photo below them. Callers must pass an Activity and an ImageSelectHelper through init before the
 * photo can be picked. A tap then offers camera or album, and the picked bitmap is shown and kept
 * in encoded form. validateInput checks the fields in screen order and toasts the first problem.
 * getWriterAuthorInfoBean copies the trimmed texts and the card value into a WriterAuthorInfoBean.
 */
package com.norveza.writer.attestation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norveza.activity.image.ImagePickCallbacks;
import com.norveza.activity.image.ImageSelectHelper;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.common.utils.ValidateUtils;
import com.norveza.controller.main.R;
import com.norveza.writer.WriterUtils;

/**
 * 作者认证信息表单：真实姓名、身份证号、手机号、银行卡号、QQ 和身份证正面照片（相机或相册）。
 */
public class WriterAuthorInfoView extends LinearLayout {

    /** The form's text fields. */
    public static class EditViews {
        private final EditText realName;
        private final EditText cardId;
        private final EditText mobile;
        private final EditText bankCard;
        private final EditText qq;

        EditViews(EditText realName, EditText cardId, EditText mobile, EditText bankCard, EditText qq) {
            this.realName = realName;
            this.cardId = cardId;
            this.mobile = mobile;
            this.bankCard = bankCard;
            this.qq = qq;
        }

        public EditText getRealNameView() {
            return realName;
        }

        public EditText getCardIdView() {
            return cardId;
        }

        public EditText getMobileView() {
            return mobile;
        }

        public EditText getBankCardView() {
            return bankCard;
        }

        public EditText getQqView() {
            return qq;
        }
    }

    private EditViews mEditViews;
    private ImageView mCardImage;
    /** The card photo as its URL or as an encoded bitmap; null until one is set. */
    private String mCardValue;
    private Activity mActivity;
    private ImageSelectHelper mImageSelectHelper;

    public WriterAuthorInfoView(Context context) {
        super(context);
        initViews(context);
    }

    public WriterAuthorInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(VERTICAL);
        // Arguments are evaluated left to right, so the fields are added to the layout in this
        // order: name, card id, mobile, bank card, QQ.
        mEditViews = new EditViews(field(context, R.id.writer_auth_real_name, R.string.writer_auth_real_name,
                InputType.TYPE_CLASS_TEXT),
                field(context, R.id.writer_auth_card_id, R.string.writer_auth_card_id, InputType.TYPE_CLASS_TEXT),
                field(context, R.id.writer_auth_mobile, R.string.writer_auth_mobile, InputType.TYPE_CLASS_PHONE),
                field(context, R.id.writer_auth_bank_card, R.string.writer_auth_bank_card, InputType.TYPE_CLASS_NUMBER),
                field(context, R.id.writer_auth_qq, R.string.writer_auth_qq, InputType.TYPE_CLASS_NUMBER));
        // The image is added after the fields, so it sits at the bottom of the column.
        mCardImage = new ImageView(context);
        mCardImage.setId(R.id.writer_auth_card_image);
        mCardImage.setImageResource(R.drawable.writer_auth_card_placeholder);
        mCardImage.setContentDescription(context.getString(R.string.writer_auth_card_image));
        mCardImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pickCardImage();
            }
        });
        // A 120dp square in pixels, e.g. 240px at density 2.
        int size = (int) (120 * context.getResources().getDisplayMetrics().density);
        addView(mCardImage, new LayoutParams(size, size));
    }

    /**
     * Adds the field to this layout as well as returning it, so each call places a view on screen.
     */
    private EditText field(Context context, int id, int hint, int inputType) {
        EditText edit = new EditText(context);
        edit.setId(id);
        edit.setHint(hint);
        edit.setInputType(inputType);
        edit.setSingleLine(true);
        addView(edit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return edit;
    }

    public void init(Activity activity, ImageSelectHelper imageSelectHelper) {
        mActivity = activity;
        mImageSelectHelper = imageSelectHelper;
    }

    public EditViews getEditViews() {
        return mEditViews;
    }

    /**
     * Public so a caller can show an existing photo with its URL; the picker path calls it with
     * the bitmap and its encoding.
     */
    public void setCardImage(Drawable drawable, String cardValue) {
        mCardImage.setImageDrawable(drawable);
        mCardValue = cardValue;
    }

    private void pickCardImage() {
        // Before init there is nothing to pick with, so a tap does nothing.
        if (mActivity == null || mImageSelectHelper == null) {
            return;
        }
        final ImagePickCallbacks.OnImageSelectedListener listener = new ImagePickCallbacks.OnImageSelectedListener() {
            @Override
            public void onImageSelected(Bitmap bitmap) {
                setCardImage(new BitmapDrawable(getResources(), bitmap), WriterUtils.encodeBitmap(bitmap));
            }
        };
        new AlertDialog.Builder(mActivity).setItems(new CharSequence[]{
                mActivity.getString(R.string.camera), mActivity.getString(R.string.photo)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 is the camera entry; any other index opens the album.
                        if (which == 0) {
                            mImageSelectHelper.openCamera(listener);
                        } else {
                            mImageSelectHelper.openAlbum(listener);
                        }
                    }
                }).show();
    }

    /** Checks each field in form order and toasts the first problem. */
    public boolean validateInput() {
        // 0 means no problem; each check sets a string resource id, and the else-if chain stops at
        // the first failure.
        int error = 0;
        if (TextUtils.isEmpty(text(mEditViews.getRealNameView()))) {
            error = R.string.writer_auth_error_real_name;
        } else if (!text(mEditViews.getCardIdView()).matches("\\d{15}|\\d{17}[\\dXx]")) {
            error = R.string.writer_auth_error_card_id;
        } else if (!ValidateUtils.isValidMobile(text(mEditViews.getMobileView()))) {
            error = R.string.writer_auth_error_mobile;
        } else if (!text(mEditViews.getBankCardView()).matches("\\d{12,19}")) {
            error = R.string.writer_auth_error_bank_card;
        } else if (!text(mEditViews.getQqView()).matches("|\\d{5,}")) {
            error = R.string.writer_auth_error_qq;
        } else if (TextUtils.isEmpty(mCardValue)) {
            error = R.string.writer_auth_error_card_image;
        }
        if (error != 0) {
            ToastUtils.showToast(getContext().getString(error));
            return false;
        }
        return true;
    }

    public WriterAuthorInfoBean getWriterAuthorInfoBean() {
        WriterAuthorInfoBean bean = new WriterAuthorInfoBean();
        bean.setRealName(text(mEditViews.getRealNameView()));
        bean.setCardId(text(mEditViews.getCardIdView()));
        bean.setPhone(text(mEditViews.getMobileView()));
        bean.setBankCard(text(mEditViews.getBankCardView()));
        bean.setQq(text(mEditViews.getQqView()));
        bean.setCardFrontImgUrl(mCardValue);
        return bean;
    }

    /**
     * Trimmed, so a field of spaces counts as empty and the bean never stores surrounding spaces.
     */
    private static String text(EditText edit) {
        return edit.getText().toString().trim();
    }
}
