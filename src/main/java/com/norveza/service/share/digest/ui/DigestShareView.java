/*
 * Builds the shareable digest card: an optional picture, the digest text, book name and author, a
 * user comment and a QR code with caption, and renders the rootView part of it into a bitmap.
 * Construction inflates the layout, applies the font and pixel sizes from DigestShareDimens and
 * reads once whether comments are enabled; setDigestShareInfo then fills the content and creates
 * the QR bitmap. The comment switches between a display row and an edit row through
 * setCommentEditing, and getFinalShareBitmap commits any edit before capturing. The QR bitmap is
 * owned here and recycled by release.
 */
package com.norveza.service.share.digest.ui;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveza.android.app.AppContext;
import com.norveza.android.utils.CommonUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.controller.main.R;
import com.norveza.service.share.digest.common.DigestImageUtils;
import com.norveza.service.share.digest.common.DigestShareComments;
import com.norveza.service.share.digest.common.DigestShareDimens;
import com.norveza.service.share.digest.common.DigestShareFonts;
import com.norveza.service.share.digest.DigestShareInfo;

public class DigestShareView extends LinearLayout implements View.OnClickListener {

    private Context mContext;

    /**
     * Only this subtree is drawn into the final bitmap, so anything outside it stays out of the
     * shared image.
     */
    private LinearLayout rootView;

    private DigestShareImageView shareImageView;

    private TextView digestTextView;
    private LinearLayout sourceLayout;
    private TextView bookNameView;
    private TextView authorView;

    private LinearLayout commentTextLayout;
    private ImageView commentIcon;
    private TextView commentTextView;
    private LinearLayout commentEditLayout;
    private EditText commentEditText;
    private TextView commentCountView;

    private RelativeLayout qrLayout;
    private LinearLayout qrTextLayout;
    private ImageView qrImageView;
    private TextView qrText1;
    private TextView qrText2;

    private DigestShareInfo shareInfo;

    /**
     * QR bitmap created in setDigestShareInfo; release recycles it and clears this field.
     */
    private Bitmap shareBitmap;
    /**
     * Read once at construction; when false, editing, the hint animation and restoring the comment
     * row after capture are all skipped.
     */
    private boolean commentEnabled = false;

    public DigestShareView(Context context) {
        super(context);
        initView(context);
    }

