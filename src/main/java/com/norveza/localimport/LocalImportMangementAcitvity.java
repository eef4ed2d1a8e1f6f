/*
 * Hosts two import pages in a view pager, smart scan first and system catalog second, with a
 * shared bottom bar for select-all and import and a sort menu in the action bar. The bar buttons,
 * toggleSelectAll and startImport act on the page at currentPage, which onPageSelected keeps in
 * step. The sort header is visible only on page 0, and each sort choice goes to the smart-scan
 * page; onSortChanged, the SortListener callback, updates the header label. startImport moves the
 * current page's selection onto the bookshelf in a UI, worker, UI task chain, then reloads the
 * other page.
 */
package com.norveza.localimport;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveza.activity.bookshelf.manager.BookshelfManager;
import com.norveza.android.app.ActionBar;
import com.norveza.android.task.Task;
import com.norveza.android.task.Task.RunningStatus;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.ui.dialog.TaskProgressDialog;
import com.norveza.android.ui.menu.ActionMenuItem;
import com.norveza.android.ui.menu.listener.OnMenuStateChangeListener;
import com.norveza.android.utils.CommonUtils;
import com.norveza.app.ViewPagerBaseActivity;
import com.norveza.app.ViewPagerState.ViewPagerInfo;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.controller.main.R;
import com.norveza.localimport.model.FileModel;

import java.util.ArrayList;
import java.util.List;

