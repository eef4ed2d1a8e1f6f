/*
 * Watches a ViewPager of comic pages. While it scrolls, each reported page is looked up in the
 * adapter and its chapter and page index go to the reader engine and an optional page listener.
 * When scrolling comes to rest it checks whether a swipe in the direction given by setDirection
 * failed to move past the first or last page, and then asks the engine to update the first page or
 * remove the last one. Shared state is the selected position, the position at the last rest and
 * the settled flag. setChapters, setChapterSwitchListener and setDirection must be called before a
 * swipe for the edge handling to act.
 */
package com.norveza.y4.comics.listener;

import android.support.v4.view.ViewPager;

import com.norveza.android.utils.CommonUtils;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.y4.comics.adapter.ComicPageAdapter;
import com.norveza.y4.listener.OnReadViewEventListener;
import com.norveza.y4.listener.PageListener;
import com.norveza.y4.model.domain.ComicPage;
import com.norveza.y4.model.service.ReaderEngine;

import java.util.List;

/**
 * 滑动监听器对象
 */
public class OnComicPageChangeListener implements ViewPager.OnPageChangeListener {

    public static final String TAG = CommonUtils.createTag(OnComicPageChangeListener.class.getSimpleName());
    // 当前页码
    private int mPosition;
    // 是否处于静止状态
    private boolean settled = true;
    // 向左还是向右
    private OnReadViewEventListener.ClickAction direction;
    /**
     * Position at the previous idle state; equal to mPosition at the next idle only when a swipe
     * did not change the page.
     */
    int lastPosition;
    // 章节切换监听
    private ReaderEngine chapterSwitchListener;

    // 页面
    private PageListener pageListener;

    private List<ComicPage> chapters;
    private ComicPageAdapter comicPageAdapter;

    public OnComicPageChangeListener(ComicPageAdapter comicPageAdapter) {
        super();
        this.comicPageAdapter = comicPageAdapter;
    }

    public void setChapterSwitchListener(ReaderEngine chapterSwitchListener) {
        this.chapterSwitchListener = chapterSwitchListener;
    }

    /**
     * Only the list's size and its first and last items are used, and its indices are compared
     * with pager positions.
     */
    public void setChapters(List<ComicPage> chapters) {
        this.chapters = chapters;
    }

    @Override
    public void onPageSelected(int position) {
        // Stored here and read when the scroll state returns to idle.
        this.mPosition = position;
    }

    public int getPosition() {
        return mPosition;
    }

    public boolean isSettled() {
        return settled;
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            settled = true;
            // Example with five pages: resting at 4, a forward swipe cannot move on, so mPosition
            // 4 equals lastPosition 4 and removePic gets page 4. Arriving at 4 from 3 gives
            // lastPosition 3 and does nothing; only the next push past the end does.
            if (direction == OnReadViewEventListener.ClickAction.NEXT_PAGE && chapters != null && mPosition == chapters.size() - 1
                    && mPosition == lastPosition) {
                if ( (chapterSwitchListener != null) && (chapters != null) && (!chapters.isEmpty()) ) {
                    ComicPage cp =  chapters.get(chapters.size() - 1);
                    chapterSwitchListener.removePic(cp);
                }
            } else if (direction == OnReadViewEventListener.ClickAction.PREV_PAGE && mPosition == 0 && mPosition == lastPosition) {
                if ( (chapterSwitchListener != null) && (chapters != null) && (!chapters.isEmpty()) ) {
                    ComicPage cp = chapters.get(0);
                    chapterSwitchListener.updatePic(cp);
                }
            }

            // Updated only after the checks above, so they compare against the previous rest
            // position.
            lastPosition = mPosition;
        } else if (ViewPager.SCROLL_STATE_DRAGGING == state || ViewPager.SCROLL_STATE_SETTLING == state) {
            // isSettled reports false from the first drag until the pager is idle again.
            settled = false;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (comicPageAdapter == null) {
            LogUtils.debug(TAG, "mComicPageAdapter == null");
        } else {
            LogUtils.debug(TAG, "onPageScrolled");
            // ViewPager passes the index of the leftmost visible page, so during a forward swipe
            // this is still the page being left until it is off screen.
            ComicPage cp = comicPageAdapter.getPageAt(position);
            if (cp != null) {
                // Runs on every scroll callback, so the engine's range follows the page being
                // shown as it moves.
                chapterSwitchListener.setRange(cp.getChapterIndex(),
                        cp.getPageIndex());
                if (pageListener != null) {
                    pageListener.onPageChanged(cp);
                }
            }
        }
    }


    /**
     * Read only at the next idle state; null matches neither edge case, and the value stays until
     * changed.
     */
    public void setDirection(OnReadViewEventListener.ClickAction direction) {
        this.direction = direction;
    }


}
