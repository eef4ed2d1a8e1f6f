/*
 * Supplies the rows of a vertically scrolling comic reader, turning each ComicPage into either an
 * image row or a purchase page. Image rows ask the ReaderEngine to load their picture through a
 * PicLoadListener. That listener sits in pendingLoads under its page until it completes or fails,
 * and it touches the row only while the row's image tag still holds the same URL, because list
 * rows are recycled. Failed pages and type 1 pages show an error view sized to the full area, and
 * its retry button posts message 3 to the touch handler. Image rows stay blank until
 * setComicReadModel supplies the engine.
 */
package com.norveza.y4.comics.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.norveza.android.app.BaseApplication;
import com.norveza.android.ui.BaseListAdapter;
import com.norveza.android.ui.NetImageView;
import com.norveza.android.ui.NetworkErrorView;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.DisplayUtils;
import com.norveza.android.utils.ListenerWrapper;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.y4.R;
import com.norveza.y4.common.utils.BookTypeUtils;
import com.norveza.y4.comics.beans.ComicsPicInfo;
import com.norveza.y4.comics.reader.ComicReaderEngine;
import com.norveza.y4.comics.view.ComicPurchasePage;
import com.norveza.y4.model.domain.ComicPage;
import com.norveza.y4.model.service.ReaderEngine;

import java.util.HashMap;
import java.util.Map;

/**
 * 滚屏漫画适配器
 * 
 */
public class ComicListAdapter extends BaseListAdapter<ComicPage> {
    private static final String TAG = CommonUtils.buildTag("ComicAdapter");
    ReaderEngine comicReadModel;
    LayoutInflater mInflater;
    private int[] screenSize;
    private boolean landscape = false;
    private int mWidth;
    private int mHeight;
    /**
     * Maps a page to the listener of its latest load; a finishing listener removes the entry only
     * if it is still the one stored, so a newer load for the same page is not dropped.
     */
    private Map<ComicPage, NetImageView.ImageLoadCallback> pendingLoads;
    /**
     * getItemViewType returns only 0, 2 or 3, each below this count as the list requires.
     */
    private final int viewTypeCount = 5;
    private Handler touchHandler;
    private Context mContext;

    public ComicListAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        screenSize = BookTypeUtils.getScreenSize(context);

        // landscape is still false at this point, so mWidth takes the larger screen side and
        // mHeight the smaller; for example 1080 by 1920 gives mWidth 1920 and mHeight 1080, until
        // updateSize replaces both.
        mWidth = landscape ? Math.min(screenSize[0], screenSize[1]) : Math.max(screenSize[0],
                screenSize[1]);

        mHeight = landscape ? Math.max(screenSize[0], screenSize[1]) : Math.min(screenSize[0],
                screenSize[1]);