    public DigestShareView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DigestShareView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.view_digest_share, this);
        setGravity(Gravity.CENTER_HORIZONTAL);

        rootView = (LinearLayout) findViewById(R.id.root_view);
        shareImageView = (DigestShareImageView) findViewById(R.id.share_image_view);

        digestTextView = (TextView) findViewById(R.id.digest_text_view);
        sourceLayout = (LinearLayout) findViewById(R.id.digest_source_layout);
        bookNameView = (TextView) findViewById(R.id.digest_bookname);
        authorView = (TextView) findViewById(R.id.digest_author);

        commentTextLayout = (LinearLayout) findViewById(R.id.digest_comment_text_layout);
        commentIcon = (ImageView) findViewById(R.id.comment_imageview);
        commentTextView = (TextView) findViewById(R.id.comment_textview);

        commentEditLayout = (LinearLayout) findViewById(R.id.digest_comment_edit_layout);
        commentEditText = (EditText) findViewById(R.id.comment_edittext);
        commentCountView = (TextView) findViewById(R.id.comment_count_changetext);

        qrLayout = (RelativeLayout) findViewById(R.id.digest_qr_layout);
        qrTextLayout = (LinearLayout) findViewById(R.id.digest_qr_text_layout);
        qrImageView = (ImageView) findViewById(R.id.digest_qr_img);
        qrText1 = (TextView) findViewById(R.id.digest_qr_text1);
        qrText2 = (TextView) findViewById(R.id.digest_qr_text2);

        // Tapping the comment display row enters edit mode through onClick.
        commentTextLayout.setOnClickListener(this);
        setupCommentInput();

        // Font and sizes are set in code after inflation, so they take the place of the values
        // given in the layout resource.
        applyTypeface();
        applySizes();

        commentEnabled = DigestShareComments.isCommentEnabled();
        // With comments disabled the row is GONE from the start and nothing later shows it.
        commentTextLayout.setVisibility(commentEnabled ? VISIBLE : GONE);
    }

    public void setDigestShareInfo(DigestShareInfo shareInfo) {
        // A null info is ignored and the previously shown content stays.
        if (shareInfo != null) {
            this.shareInfo = shareInfo;

            Context context = AppContext.getContext();
            String digestText = shareInfo.getText();
            digestTextView.setText(digestText);

            String bookName = shareInfo.getBookName();
            String auther = shareInfo.getAuthor();
            // The source row is hidden only when name and author are both empty; otherwise each of
            // the two views shows or hides on its own.
            if (TextUtils.isEmpty(bookName) && TextUtils.isEmpty(auther)) {
                sourceLayout.setVisibility(GONE);
            } else {
                sourceLayout.setVisibility(VISIBLE);
                bookNameView.setVisibility(TextUtils.isEmpty(bookName) ? GONE : VISIBLE);
                // The book name goes through a format string resource, and the text is set even
                // when its view is hidden.
                bookNameView.setText(context.getString(R.string.book_name, bookName));
                authorView.setVisibility(TextUtils.isEmpty(auther) ? GONE : VISIBLE);
                authorView.setText(auther);
            }

            // A null QR bitmap leaves the QR image view unchanged.
            shareBitmap = DigestImageUtils.createQrCode(this.shareInfo.getShareType(), this.shareInfo.getFooter());
            if (shareBitmap != null) {
                qrImageView.setImageBitmap(shareBitmap);
            }
            boolean bookDigest = this.shareInfo.isImageOnly();
            // isImageOnly picks which of two caption strings goes into the first QR text line.
            qrText1.setText(bookDigest ? context.getResources().getString(R.string.share_digest_qr_book_text) : context
                    .getResources().getString(R.string.share_digest_qr_text));

            // The hint runs only after content is set, and returns at once when comments are
            // disabled.
            startHintAnimation();
        }
    }

    /**
     * A null drawable hides the picture view, so the card lays out without it.
     */
    public void setImageView(Drawable drawable) {
        if (drawable != null) {
            shareImageView.setImageDrawable(drawable);
            shareImageView.setVisibility(VISIBLE);
        } else {
            shareImageView.setVisibility(GONE);
        }
    }

    public DigestShareImageView getImageView() {
        return shareImageView;
    }

    /**
     * Reads the committed display text, not the edit box, so text still being typed does not count
     * until editing ends.
     */
    public boolean hasComment() {
        String comment = commentTextView.getText().toString();
        return !TextUtils.isEmpty(comment);
    }

    public Bitmap getFinalShareBitmap() {
        // Commits the edit box text into the display view; that call swaps the rows only after a
        // 150 ms delay, so the swap is also done here at once to keep the edit row out of the
        // capture.
        setCommentEditing(false);
        if (commentEnabled) {
            commentTextLayout.setVisibility(VISIBLE);
            commentEditLayout.setVisibility(GONE);
        }

        String comment = commentTextView.getText().toString();
        // An empty comment hides the whole row for the capture only; it is shown again right after
        // when comments are enabled, so the on-screen card is unchanged.
        boolean tempHide = TextUtils.isEmpty(comment);

        // 无评论时截图前临时隐藏评论区域
        if (tempHide) {
            commentTextLayout.setVisibility(GONE);
        }
        // The visibility set above decides what the capture contains, which is why the restore
        // comes only after this call.
        Bitmap finalBitmap = DigestImageUtils.createBitmapFromView(rootView);
        // When comments are disabled the row was GONE before capture and stays so.
        if (tempHide && commentEnabled) {
            commentTextLayout.setVisibility(VISIBLE);
        }

        return finalBitmap;
    }

    /**
     * Calling again does nothing, since a null or already recycled bitmap is skipped.
     */
    public void release() {
        if (shareBitmap != null && !shareBitmap.isRecycled()) {
            shareBitmap.recycle();
            shareBitmap = null;
        }
    }

    /**
     * Switches the comment between its display row and its edit row; with comments disabled it
     * returns at once.
     */
    public void setCommentEditing(final boolean editing) {
        if (!commentEnabled) {
            return;
        }

        if (editing) {
            commentTextLayout.setVisibility(GONE);
            commentEditLayout.setVisibility(VISIBLE);

            // Focus moves to the edit box before the keyboard is requested, so typing goes into
            // it.
            commentEditText.requestFocus();
            CommonUtils.showSoftInput(AppContext.getContext(), commentEditText);

            String comment = commentTextView.getText().toString();
            // The edit box starts from the committed comment with the cursor at the end; for
            // "nice" the selection is set to 4. This setText also fires the text watcher, which
            // refreshes the counter.
            commentEditText.setText(comment);
            commentEditText.setSelection(comment.length());
        } else {
            // The keyboard is hidden at once and the rows swap 150 ms later through the view's
            // message queue.
            CommonUtils.hideSoftInput(AppContext.getContext(), commentEditText);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    commentTextLayout.setVisibility(VISIBLE);
                    commentEditLayout.setVisibility(GONE);
                }
            }, 150);

            // The trimmed text is committed immediately, before the delayed swap; for example "
            // good  " becomes "good".
            String comment = commentEditText.getText().toString().trim();
            commentTextView.setText(comment);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.digest_comment_text_layout) {
            setCommentEditing(true);
            StatisticsAgent.onEvent("DigestShareActivity", "digest_co_c");
        }
    }

    private void setupCommentInput() {
        // The filter caps typed or pasted input at 35 characters; the watcher below applies
        // DigestShareComments' own limit on top of that.
        commentEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(35)});
        commentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the limited text differs from the current text it is written back with the
                // cursor at the end; that setText runs this watcher again, and since the text then
                // equals its limited form the second pass changes nothing.
                String content = commentEditText.getText().toString();
                String maxLength = DigestShareComments.limitCommentLength(content);

                if (!TextUtils.equals(content, maxLength)) {
                    commentEditText.setText(maxLength);
                    commentEditText.setSelection(commentEditText.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the length of the limited text, so it matches what the box
                // ends up holding.
                String content = DigestShareComments.limitCommentLength(s.toString());

                int currentLen = content.length();
                String lenStr = DigestShareComments.getCountText(currentLen);
                commentCountView.setText(lenStr);
            }
        });

        commentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either an Enter key press, counted only on ACTION_DOWN so its matching up event
                // does not end editing a second time, or the IME Done action commits the comment;
                // returning true consumes the event.
                if ((event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    setCommentEditing(false);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * A null typeface leaves the font from the layout in place.
     */
    private void applyTypeface() {
        Typeface typeface = DigestShareFonts.getTypeface();
        if (typeface != null) {
            digestTextView.setTypeface(typeface);
            bookNameView.setTypeface(typeface);
            authorView.setTypeface(typeface);
        }
    }

    /**
     * Every value from DigestShareDimens is used as raw pixels: text sizes go through
     * COMPLEX_UNIT_PX so no further scaling is applied, and margins and sizes are assigned
     * directly.
     */
    private void applySizes() {

        int rootViewWidth = DigestShareDimens.getRootViewWidth();
        // LayoutParams here resolves to LinearLayout.LayoutParams, inherited from the superclass,
        // and only the width is replaced.
        LinearLayout.LayoutParams rootViewParams = (LayoutParams) rootView.getLayoutParams();
        rootViewParams.width = rootViewWidth;
        rootView.setLayoutParams(rootViewParams);

        int imageViewMargin = DigestShareDimens.getImageViewMargin();
        // The picture gets left, top and right margins only; its bottom margin is 0.
        setMargins(shareImageView, imageViewMargin, imageViewMargin, imageViewMargin, 0);

        int digestTextSize = DigestShareDimens.getDigestTextSize();
        int digestTextMarginH = DigestShareDimens.getDigestTextMarginH();
        int digestTextMarginV = DigestShareDimens.getDigestTextMarginV();
        digestTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, digestTextSize);
        setMargins(digestTextView, digestTextMarginH, digestTextMarginV, digestTextMarginH, 0);

        int sourceMarginH = DigestShareDimens.getSourceMarginH();
        int sourceMarginV = DigestShareDimens.getSourceMarginV();
        int authorViewMarginT = DigestShareDimens.getAuthorMarginTop();
        int bookTextSize = DigestShareDimens.getBookTextSize();
        int authorTextSize = DigestShareDimens.getAuthorTextSize();
        bookNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, bookTextSize);
        authorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, authorTextSize);
        setMargins(sourceLayout, sourceMarginH, sourceMarginV, sourceMarginH, 0);
        setMargins(authorView, 0, authorViewMarginT, 0, 0);

        int commentMarginH = DigestShareDimens.getCommentMarginH();
        int commentMarginV = DigestShareDimens.getCommentMarginV();
        int commentIconSize = DigestShareDimens.getCommentIconSize();
        int commentTextSize = DigestShareDimens.getCommentTextSize();
        int commentTextMarginLeft = DigestShareDimens.getCommentTextMarginLeft();
        int commentEditPadding = DigestShareDimens.getCommentEditPadding();
        int commentCountTextSize = DigestShareDimens.getCommentCountTextSize();
        int commentCountMarginT = DigestShareDimens.getCommentCountMarginTop();
        commentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, commentTextSize);
        commentEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, commentTextSize);
        commentCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, commentCountTextSize);
        setMargins(commentTextLayout, commentMarginH, commentMarginV, commentMarginH, 0);
        setMargins(commentEditLayout, commentMarginH, commentMarginV, commentMarginH, 0);
        commentEditLayout.setPadding(commentEditPadding, commentEditPadding, commentEditPadding, commentEditPadding);
        setMargins(commentTextView, commentTextMarginLeft, 0, 0, 0);
        setMargins(commentCountView, 0, commentCountMarginT, 0, 0);
        // The icon's params are read as the inherited LinearLayout.LayoutParams; width and height
        // both take the one icon size, making it square.
        LayoutParams commentIconParams = (LayoutParams) commentIcon.getLayoutParams();
        commentIconParams.width = commentIconSize;
        commentIconParams.height = commentIconSize;
        commentIcon.setLayoutParams(commentIconParams);

        int qrMarginH = DigestShareDimens.getQrMarginH();
        int qrMarginT = DigestShareDimens.getQrMarginTop();
        int qrMarginB = DigestShareDimens.getQrMarginBottom();
        int qrTextMarginLeft = DigestShareDimens.getQrTextMarginLeft();
        int qrTextMarginT = DigestShareDimens.getQrTextMarginTop();
        int qrTextSize = DigestShareDimens.getQrTextSize();
        int qrImageSize = DigestShareDimens.getQrImageSize();
        qrText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, qrTextSize);
        qrText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, qrTextSize);
        // The QR block is the only one here given a bottom margin, which sets the space below the
        // last row of the card.
        setMargins(qrLayout, qrMarginH, qrMarginT, qrMarginH, qrMarginB);
        setMargins(qrTextLayout, qrTextMarginLeft, 0, 0, 0);
        setMargins(qrText2, 0, qrTextMarginT, 0, 0);
        // The QR image sits in a RelativeLayout, hence the different params type; it is made
        // square at qrImageSize.
        RelativeLayout.LayoutParams qrImageParams = (RelativeLayout.LayoutParams) qrImageView.getLayoutParams();
        qrImageParams.width = qrImageSize;
        qrImageParams.height = qrImageSize;
        qrImageView.setLayoutParams(qrImageParams);
    }

    /**
     * Views whose params carry no margins are skipped without error; requestLayout makes the new
     * margins take effect.
     */
    private void setMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    private void startHintAnimation() {
        if (!commentEnabled) {
            return;
        }

        // Starts 500 ms after the content is set. Alpha runs from 1.0 to 0.5 over 500 ms and
        // repeats 5 times in REVERSE mode, so 6 passes take 3 seconds and end back at 1.0.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                PropertyValuesHolder holder = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.5f);
                ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(commentTextLayout, holder);
                animator.setRepeatCount(5);
                animator.setRepeatMode(ObjectAnimator.REVERSE);
                animator.setDuration(500);
                animator.start();
            }
        }, 500);
    }
}
