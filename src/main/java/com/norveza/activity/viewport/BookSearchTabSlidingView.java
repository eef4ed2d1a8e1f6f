/*
 * Shows four text tabs over a ViewPager and a thin slider bar under the selected tab that follows
 * the pager as it scrolls. The tab row is inflated from a layout, its titles come from one styled
 * attribute split on "_", and every tab is assumed to be as wide as the first. The slider is only
 * built in a pre-draw listener, once the first tab has a non-zero width, so an index set before
 * then is kept in currentTab and used for its first placement. After setViewPager the view
 * receives the pager's page events: scrolls move the slider through posted runnables, and a page
 * selection recolours the tabs, tells the listener and asks a BookSearchParentAdapter to refresh
 * that page.
 */
package com.norveza.activity.viewport;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveza.activity.BookSearchParentActivity;
import com.norveza.activity.adapter.BookSearchParentAdapter;
import com.norveza.common.PageIndicator;
import com.norveza.common.utils.SignUtil;
import com.norveza.controllerpad.R;

/**
 * 书城 搜索Tab滚动
 */
public class BookSearchTabSlidingView extends RelativeLayout implements
        PageIndicator {

    private ViewPager viewPager; // 所控制ViewPager对象
    private PagerAdapter adapter; // ViewPager的适配器
    private TabSelectListener tabSelectListener; // 选中Tab通知

    /**
     * Null until the first pre-draw pass in which the first tab has a width; moveIndicator,
     * setCurrentTab and scrollToTab check it before moving anything.
     */
    View slider; // 指示滚动组件
    View titleView; // 滚动标题
    TextView hotlistTab; // 第一个Tab
    private TextView manTab; // 第二个Tab
    private TextView womanTab; // 第三个Tab
    private TextView allTab; // 第四个Tab

    /**
     * Despite its name this holds the slider's width in pixels: 32dp from setupIndicator until the
     * pre-draw listener replaces it with 0.9 of a tab's width.
     */
    int sliderOffset; // 滚动偏移量
    /**
     * Read by the pre-draw listener to place the slider the first time, so it can be set before
     * the slider exists.
     */
    int currentTab; // 当前选中Tab位置

    /** 选中Tab通知 */
    public interface TabSelectListener {
        // 选中第几个Tab
        void onTabSelected(int position);
    }

    /**
     * 移动指示器
     * @param offset
     */
    final void moveIndicator(int offset) {
        // Calls made before the slider is built have no effect; the slider's first position comes
        // from currentTab instead.
        if (slider == null)
            return;
        RelativeLayout.LayoutParams params = (LayoutParams) slider
                .getLayoutParams();
        // The slider is 0.9 of a tab wide and is centred in the tab. With 100px tabs the slider is
        // 90px and tab 2 gives 200 + 5 = 205.
        params.leftMargin = offset + (hotlistTab.getWidth() - sliderOffset) / 2;
        slider.setLayoutParams(params);
    }

    /**
     * 设置Tab的按钮颜色
     * @param position
     */
    private void updateTabColors(int position) {
        // 设置按钮颜色
        if(getContext() instanceof BookSearchParentActivity){
            // Tabs are only recoloured when the host context is a BookSearchParentActivity. All
            // four are first reset to the unselected colour, so a position outside 0–3 leaves no
            // tab highlighted.
            hotlistTab.setTextColor(getResources().getColor(
                    R.color.booksearch_tabslidingview_top_title_up));
            manTab.setTextColor(getResources().getColor(
                    R.color.booksearch_tabslidingview_top_title_up));
            womanTab.setTextColor(getResources().getColor(
                    R.color.booksearch_tabslidingview_top_title_up));
            allTab.setTextColor(getResources().getColor(
                    R.color.booksearch_tabslidingview_top_title_up));
            // 选中按钮颜色
            switch (position) {
                case 0:
                    hotlistTab.setTextColor(getResources().getColor(
                            R.color.booksearch_tabslidingview_top_title_press));
                    break;
                case 1:
                    manTab.setTextColor(getResources().getColor(
                            R.color.booksearch_tabslidingview_top_title_press));
                    break;
                case 2:
                    womanTab.setTextColor(getResources().getColor(
                            R.color.booksearch_tabslidingview_top_title_press));
                    break;
                case 3:
                    allTab.setTextColor(getResources().getColor(
                            R.color.booksearch_tabslidingview_top_title_press));
                    break;
            }
        }
    }

    /**
     * 设置当前Tab
     * @param num 当前Tab的序列号
     */
    public void setCurrentTab(int num) {
        // The colours change even before the slider exists. For example, tab 3 with 100px tabs
        // gives an offset of 300 and a leftMargin of 305.
        updateTabColors(num);
        currentTab = num;
        if (slider != null) {
            int offset = currentTab * hotlistTab.getWidth();
            moveIndicator(offset);
        }
    }

    /**
     * 设置Tab按钮的点击监听
     * @param index 按钮索引
     * @param l 监听器
     */
    public void setTabClickListener(int index, View.OnClickListener l) {
        // Indices outside 0–3 are ignored and no listener is set.
        switch (index) {
            case 0:
                hotlistTab.setOnClickListener(l);
                break;
            case 1:
                manTab.setOnClickListener(l);
                break;
            case 2:
                womanTab.setOnClickListener(l);
                break;
            case 3:
                allTab.setOnClickListener(l);
                break;
        }
    }

    /**
     * Tab按钮滚动到指定位置
     * @param index 按钮索引
     * @param animate 是否有动画
     */
    public void scrollToTab(int index, boolean animate) {
        // Before the slider exists, this only stores the index and schedules its creation once;
        // the slider is then placed from currentTab.
        if (slider == null) {
            currentTab = index;
            setupIndicator();
        } else {
            // The target is the tab's left edge without the centring margin; moveIndicator adds
            // that margin.
            int offsize = index * hotlistTab.getWidth();
            if (animate) {
                // The animation starts from the current leftMargin, which already includes the
                // centring margin.
                int currentOffset = ((RelativeLayout.LayoutParams) slider.getLayoutParams()).leftMargin;
                TabScrollAnimator tabSlider = new TabScrollAnimator(this,
                        currentOffset, offsize);
                tabSlider.start();
            } else {
                moveIndicator(offsize);
            }
            // currentTab changes at once, even while an animation is still moving the slider.
            currentTab = index;
        }
    }

    /**
     * 指示器绘制前初始化
     */
    private final class IndicatorPreDrawListener implements
            ViewTreeObserver.OnPreDrawListener {
        private BookSearchTabSlidingView view;
        private int rectHeight = 1;
        private int sliderLocatedY;

        private IndicatorPreDrawListener(BookSearchTabSlidingView view,
                                         int rectHeight, int sliderLocatedY) {
            this.view = view;
            this.rectHeight = rectHeight;
            this.sliderLocatedY = sliderLocatedY;
        }

        @Override
        public boolean onPreDraw() {
            // A width of zero means the tabs have not been laid out yet. Returning false skips
            // this draw and leaves the listener registered, so it is tried again on the next pass.
            if (hotlistTab.getWidth() == 0)
                return false;
            // Replaces the 32dp value set in setupIndicator; with 100px tabs the slider is 90px
            // wide.
            sliderOffset = (int) (hotlistTab.getWidth() * 0.9);
            // The listener removes itself before adding the slider, so the layout pass that the
            // addView call causes does not build a second slider.
            view.getViewTreeObserver().removeOnPreDrawListener(this);
            slider = new View(view.getContext());
            slider.setBackgroundResource(R.drawable.channel_sliding_slider);
            RelativeLayout.LayoutParams tabLayoutParams = new RelativeLayout.LayoutParams(
                    sliderOffset, rectHeight);
            tabLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
            // Starts the slider at the stored tab. With 100px tabs and currentTab 1 this gives 100
            // + (100 − 90) / 2 = 105.
            tabLayoutParams.leftMargin = currentTab * hotlistTab.getWidth()
                    + (hotlistTab.getWidth() - sliderOffset) / 2;
            tabLayoutParams.bottomMargin = sliderLocatedY;
            slider.setLayoutParams(tabLayoutParams);
            view.addView(slider);
            return false;
        }
    }


    // 初始化滚动组件
    private boolean indicatorPending; // 已注册绘制前监听

    /**
     * indicatorPending is set only here and never cleared, so at most one pre-draw listener is
     * registered. A later call from scrollToTab before the slider exists only adds the stored
     * index.
     */
    private void setupIndicator() {
        if (slider == null && !indicatorPending) {
            indicatorPending = true;
            // Pixel sizes: a starting slider width of 32dp, a bar 1.5dp high, and a gap of 1dp
            // above the bottom edge.
            sliderOffset = SignUtil.dipToPx(getContext(), 32.0F);
            int rectHeight = SignUtil.dipToPx(getContext(), 1.5F);
            int tabLocatedY = SignUtil.dipToPx(getContext(), 1.0F);
            ViewTreeObserver vto = getViewTreeObserver();
            vto.addOnPreDrawListener(new IndicatorPreDrawListener(this,
                    rectHeight, tabLocatedY));
        }
    }


    /**
     * 构造函数
     * @param context 当前环境
     * @param attrs 属性集合
     */
    public BookSearchTabSlidingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The row is inflated without attaching it and is added below, after its titles are set.
        titleView = LayoutInflater.from(context).inflate(
                R.layout.search_view_slidingview_title, this, false);
        hotlistTab = (TextView) titleView.findViewById(R.id.sliding_tvhotlist);
        manTab = (TextView) titleView.findViewById(R.id.sliding_tvman);
        womanTab = (TextView) titleView.findViewById(R.id.sliding_tvwoman);
        allTab = (TextView) titleView.findViewById(R.id.sliding_tvall);

		  /* 获得样式所定义的属性 */
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.groove);
        // Groove的文本属性
        String slidingTitles = a.getString(0);
        a.recycle();
        // The groove attribute must hold four titles separated by "_". A missing attribute gives
        // null and the split throws.
        setTitles(slidingTitles);

        addView(titleView);
        // Building the slider waits for the first draw in which the tabs have a width.
        setupIndicator();    // 初始化滚动组件
    }

    @Override
    public void onPageSelected(int tab) {
        // This only recolours the tabs, notifies the listener and refreshes the adapter; it does
        // not change currentTab or move the slider, which onPageScrolled does.
        updateTabColors(tab);
        if (tabSelectListener != null) {
            tabSelectListener.onTabSelected(tab);
        }
        // This is the adapter taken in setViewPager; an adapter set on the pager later is not seen
        // here.
        if ((adapter != null) && (adapter instanceof BookSearchParentAdapter)) {
            //通知适配器更新
            ((BookSearchParentAdapter) adapter).refreshFragment(tab);
        }

    }

    /**
     * 移动指示器的任务
     */
    private final class IndicatorMoveRunnable implements Runnable {
        BookSearchTabSlidingView view;
        private int moveWidth;

        private IndicatorMoveRunnable(BookSearchTabSlidingView view,
                                      int moveWidth) {
            this.view = view;
            // The move width is fixed when the scroll event arrives, not when the runnable runs.
            this.moveWidth = moveWidth;
        }

        @Override
        public void run() {
            moveIndicator(moveWidth);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        // Every tab is taken to be as wide as the first one.
        int totalW = hotlistTab.getWidth();
        // Page 1 at offset 0.5 with 100px tabs gives a move of 150, then a leftMargin of 155.
        int move = (int) (totalW * positionOffset + position * totalW);
        // Each scroll event posts its own runnable, and they run in order on the view's message
        // queue.
        post(new IndicatorMoveRunnable(this, move));

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Setting the same pager again does nothing and does not read its adapter again.
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            // Clear us from the old pager.
            viewPager.setOnPageChangeListener(null);
        }
        // The pager must already have its adapter. If it does not, the exception is thrown after
        // the old pager has been detached, while viewPager still points at that old pager.
        adapter = view.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException(
                    "ViewPager does not have adapter instance.");
        }
        viewPager = view;
        // Setting this view as the pager's single page-change listener replaces any listener the
        // pager had before.
        viewPager.setOnPageChangeListener(this);
        invalidate();
    }

    @Override
    public void setCurrentItem(int item) {

    }

    @Override
    public void notifyDataSetChanged() {

    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {

    }

    /**
     * 监听选中Tab事件
     * @param l 监听器
     */
    public void setTabSelectListener(TabSelectListener l) {
        // Only one listener is kept; a new one replaces it and null stops the notices.
        this.tabSelectListener = l;
    }

    /**
     * 设置Tab标题
     * @param titles Tab标题
     */
    public void setTitles(String titles) {
        // "_" has no special meaning in a regular expression, so it splits literally: "A_B_C_D"
        // gives four titles. Extra parts are ignored. split drops trailing empty strings, so
        // "A_B_C_" gives three parts and the fourth lookup throws ArrayIndexOutOfBoundsException.
        String[] channelTitles = titles.split("_");
        hotlistTab.setText(channelTitles[0]); // 第一个tab标签
        manTab.setText(channelTitles[1]); // 第二个tab标签
        womanTab.setText(channelTitles[2]); // 第三个tab标签
        allTab.setText(channelTitles[3]); // 第四个tab标签
    }


}
