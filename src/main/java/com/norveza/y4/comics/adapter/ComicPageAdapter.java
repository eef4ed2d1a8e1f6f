/*
 * Pager adapter for page-by-page comic reading; instantiateItem builds a new ComicPageView for
 * each position and keeps it in pageViews by position until destroyItem. notifyDataSetChanged
 * rebinds every kept view to the page now at its position before telling the pager, so setPages
 * refreshes live views in place. The window's visible frame is measured once in the constructor
 * and handed to each view. setPages must run before the pager asks for items.
 */
package com.norveza.y4.comics.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.norveza.base.statistics.log.LogUtils;
import com.norveza.y4.comics.view.ComicPageView;
import com.norveza.y4.model.domain.ComicPage;
import com.norveza.y4.model.service.ReaderEngine;

import java.util.List;

/**
 * 翻页漫画适配器
 * 
 */
public class ComicPageAdapter extends PagerAdapter {
	private static final String TAG = "ComicPageAdapter";
	List<ComicPage> pages;
	SparseArray<ComicPageView> pageViews;
	private Context mContext;
	private Handler touchHandler;
	private ReaderEngine comicReadModel;
	/**
	 * Filled once with the window's visible area and shared by every page view.
	 */
	Rect rect = new Rect();

	/**
	 * The context is cast to Activity, so any other kind of Context fails here.
	 */
	public ComicPageAdapter(Context context) {
		pageViews = new SparseArray<ComicPageView>();
		mContext = context;
		((Activity) context).getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(rect);
	}

	public void setComicReadModel(ReaderEngine comicReadModel) {
		this.comicReadModel = comicReadModel;
	}

	public void setPages(List<ComicPage> pages) {
		this.pages = pages;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return pages == null ? 0 : pages.size();
	}

	/**
	 * 获取指定位置对应的页面
	 */
	public ComicPage getPageAt(int pos) {
		return (pages != null && pos < pages.size()) ? pages.get(pos) : null;

	}

	@Override
	public boolean isViewFromObject(View View, Object object) {
		// instantiateItem returns the page's root view, so the pager's key object is the view
		// itself.
		return View == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ComicPageView pageView = new ComicPageView(mContext);
		pageView.setTouchHandler(touchHandler);
		pageView.setRect(rect);
		View rootView = pageView.getRootView();
		pageViews.put(position, pageView);
		container.addView(rootView);
		// Throws if setPages has not supplied a list yet.
		ComicPage page = pages.get(position);
		pageView.setComicReadModel(comicReadModel);
		pageView.setPage(page);
		pageView.refreshView();
		return rootView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		pageViews.remove(position);
	}

	@Override
	public void notifyDataSetChanged() {
		LogUtils.debug(TAG, "ComicPageAdapter notifyDataSetChanged views size:"
				+ (pageViews == null ? "null" : pageViews.size()));
		// The default PagerAdapter keeps existing views when data changes, so this loop is what
		// updates them. Keys at or past the new list size are skipped and keep their old page
		// until they are destroyed.
		for (int i = 0; i < pageViews.size(); i++) {
			int key = pageViews.keyAt(i);
			ComicPageView pageView = pageViews.get(key);
			LogUtils.debug(TAG, "notifyDataSetChanged  key:" + key);
			if(key < pages.size()){
				ComicPage page = pages.get(key);			
				pageView.setComicReadModel(comicReadModel);
				pageView.setPage(page);
				pageView.refreshView();
			}
		}
		LogUtils.debug(TAG, "notifyDataSetChanged 结束");
		super.notifyDataSetChanged();
	}

	/**
	 * Must be set before pages are created, since each view copies the handler only in
	 * instantiateItem.
	 */
	public void setTouchHandle(Handler touchHandler) {
		this.touchHandler = touchHandler;
	}
}
