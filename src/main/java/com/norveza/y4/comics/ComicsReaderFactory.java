package com.norveza.y4.comics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.athena.android.sdk.DataObject;
import com.norveza.base.common.MyTask;
import com.norveza.y4.comics.adapter.ComicListAdapter;
import com.norveza.y4.comics.adapter.ComicPageAdapter;
import com.norveza.y4.comics.listener.OnComicPageChangeListener;
import com.norveza.y4.common.contants.Constant;
import com.norveza.y4.model.domain.Y4ChapterInfo;

import java.util.ArrayList;
import java.util.List;

import com.norveza.account.manager.AccountManager;
import com.norveza.android.ui.NetImageView;
import com.norveza.base.model.bean.PrivilegeInfo2;
import com.norveza.database.model.UserInfo;
import com.norveza.y4.comics.beans.ComicsPicInfo;
import com.norveza.y4.comics.reader.ComicReaderEngine;
import com.norveza.y4.listener.OnReadViewEventListener;
import com.norveza.y4.model.domain.ComicPage;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.model.domain.Y4CatalogInfo;
import com.norveza.y4.model.service.ReadViewController;
import com.norveza.y4.model.service.ReaderEngine;

/** Creates the reader engine of comics. */
public class ComicsReaderFactory {

    public static ReaderEngine create(Context context) {
        return new ComicReadModel(context);
    }

    /**
     * The comic engine: chapters come and turn like the text engine's, and its paid chapters
     * feed the comic purchase page from the catalog and the signed-in account. A chapter's
     * pictures show in a pager (page modes) or a list (scroll mode) over the reading view; going
     * past either end of the chapter opens the next or the previous one.
     */
    static class ComicReadModel extends ReadViewController implements ComicReaderEngine {

        private OnReadViewEventListener mEventListener;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        /** The current chapter's pages: its pictures, its purchase page or an error page. */
        private final List<ComicPage> pages = new ArrayList<ComicPage>();
        private int comicPage;
        /** The chapter being opened is the previous one: it opens at its last page. */
        private boolean toLastPage;
        private ViewPager pager;
        private ComicPageAdapter pageAdapter;
        private OnComicPageChangeListener pageChangeListener;
        private ListView list;
        /** Where the finger last was on the list, and whether it last moved toward the chapter's start. */
        private float listLastY;
        private boolean listUp;
        private ComicListAdapter listAdapter;

        ComicReadModel(Context context) {
            super(context);
        }