        pendingLoads = new HashMap<ComicPage, NetImageView.ImageLoadCallback>();
    }

    public void setComicReadModel(ReaderEngine comicReadModel) {
        this.comicReadModel = comicReadModel;
        // Only the flag is stored here; mWidth and mHeight keep their values until updateSize is
        // called.
        landscape = this.comicReadModel.getSettingsData().isLandscape();
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Types 0 and 1 share the image row, and type 1 is drawn as an error inside it; types 3
        // and 2 get their own view types; any other type, 4 included, falls back to the image row.
        if (mList.get(position).getType() == 0
                || 1 == mList.get(position).getType()) {
            return 0;
        } else if (3 == mList.get(position).getType()) {
            return 3;
        } else if (2 == mList.get(position).getType()) {
            return 2;
        }

        return 0;
    }

    /**
     * 获取指定位置对应的页面
     */
    public ComicPage getItemAt(int pos) {
        return (mList != null && pos < mList.size()) ? mList.get(pos) : null;

    }

    @Override
    public ComicPage getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == 0) {
            ItemHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.comic_view_scroll, parent, false);
                holder = new ItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            displayBitmap(position, holder);
        } else if (type == 3 || 2 == mList.get(position).getType()) {
            PurchaseHolder holder = null;
            if (convertView == null) {
                convertView = new ComicPurchasePage(mContext);
                holder = new PurchaseHolder((ComicPurchasePage) convertView);
                convertView.setTag(holder);
            } else {
                holder = (PurchaseHolder) convertView.getTag();
            }
            // 绑定数据
            ComicPage page = mList.get(position);
            // The cast means the engine given to setComicReadModel has to be a ComicReaderEngine
            // whenever purchase pages are shown.
            holder.purchasePage.bindData((ComicReaderEngine) comicReadModel, page, touchHandler);
        }
        return convertView;
    }

    private void displayBitmap(final int position, final ItemHolder holder) {
        LogUtils.debug(TAG, "displayBitmap position:" + position);
        if (comicReadModel == null) {
            return;
        }

        if (position >= mList.size()) {
            return;
        }

        final ComicPage comicPage = mList.get(position);
        String urlString = comicReadModel.getPicUrl(comicPage);
        // The URL tag lets the asynchronous callbacks check that this recycled row still shows
        // this page. Clearing the image to transparent stops the previous page's bitmap from
        // showing meanwhile.
        holder.image.setTag(urlString);
        holder.image.setImageResource(R.color.transparent);
        int type = comicPage.getType();
        // A type 1 page gets no image load: it shows the error view at full mWidth by mHeight, and
        // its retry reloads the whole book rather than one picture.
        if (type == 1) {
            holder.errorView.setVisibility(View.VISIBLE);
            holder.container.setLayoutParams(new android.widget.AbsListView.LayoutParams(mWidth,
                    mHeight));
            showErrorText(holder);
            holder.errorView.setNoNetRetryClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (touchHandler != null) {
                        touchHandler.sendEmptyMessage(3);

                    }
                    comicReadModel.reloadBook();
                    ((ComicReaderEngine) comicReadModel).setMarginBottom(comicPage
                            .getChapterIndex());

                }
            });
        } else if (type != 4) {
            // Reached for every type except 1 and 4; a type 4 page gets no load, so its row keeps
            // whatever size and error visibility the recycled view had.
            holder.errorView.setVisibility(View.GONE);
            ComicsPicInfo picInfo = comicPage.getPicInfo();

            if (picInfo != null) {

                // These 30dp values are used only when the width or height string fails to parse.
                int rawWidth = DisplayUtils.dip2px(mContext, 30);
                int rawHeight = DisplayUtils.dip2px(mContext, 30);
                try {
                    rawWidth = Integer.parseInt(picInfo.getWidth());
                } catch (Exception e) {
                    LogUtils.error(TAG, e);
                }

                try {
                    rawHeight = Integer.parseInt(picInfo.getHeight());
                } catch (Exception e) {
                    LogUtils.error(TAG, e);
                }

                // Scales the reported size to fill mWidth. For example, with mWidth 1080 and a
                // picture of 720 by 1200, the ratio is 1.5 and the row height is 1800, so the row
                // has its final size before the bitmap arrives.
                float ratio = (float) mWidth / rawWidth;
                int height = (int) (rawHeight * ratio);
                holder.container.setLayoutParams(new android.widget.AbsListView.LayoutParams(mWidth,
                        height));

            }

            // The listener is stored before the request, so its completion can remove it; put
            // replaces any older listener for the same page, which then leaves the map alone when
            // it finishes.
            PicLoadListener listener = new PicLoadListener(holder, position);
            pendingLoads.put(comicPage, listener);
            comicReadModel.setPicInfo(comicPage, ListenerWrapper.wrap(listener));
        }
    }

    /**
     * Takes the given size as is and refreshes the landscape flag when settings exist;
     * notifyDataSetChanged then rebinds the visible rows, resizing them with the new width and
     * height.
     */
    public void updateSize(int width, int height) {
        if (comicReadModel != null) {
            if (comicReadModel.getSettingsData() != null) {
                landscape = comicReadModel.getSettingsData().isLandscape();
            }
        }
        this.mHeight = height;
        this.mWidth = width;
        notifyDataSetChanged();
    }

    /**
     * 购买页的ViewHolder
     */
    public static class PurchaseHolder {

        public ComicPurchasePage purchasePage;

        public PurchaseHolder(ComicPurchasePage purchasePage) {
            this.purchasePage = purchasePage;
        }
    }

    /**
     * 普通漫画内容的ViewHolder
     */
    public static class ItemHolder {
        public ItemHolder(View view) {
            image = (NetImageView) view.findViewById(R.id.pv_comic_scroll);
            loadingView = (RelativeLayout) view.findViewById(R.id.fail_view);
            container = (FrameLayout) view.findViewById(R.id.comic_container);
            errorView = (NetworkErrorView) view.findViewById(R.id.net_wrong_scroll);
        }

        NetImageView image;
        RelativeLayout loadingView;
        FrameLayout container;
        NetworkErrorView errorView;
    }

    /**
     * One instance per load request. It keeps the holder, the position and the page found at that
     * position when the load began.
     */
    private class PicLoadListener extends NetImageView.ImageLoadListener {
        private ItemHolder holder;
        private int position;
        private ComicPage page;

        public PicLoadListener(ItemHolder holder, int position) {
            super();
            this.holder = holder;
            this.position = position;
            this.page = getItemAt(position);
        }

        @Override
        public void onLoadingStarted(String url, View view) {
            // A null tag turns into the text "null" here, so it never equals a real URL.
            if (TextUtils.equals(url,
                    String.valueOf(holder.image.getTag()))) {
                LogUtils.debug(TAG, "开始加载 ==  " + url);
                holder.loadingView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoadingComplete(String urlString, View arg1, Bitmap bitmap) {
            if (TextUtils.equals(urlString,
                    String.valueOf(holder.image.getTag()))) {
                LogUtils.debug(TAG, "加载完成 url ==  "
                        + urlString);
                if (bitmap != null) {
                    // Resizes again from the decoded bitmap, with width MATCH_PARENT. For example,
                    // a bitmap of 800 by 1200 with mWidth 1080 gives a ratio of 1.35 and a height
                    // of 1620.
                    int rawHeight = bitmap.getHeight();
                    int rawWidth = bitmap.getWidth();
                    float ratio = (float) mWidth / rawWidth;
                    int height = (int) (rawHeight * ratio);
                    if (TextUtils.equals(urlString,
                            String.valueOf(holder.image.getTag()))) {
                        holder.image.setImageBitmap(bitmap);
                        holder.container.setLayoutParams(new android.widget.AbsListView.LayoutParams(
                                AbsListView.LayoutParams.MATCH_PARENT, height));
                        holder.errorView.setVisibility(View.GONE);
                    }

                }
                // Hidden even when the bitmap is null, but only while the row still shows this
                // URL.
                holder.loadingView.setVisibility(View.INVISIBLE);
            }
            // Runs whether or not the row still matches, so a stale load still clears its own
            // entry.
            removeFromPending(position);

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            LogUtils.debug(TAG, "加载失败 ==  " + imageUri + "   reason ==  "
                    + failReason.getType().name());
            if(TextUtils.equals(imageUri, String.valueOf(holder.image.getTag()))){
                holder.errorView.setVisibility(View.VISIBLE);
                holder.container.setLayoutParams(new android.widget.AbsListView.LayoutParams(mWidth, mHeight));
                showErrorText(holder);
                // Unlike the type 1 retry, this one requests only this picture again, using a new
                // listener for whatever page now sits at the position.
                holder.errorView.setNoNetRetryClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if(touchHandler != null){
                            touchHandler.sendEmptyMessage(3);

                        }
                        if (mList != null
                                && mList.size() > position) {
                            ComicPage page = mList.get(position);
                            if (page != null) {
                                ComicListAdapter.PicLoadListener listener = new ComicListAdapter.PicLoadListener(
                                        holder, position);
                                pendingLoads.put(page, listener);
                                comicReadModel.setPicInfo(page, ListenerWrapper.wrap(listener));
                            }
                        }
                    }
                });

            }
            removeFromPending(position);
        }

        private void removeFromPending(int position) {

            // The page is the one captured when the load started, not looked up by its current
            // position.
            ComicPage comicPage = page;

            // Compares by identity, so an entry that a later load for the same page has put in its
            // place is kept.
            if (null != comicPage && pendingLoads.get(comicPage) == this) {
                pendingLoads.remove(comicPage);
            }
        }
    }

    /**
     * This handler receives message 3 when a retry is clicked, and it is passed on to every
     * purchase page.
     */
    public void setTouchHandle(Handler touchHandler) {
        this.touchHandler = touchHandler;
    }
    
    /**
     * Chooses between a content error and a network error message, depending on whether the device
     * is connected right now.
     */
    private void showErrorText(ItemHolder holder) {
        boolean networkConnected = NetworkUtils
                .isNetworkConnected(BaseApplication.getAppContext());
        if (networkConnected) {
            holder.errorView.setErrorText(BaseApplication.getAppContext().getString(
                    R.string.get_content_error));
        } else {
            holder.errorView.setErrorText(BaseApplication.getAppContext().getString(
                    R.string.network_error_text));
        }
    }
}
