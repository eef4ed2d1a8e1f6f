/*
 * PhotoView subclass for comic pages that adds no behaviour of its own; the one- and two-argument
 * constructors chain to the three-argument one with null attributes and style 0.
 */
package com.norveza.y4.comics.view;

import android.content.Context;
import android.util.AttributeSet;

import com.norveza.android.utils.CommonUtils;

import uk.co.senab.photoview.PhotoView;

public class ComicPhotoView extends PhotoView {

    private static final String TAG = CommonUtils.createTag("ComicPhotoView");

    public ComicPhotoView(Context context) {
        this(context, null);
    }

    public ComicPhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so setup placed after the super call runs however the view is
     * created.
     */
    public ComicPhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void setupView() {
    }

}