        @Override
        public void openChapter(final Y4BookInfo book, final Y4ChapterInfo chapter) {
            Y4ChapterInfo previous = book.getCurChapter();
            if (previous != null && previous != chapter && chapter.getBookmarkByteOffset() == 0
                    && previous.getCid() != null && previous.getCid().equals(chapter.getCid())) {
                chapter.setBookmarkByteOffset(previous.getBookmarkByteOffset());
            }
            bookInfo = book;
            book.setCurChapter(chapter);
            setChapterIndex(chapter.getChapterIndex());
            setChapterTitle(chapter.getName());
            boolean pay = "-4".equals(chapter.getChapterType());
            if (!pay && chapter.getPicInfos() == null) {
                // The chapter's pictures are fetched first; the chapter opens again with them.
                MyTask.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        final List<ComicsPicInfo> pics = ComicsHelper.getChapterInfo(mContext, book.getBookID(),
                                chapter.getCid()).getPicInfos();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isAlive() && chapter == getCurrentChapter()) {
                                    chapter.setPicInfos(pics != null ? pics : new ArrayList<ComicsPicInfo>());
                                    openChapter(book, chapter);
                                }
                            }
                        });
                    }
                }, false);
                return;
            }
            int index = chapter.getChapterIndex();
            pages.clear();
            if (pay) {
                pages.add(new ComicPage(index, 0, 2, null));
            } else {
                for (int i = 0; i < chapter.getPicInfos().size(); i++) {
                    pages.add(new ComicPage(index, i, 0, chapter.getPicInfos().get(i)));
                }
            }
            if (pages.isEmpty()) {
                pages.add(new ComicPage(index, 0, 1, null));
            }
            comicPage = toLastPage ? pages.size() - 1
                    : Math.max(0, Math.min(chapter.getBookmarkByteOffset(), pages.size() - 1));
            toLastPage = false;
            chapter.setPageIndex(comicPage);
            chapter.setChapterPageCount(pages.size());
            showPages();
            if (!pay) {
                onNormalChapterChanged();
            }
            onPageLoaded(pay ? Constant.DrawType.DRAW_PAY_PAGE_TYPE : Constant.DrawType.DRAW_PAGE_TYPE);
        }

        /** Shows the pages in the list (scroll mode) or the pager, over the reading view. */
        private void showPages() {

            if (pageView == null) {
                return;
            }
            List<ComicPage> shown = new ArrayList<ComicPage>(pages);
            // Unbinding the pages shown before reports page 0 of them; the page to show is this.
            int page = comicPage;
            if (isScrollMode()) {
                if (list == null) {
                    list = new ListView(mContext);
                    list.setDivider(null);
                    listAdapter = new ComicListAdapter(mContext);
                    listAdapter.setComicReadModel(this);
                    list.setAdapter(listAdapter);
                    // A tap on a picture opens the menu.
                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (mEventListener != null) {
                                mEventListener.onClick(OnReadViewEventListener.ClickAction.MENU);
                            }
                        }
                    });
                    list.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent ev) {
                            if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() != listLastY) {
                                listUp = ev.getY() > listLastY;
                            }
                            listLastY = ev.getY();
                            return false;
                        }
                    });
                    list.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView view, int state) {
                            if (state != SCROLL_STATE_IDLE || pages.isEmpty()) {
                                return;
                            }
                            if (!view.canScrollVertically(-1) && (listUp || view.canScrollVertically(1))) {
                                updatePic(pages.get(0));
                            } else if (!view.canScrollVertically(1)) {
                                removePic(pages.get(pages.size() - 1));
                            }
                        }

                        @Override
                        public void onScroll(AbsListView view, int first, int visible, int total) {
                            ComicPage page = listAdapter.getItemAt(first);
                            if (page != null) {
                                setRange(page.getChapterIndex(), page.getPageIndex());
                            }
                        }
                    });
                    pageView.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                }
                list.setVisibility(View.VISIBLE);
                if (pager != null) {
                    pager.setVisibility(View.GONE);
                }
                listAdapter.setList(shown);
                list.setSelection(page);
                return;
            }
            if (pager == null) {
                pager = new ViewPager(mContext) {
                    private float downX;
                    private float lastX;

                    /** The finger's way sets the turn's direction; a tap opens the menu. */
                    @Override
                    public boolean dispatchTouchEvent(MotionEvent ev) {
                        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                            downX = ev.getX();
                        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getX() != lastX) {
                            pageChangeListener.setDirection(ev.getX() < lastX
                                    ? OnReadViewEventListener.ClickAction.NEXT_PAGE
                                    : OnReadViewEventListener.ClickAction.PREV_PAGE);
                        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && mEventListener != null
                                && Math.abs(ev.getX() - downX) < ViewConfiguration.get(mContext).getScaledTouchSlop()) {
                            mEventListener.onClick(OnReadViewEventListener.ClickAction.MENU);
                        }
                        lastX = ev.getX();
                        return super.dispatchTouchEvent(ev);
                    }
                };
                pageAdapter = new ComicPageAdapter(mContext);
                pageAdapter.setComicReadModel(this);
                pageChangeListener = new OnComicPageChangeListener(pageAdapter);
                pageChangeListener.setChapterSwitchListener(this);
                pager.addOnPageChangeListener(pageChangeListener);

                pageView.addView(pager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            pager.setVisibility(View.VISIBLE);
            if (list != null) {
                list.setVisibility(View.GONE);
            }
            // The pager lets go of the pages shown before, so that each new page loads once.
            pager.setAdapter(null);
            pageChangeListener.setChapters(shown);
            pageAdapter.setPages(shown);
            pager.setAdapter(pageAdapter);
            pager.setCurrentItem(page, false);
            // The listener starts the chapter at rest on that page, with no turn under way.
            pageChangeListener.setDirection(null);
            pageChangeListener.onPageSelected(page);
            pageChangeListener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        }

        /** A purchase page shown before the catalog came shows its price now. */
        @Override
        public void setCatalogItems(List<Y4CatalogInfo> catalogItems) {
            super.setCatalogItems(catalogItems);
            if (!pages.isEmpty() && pages.get(0).getType() == 2) {
                showPages();
            }
        }

        /** The page shown now, as the pager or the list reports it. */
        @Override
        public void setRange(int chapterIndex, int pageIndex) {
            Y4ChapterInfo chapter = getCurrentChapter();
            if (chapter != null && chapterIndex == getCurrentChapterIndex() && pageIndex < pages.size()) {
                comicPage = pageIndex;
                chapter.setPageIndex(pageIndex);
                chapter.setBookmarkByteOffset(pageIndex);
            }
        }

        /** Past the chapter's last page: the next chapter. */
        @Override
        public void removePic(ComicPage page) {
            jumpToNextChapter();
        }

        /** Before the chapter's first page: the previous chapter, at its last page. */
        @Override
        public void updatePic(ComicPage page) {
            if (!isFirstChapter()) {
                toLastPage = true;
                loadChapterAt(getCurrentChapterIndex() - 1);
            }
        }

        /** A chapter whose pictures failed is fetched again. */
        @Override
        public void reloadBook() {
            Y4ChapterInfo chapter = getCurrentChapter();
            if (chapter != null) {
                chapter.setPicInfos(null);
                openChapter(bookInfo, chapter);
            }
        }

        /** The reader shows the opened chapter: its pages are already there. */
        @Override
        public void prevPage() {
        }

        /** The type of the first or the second buy button, as the purchase page shows them. */
        @Override
        public int getChapterPriceType(boolean first, boolean landscape, Y4ChapterInfo chapterInfo) {
            return getButtonIndex(first, landscape, getCurrentChapterIndex());
        }

        /** The purchase page's chapter, which is the current one. */
        @Override
        public Y4ChapterInfo getChapterAt(int chapterIndex) {
            return chapterIndex == getCurrentChapterIndex() ? getCurrentChapter() : null;
        }

        @Override
        public DataObject.AthBookmark getBookmark() {
            Y4ChapterInfo chapter = getCurrentChapter();
            return chapter == null || pages.isEmpty() ? null : new DataObject.AthBookmark(0, 0, comicPage, chapter.getCid());
        }

        @Override
        public float getReadPercent() {
            return pages.isEmpty() ? 0f : (comicPage + 1) / (float) pages.size();
        }

        @Override
        public int getChapterPageCount() {
            return pages.size();
        }

        @Override
        public int getCurrentPageIndex() {
            return comicPage;
        }

        @Override
        public Y4CatalogInfo getChapterInfo(int chapterIndex) {
            return getCatalogItem(chapterIndex);
        }

        /** -1 for a bought chapter; a whole-book chapter offers the book (5), others the chapter (0) and more (1). */
        @Override
        public int getButtonIndex(boolean first, boolean landscape, int chapterIndex) {
            Y4CatalogInfo catalog = getChapterInfo(chapterIndex);
            if (catalog == null || catalog.getPayState() == 1) {
                return -1;
            }
            if (catalog.getPayMode() == 1) {
                return first ? 5 : -1;
            }
            return first ? 0 : 1;
        }

        @Override
        public String[] getPriceInfo(int chapterIndex) {
            Y4CatalogInfo catalog = getChapterInfo(chapterIndex);
            UserInfo user = AccountManager.getInstance().getUserInfo();
            if (catalog == null || user == null) {
                return null;
            }
            return new String[]{catalog.getChapterPrice(), user.getBalance()};
        }

        @Override
        public boolean isPriceOnly() {
            Y4CatalogInfo catalog = getCurrentCatalog();
            return catalog != null && catalog.getPayMode() == 1;
        }

        @Override
        public boolean isAutoBuy() {
            Y4BookInfo book = getBookInfo();
            return book != null && !book.isNeedBuy();
        }

        @Override
        public boolean hasMonthPay() {
            Y4BookInfo book = getBookInfo();
            return book != null && book.isMonthPay();
        }

        @Override
        public int getMemberType() {
            PrivilegeInfo2 privilege = getPrivilegeInfo();
            return privilege == null ? 0 : privilege.getType();
        }

        @Override
        public int getCouponCount(int chapterIndex) {
            UserInfo user = AccountManager.getInstance().getUserInfo();
            return user == null ? 0 : user.getChapterCouponNum();
        }

        @Override
        public OnReadViewEventListener getReadViewEventListener() {
            return mEventListener;
        }

        @Override
        public void addReadViewListener(OnReadViewEventListener listener) {
            mEventListener = listener;
        }

        @Override
        public void loadPicture(ComicsPicInfo picInfo, ComicPage comicPage, String chapterId, String aesKey,
                                NetImageView.ImageLoadListener listener) {
            loadComicPic(picInfo, comicPage, chapterId, aesKey, listener);
        }

        /** The pages are drawn one at a time here, so there is no list margin to keep. */
        @Override
        public void setMarginBottom(int chapterIndex) {
        }
    }
}
