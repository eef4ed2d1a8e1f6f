/*
 * Shows one background choice as a thumbnail with a selection mark on top, inflated from its
 * layout into this view. The owning grid's adapter calls setData on each bind, which copies the
 * thumbnail and shows or hides the mark from the data's selected flag.
 */
package com.norveza.service.share.digest.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norveza.controller.main.R;
import com.norveza.service.share.digest.common.DigestShareBgData;
import com.norveza.skin.resource.SkinDrawables;

/**
 * 书摘分享出图背景Item
 */
public class DigestShareBgItemView extends RelativeLayout  {

    private Context mContext;
    private RelativeLayout rootLayout;
    private RelativeLayout.LayoutParams rootLayoutParams;
    private ImageView mImageView;
    private ImageView selectView;

    public DigestShareBgItemView(Context context) {
        super(context);
        init(context);
    }

    public DigestShareBgItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DigestShareBgItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Inflating with this view as the root attaches the layout's children directly, so the
        // findViewById lookups below find them here.
        LayoutInflater.from(mContext).inflate(R.layout.view_digest_share_bg_item, this);
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        rootLayoutParams = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
        mImageView = (ImageView) findViewById(R.id.digest_share_bg_imageview);
        selectView = (ImageView) findViewById(R.id.digest_share_bg_select);
        // The mark drawable comes from the skin and is set once here; setData only shows or hides
        // it.
        selectView.setImageDrawable(SkinDrawables.getDrawable(R.drawable.bookshelf_select_t));
    }

    /**
     * 设置相关数据
     *
     * @param digestShareBgData 书摘分享出图背景数据
     */
    public void setData(DigestShareBgData digestShareBgData) {
        Drawable thumbDrawable = digestShareBgData.getThumbDrawable();
        // A null thumbnail leaves whatever image the view already holds, including one from an
        // earlier bind of a recycled cell.
        if (thumbDrawable != null) {
            mImageView.setImageDrawable(thumbDrawable);
        }
        boolean selected = digestShareBgData.isSelected();
        // GONE rather than INVISIBLE, so a hidden mark takes no space in the cell.
        selectView.setVisibility(selected ? View.VISIBLE : View.GONE);
    }
}