public class LocalImportMangementAcitvity extends ViewPagerBaseActivity
        implements OnClickListener, SortListener {

    /**
     * Item id of the custom sort header, kept apart from the SortType ids 0 to 2 that
     * onOptionsMenuItemSelected passes on as sort codes.
     */
    public static final int SORT_MENU_ID = 10;
    private Button allSelectButton;
    private Button selectCountButton;

    //////////////////// 排序 /////////////////////
    /**
     * 排序文本
     */
    private TextView sortNameText;
    /**
     * 排序箭头
     */
    private ImageView arrowImage;
    // 排序菜单
    private ViewGroup sortMenuTitle;
    private ActionMenuItem sortMenuItem;
    private RotateAnimation expandAnim;
    private RotateAnimation collapseAnim;

    private SmartScanPage smartScanPage;
    private CatalogPage catalogPage;
    /**
     * volatile because the worker task reads it in importFiles while the dialog's dismiss listener
     * clears it on the UI thread.
     */
    private volatile boolean importing = false;
    /**
     * Index of the visible page: 0 selects smartScanPage and any other value selects catalogPage
     * in getCurrentPage and getOtherPage.
     */
    private int currentPage = 0;

    // 排序标识
    static final class SortType {
        /**
         * These values serve as the menu item ids, as the orderBy codes for sort, and as the cases
         * of updateSortLabel.
         */
        static final int SORT_TIME = 0;
        static final int SORT_NAME = 1;
        static final int SORT_TYPE = 2;
    }


    @Override
    protected void onCreate(Bundle arg0) {
        // Title and theme are set before super.onCreate so they are in place when the base class
        // builds its views.
        setTitle(R.string.main_menu_item_text_import);
        setTheme(R.style.FastScrollBarThemeThin);
        super.onCreate(arg0);
        getBdActionBar().setRightMenuVisibility(View.GONE);
    }

    @Override
    protected void handleOnCreate() {
        super.handleOnCreate();
        View bottom = LayoutInflater.from(this).inflate(R.layout.local_import_bottom_layout,
                getRootContainer(), false);
        // The buttons are looked up only after the footer is added; until then allSelectButton is
        // null, which is the case updateBottomBar checks.
        addFooterView(bottom);
        allSelectButton = (Button) bottom.findViewById(R.id.all_sel_Button);
        selectCountButton = (Button) bottom
                .findViewById(R.id.local_sel_file_count_Button);

        allSelectButton.setOnClickListener(this);
        selectCountButton.setOnClickListener(this);
    }

    @Override
    public List<ViewPagerInfo> getViewPagerInfos() {
        // The order here fixes what the indices mean: position 0 is smartScanPage and position 1
        // is catalogPage, matching getCurrentPage.
        List<ViewPagerInfo> infos = new ArrayList<ViewPagerInfo>();
        smartScanPage = new SmartScanPage(this);
        catalogPage = new CatalogPage(this);
        infos.add(new ViewPagerInfo(getString(R.string.smart_scan), smartScanPage));
        infos.add(new ViewPagerInfo(getString(R.string.system_catalog), catalogPage));
        return infos;
    }


    @Override
    protected void onPageSelected(int position) {
        super.onPageSelected(position);
        currentPage = position;
        if (sortMenuItem != null) {
            // Sorting applies only to the smart-scan list, so the header item shows only on page
            // 0, and the action bar is told to redraw it.
            sortMenuItem.setVisible(currentPage == 0);
            getBdActionBar().updateMenuItem(sortMenuItem);
        }
        updateBottomBar();
    }

    private void updateSortLabel(int orderBy) {
        if (sortNameText != null) {
            // Codes outside SortType leave the current label unchanged.
            switch (orderBy) {
                case SortType.SORT_TIME:
                    sortNameText.setText(R.string.time_rule);
                    break;
                case SortType.SORT_NAME:
                    sortNameText.setText(R.string.name_rule);
                    break;
                case SortType.SORT_TYPE:
                    sortNameText.setText(R.string.type_rule);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.all_sel_Button) {
            toggleSelectAll();
        } else if (id == R.id.local_sel_file_count_Button) {
            startImport();
            // startImport only builds and starts the task chain, so the event is sent at once,
            // tagged by whether the page shown at the press was the smart-scan page.
            StatisticsAgent.onEvent("LocalImportMangementAcitvity",
                    getCurrentPage() == smartScanPage ? "bs_i16" : "bs_i17");
        }
    }

    @Override
    public void onCreateOptionsMenuItems(ActionBar actionBar) {
        super.onCreateOptionsMenuItems(actionBar);
        // The three sort choices use SortType constants as item ids, which
        // onOptionsMenuItemSelected forwards unchanged to the smart-scan page.
        ActionMenuItem menu = new ActionMenuItem(this,
                SortType.SORT_TIME, getString(R.string.time_rule));
        menu.setAlwaysShow(false);
        menu.setVisible(true);
        actionBar.addMenuItem(menu);

        menu = new ActionMenuItem(this,
                SortType.SORT_NAME, getString(R.string.name_rule));
        menu.setAlwaysShow(false);
        menu.setVisible(true);
        actionBar.addMenuItem(menu);

        menu = new ActionMenuItem(this,
                SortType.SORT_TYPE, getString(R.string.type_rule));
        menu.setAlwaysShow(false);
        menu.setVisible(true);
        actionBar.addMenuItem(menu);
        addSortMenu(actionBar);
    }

    @Override
    public void onOptionsMenuItemSelected(ActionMenuItem menuItem) {
        super.onOptionsMenuItemSelected(menuItem);
        // The item id is passed to sort as the order code; an id outside SortType leaves
        // statisticsCode empty, and the event is still sent.
        smartScanPage.sort(menuItem.getItemId());
        String statisticsCode = "";
        switch (menuItem.getItemId()) {
            case SortType.SORT_TIME:
                statisticsCode = "bs_i18";
                break;
            case SortType.SORT_NAME:
                statisticsCode = "bs_i19";
                break;
            case SortType.SORT_TYPE:
                statisticsCode = "bs_i20";
                break;
            default:
                break;
        }
        StatisticsAgent.onEvent(
                "LocalImportMangementAcitvity", statisticsCode);
    }

    private void addSortMenu(final ActionBar actionBar) {
        sortMenuTitle = (ViewGroup) LayoutInflater.from(this)
                .inflate(R.layout.layout_sort_custom, null);
        sortMenuTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Tapping the header opens or closes the action bar's menu that holds the three
                // sort entries.
                actionBar.toggleMenu();
            }
        });

        sortNameText = (TextView) sortMenuTitle.findViewById(R.id.tv_name);
        arrowImage = (ImageView) sortMenuTitle.findViewById(R.id.image_arrow);

        sortMenuItem = new ActionMenuItem(this, SORT_MENU_ID,
                sortMenuTitle);
        sortMenuItem.setAlwaysShow(true);
        sortMenuItem.setEnabled(true);
        actionBar.addMenuItem(sortMenuItem);

        // Menu show and dismiss drive the arrow, turning it half a turn each time the menu opens
        // or closes.
        actionBar
                .setOnMenuStateChangeListener(new OnMenuStateChangeListener() {
                    @Override
                    public void onMenuShow() {
                        rotateArrow(arrowImage, true);
                    }

                    @Override
                    public void onMenuDismiss() {
                        rotateArrow(arrowImage, false);
                    }

                });
    }

    private void rotateArrow(View arrow, boolean open) {
        if (arrow != null) {
            // Clearing first cancels a rotation still running, so quick toggles start the new
            // animation at once.
            arrow.clearAnimation();
            if (open) {
                if (expandAnim == null) {
                    // Built once and reused. Expand turns 0 to 180 degrees and collapse 180 to
                    // 360, each about the view's centre over 500 ms; fillAfter keeps the final
                    // angle, so each turn starts where the previous one stopped.
                    expandAnim = new RotateAnimation(
                            0.0f, 180.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    expandAnim.setDuration(500);
                    expandAnim.setFillAfter(true);
                }
                arrow.startAnimation(expandAnim);
            } else {
                if (collapseAnim == null) {
                    collapseAnim = new RotateAnimation(
                            180.0f, 360.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    collapseAnim.setDuration(500);
                    collapseAnim.setFillAfter(true);
                }
                arrow.startAnimation(collapseAnim);
            }

        }
    }

    @Override
    public void updateBottomBar() {
        // Both buttons reflect only the current page's selection. The pager selects its first
        // page while super.handleOnCreate builds it, before the bar is bound.
        if (allSelectButton == null) {
            return;
        }
        ImportPage currentPage = getCurrentPage();
        // Both enable flags and the count text come from the current page's lists. Example: three
        // selected files give the import_bookshelf_count label filled with 3 and an enabled import
        // button.
        boolean allImportEnable = !currentPage.getSelectableFiles()
                .isEmpty();
        boolean selImportEnable = !currentPage.getSelectedFiles()
                .isEmpty();
        String startText = getResources().getString(
                R.string.import_bookshelf_count,
                currentPage.getSelectedFiles().size());
        String allText = getResources().getString(
                currentPage.isAllSelected() ? R.string.cancel_all_selected
                        : R.string.all_selected);

        allSelectButton.setText(allText);
        allSelectButton.setEnabled(allImportEnable);
        selectCountButton.setEnabled(selImportEnable);
        selectCountButton.setText(startText);
    }


    @Override
    public void onSortChanged(int orderBy) {
        updateSortLabel(orderBy);
    }

    private void toggleSelectAll() {
        ImportPage currentPage = getCurrentPage();
        // Toggles the selection: a fully selected page is cleared, and any other page is fully
        // selected.
        currentPage.selectAll(!currentPage.isAllSelected());
    }

    private ImportPage getCurrentPage() {
        return currentPage == 0 ? smartScanPage : catalogPage;
    }

    private ImportPage getOtherPage() {
        return currentPage == 0 ? catalogPage : smartScanPage;
    }

    private int importFiles(ImportPage page, int maxCount) {

        List<FileModel> selectedFiles = page.getSelectedFiles();
        List<FileModel> selectableFiles = page.getSelectableFiles();

        List<FileModel> importedFiles = new ArrayList<FileModel>();
        int imported = 0;
        // Unlike the archive import nothing can fail here: each entry taken from the front counts
        // toward maxCount. Example: maxCount 2 with four picks takes the first two and leaves two
        // selected.
        while (!selectedFiles.isEmpty() && importing && imported < maxCount) {
            FileModel model = selectedFiles.get(0);

            if (model != null) {
                importedFiles.add(model);
            }
            selectedFiles.remove(0);
            selectableFiles.remove(model);
            ++imported;
        }
        // The whole batch goes to the bookshelf after the loop, and the call is made even when it
        // is empty.
        ImportUtils.importBooks(importedFiles);
        return imported;
    }

    private void startImport() {
        // The page is fixed when the import starts, so every task in the chain uses it even if the
        // user swipes to the other page meanwhile.
        final ImportPage page = getCurrentPage();
        importing = true;
        TaskManager manager = new TaskManager(CommonUtils.buildTaskManagerName("importlocalbook"));
        final TaskProgressDialog progressDialog = new TaskProgressDialog(this);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                importing = false;
            }
        });
        manager.addTask(new Task(
                RunningStatus.UI_THREAD) {
            @Override
            public TaskData onExecute(TaskData tk) {
                progressDialog.show();
                progressDialog
                        .setContent(getString(R.string.local_book_importing));
                progressDialog.setCancelable(true);
                return tk;
            }
        }).addTask(new Task(
                RunningStatus.WORK_THREAD) {
            @Override
            public TaskData onExecute(TaskData tk) {
                // remain is the shelf's free capacity and caps how many entries importFiles takes.
                int remain = BookshelfManager.getInstance().getRemainingCount();
                int count = importFiles(page, remain);
                String text = getString(
                        R.string.local_book_import_success, count);
                // The plain success text is kept unless the cap was reached with picks still left.
                // Example: remain 2 and five picks give count 2 with three remaining, so the
                // exception text reports both numbers.
                if (remain != count || page.getSelectedFiles().size() <= 0) {
                    // 抽取成功
                } else {

                    // 书架已满，仍有选中的文件未导入
                    text = getString(
                            R.string.local_book_import_success_but_exception, count,
                            page.getSelectedFiles().size()
                    );
                }

                tk.setResult(text);
                return tk;
            }
        }).addTask(new Task(
                RunningStatus.UI_THREAD) {

            @Override
            public TaskData onExecute(TaskData tk) {
                progressDialog.dismiss();
                ToastUtils.showToast((String) tk.getResult());
                page.refreshList();
                updateBottomBar();
                // Cleared here as well as in the dismiss listener, so the flag is false once the
                // chain ends.
                importing = false;
                (page == smartScanPage ? catalogPage : smartScanPage).reloadData();
                // Before returning, the page not used for this import is reloaded; it is chosen
                // against the page captured at start, not the one shown now.
                return tk;
            }
        }).execute();
    }
}
