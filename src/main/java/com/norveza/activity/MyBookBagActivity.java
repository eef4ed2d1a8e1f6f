/*
 * Lists the books in the local book bag and opens them in the reader. onCreate sets the layout and
 * hides both the list and the empty panel. It then queues MSG_LOAD_BOOKS when SignUtil.hasSdCard()
 * is true, or MSG_NO_LOGIN when it is false. loadBookBag and deleteBook run BookBagLoadTask and
 * BookDeleteTask through BackgroundTask. showBookList shows the shared bookList when it has items
 * and queues MSG_EMPTY when it does not, and showEmptyState switches to the empty panel.
 * BookBagItem is the row model; startReadBookBag turns one into a bookmark and opens it.
 */
package com.norveza.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.activity.adapter.BookBagAdapter;
import com.norveza.android.app.ActivityNavigator;
import com.norveza.activity.viewport.CommonTitle;
import com.norveza.book.BookModel;
import com.norveza.config.AppConfig;
import com.norveza.common.AppConstants;
import com.norveza.common.BackgroundTask;
import com.norveza.common.BookReaderLauncher;
import com.norveza.common.utils.LogUtil;
import com.norveza.common.utils.PathUtils;
import com.norveza.common.utils.SignUtil;
import com.norveza.common.utils.ToastUtil;
import com.norveza.controllerpad.R;
import com.norveza.model.manager.UserInfoManager;
import com.norveza.data.model.CataLogItem;
import com.norveza.data.parse.xml.ChapterParser;
import com.norveza.data.parse.xml.chapter.ChapterListResult;
import com.norveza.database.dao.impl.BookMarkDao;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.database.model.UserInfo;

import java.util.List;

/**
 * 书包书籍列表
 */
public class MyBookBagActivity extends ActivityBase implements View.OnClickListener {
    /**
     * Replaced each time showBookList runs.
     */
    BookBagAdapter adapter;
    /**
     * Read by showBookList; a null or empty list leads to the empty state.
     */
    List<BookBagItem> bookList;
    private ListView listView;
    /**
     * Message codes for BookBagHandler; onCreate sends MSG_LOAD_BOOKS or MSG_NO_LOGIN, and
     * showBookList sends MSG_EMPTY.
     */
    private final int MSG_LOAD_BOOKS = 1;
    private final int MSG_LOAD_SUCCESS = 2;
    private final int MSG_LOAD_FAIL = 3;
    private final int MSG_NO_LOGIN = 4;
    private final int MSG_EMPTY = 5;

    Handler handler = new BookBagHandler(this);

    /**
     * 解析书包中该书的章节信息
     * 
     * @param chapterInfoCallback
     */
    final List<CataLogItem> parseChapters(BookModel book, ChapterListResult chapterInfoCallback) {
        // The chapter index path is bookBagPath, then "/" and the book id, then the chapter
        // directory name, then chapterinfo.xml. For example, book id "123" gives bookBagPath +
        // "/123" joined with the chapter directory and that file name.
        String localPath = AppConstants.bookBagPath + "/" + book.getBookId();
        localPath = PathUtils.join(localPath, AppConfig.chapterDirName);
        String targetFile = PathUtils.join(localPath, "chapterinfo.xml");
        // The parser fills the passed result object, and the list returned below is read from that
        // same object.
        ChapterParser.parse(chapterInfoCallback, targetFile);
        return chapterInfoCallback.getChapterList();
    }

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, MyBookBagActivity.class);
        // Starts through ActivityNavigator rather than calling startActivity directly.
        ActivityNavigator.getInstance().startActivity(intent, activity);
    }

    /**
     * Both request hooks are empty; loading here goes through the handler and background tasks.
     */
    @Override
    public void onRequestStart() {
    }

    @Override
    public void onRequestEnd() {
    }

    void startReadBookBag(MyBookBagActivity.BookBagItem bookBagItem) {
        // An item that is null or has an empty book id is ignored.
        if (bookBagItem != null && !TextUtils.isEmpty(bookBagItem.getBookId())) {
            UserInfo userInfo = UserInfoManager.getUserInfo(MyBookBagActivity.this);
            // An existing bookmark is used when there is one, so its saved state goes to the
            // reader. Otherwise a new one is built from the bag item, with book type 3, the item's
            // file name as its path and the current user's id.
            BookMarkInfo book = BookMarkDao.getInstance().getBookMark(bookBagItem.getBookId());
            if (book == null) {
                book = new BookMarkInfo();
                book.setBookId(bookBagItem.getBookId());
                book.setChapterId(bookBagItem.getChapterId());
                book.setChapterName(bookBagItem.getChapterName());
                book.setBookName(bookBagItem.getBookName());
                book.setBookType(3);
                book.setFilePath(bookBagItem.getFileName());
                book.setUserId(userInfo.getUserId());
            }
            LogUtil.info("MyBookBagActivity", "startReadBookBag() " + book.toString());
            // The storage check runs each time before opening; when it fails only a toast is
            // shown.
            boolean isBookExit = SignUtil.hasSdCard();
            if (isBookExit) {
                BookReaderLauncher.openBook(this, book, -1);
            } else {
                ToastUtil.show("");
            }
        }
    }

    /**
     * Hides the list, shows the empty panel and chooses its top icon: the no-SD-card icon when
     * isNoSDCard is true, the no-data icon otherwise.
     */
    void showEmptyState(boolean isNoSDCard) {
        findViewById(R.id.mybookbag_listview).setVisibility(View.GONE);
        findViewById(R.id.mybookbag_none).setVisibility(View.VISIBLE);
        TextView tvPromp = (TextView) findViewById(R.id.mybookbag_none_tv);
        if (isNoSDCard) {
            tvPromp.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_err_nosdcard, 0, 0);
        } else {
            tvPromp.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.limit_nodata, 0, 0);
        }
    }

    /**
     * Deletion runs in the background, so the false returned here holds for every call and says
     * nothing about whether the delete worked. An empty or null id starts no task.
     */
    final boolean deleteBook(String bookId) {
        LogUtil.error("", "delete bookId is " + bookId);
        if (!TextUtils.isEmpty(bookId)) {
            BackgroundTask.execute(new BookDeleteTask(this, bookId), true);
        }
        return false;
    }

    private void initViews() {
        // Both the list and the empty panel start hidden until loading decides which one to show.
        findViewById(R.id.mybookbag_listview).setVisibility(View.GONE);
        findViewById(R.id.mybookbag_none).setVisibility(View.GONE);
        CommonTitle mybookbagTitle = (CommonTitle) findViewById(R.id.title);
        mybookbagTitle.setLeftClickListener(this);
    }

    final void loadBookBag() {
        // Loads the bag off the main thread through BackgroundTask.
        BackgroundTask.execute(new BookBagLoadTask(this), true);
    }

    final void showBookList() {
        // A new adapter and new click and long-click listeners are attached on each call with
        // items.
        if (bookList != null && bookList.size() > 0) {
            adapter = new BookBagAdapter(this, bookList);
            listView = (ListView) findViewById(R.id.mybookbag_listview);
            listView.setVisibility(View.VISIBLE);
            findViewById(R.id.mybookbag_none).setVisibility(View.GONE);
            listView.setAdapter(adapter);
            AdapterView.OnItemClickListener onItemClickListener = new BookItemClickListener(this);
            listView.setOnItemClickListener(onItemClickListener);

            AdapterView.OnItemLongClickListener onItemLongClickListener = new BookItemLongClickListener(this);
            listView.setOnItemLongClickListener(onItemLongClickListener);
        } else {
            handler.sendEmptyMessage(MSG_EMPTY);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_left:
                ActivityNavigator.getInstance().finishActivity(this);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_mybookbag);
        initViews();
        // The storage check chooses the first message.
        if (SignUtil.hasSdCard()) {
            handler.sendEmptyMessage(MSG_LOAD_BOOKS);
        } else {
            handler.sendEmptyMessage(MSG_NO_LOGIN);
        }

    }

    /**
     * An inner, non-static class, so each item holds a reference to its activity; bookType and
     * chapterCount default to 0 until they are set.
     */
    public class BookBagItem {
        String bookId;
        String bookName;
        String author;
        String fileName;
        String chapterId;
        String chapterName;
        String chapterPath;
        int bookType;
        int chapterCount;
        int packageId;

        public String getBookId() {
            return this.bookId;
        }

        public void setBookType(int bookType) {
            this.bookType = bookType;
        }

        public void setBookId(String bookId) {
            this.bookId = bookId;
        }

        public String getBookName() {
            return this.bookName;
        }

        public void setChapterCount(int chapterCount) {
            this.chapterCount = chapterCount;
        }

        public void setBookName(String bookName) {
            this.bookName = bookName;
        }

        public String getAuthor() {
            return this.author;
        }

        public void setPackageId(int packageId) {
            this.packageId = packageId;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public String getFileName() {
            return this.fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getChapterId() {
            return this.chapterId;
        }

        public void setChapterId(String chapterId) {
            this.chapterId = chapterId;
        }

        public String getChapterName() {
            return this.chapterName;
        }

        public void setChapterName(String chapterName) {
            this.chapterName = chapterName;
        }

        public String getChapterPath() {
            return this.chapterPath;
        }

        public void setChapterPath(String chapterPath) {
            this.chapterPath = chapterPath;
        }

        public int getBookType() {
            return this.bookType;
        }

        public int getChapterCount() {
            return this.chapterCount;
        }

        public int getPackageId() {
            return this.packageId;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("MyBook [bookId=");
            builder.append(this.bookId);
            builder.append(", bookName=");
            builder.append(this.bookName);
            builder.append(", author=");
            builder.append(this.author);
            builder.append(", fileName=");
            builder.append(this.fileName);
            builder.append(", chapterId=");
            builder.append(this.chapterId);
            builder.append(", chapterName=");
            builder.append(this.chapterName);
            // chapterPath and bookType are appended with no label before them.
            builder.append("");
            builder.append(this.chapterPath);
            builder.append("");
            builder.append(this.bookType);
            builder.append(", numChapter=");
            builder.append(this.chapterCount);
            builder.append(", packageId=");
            builder.append(this.packageId);
            builder.append("]");
            return builder.toString();
        }
    }

    /**
     * 系统返回键
     * 
     * @param keyCode
     *            键值
     * @param event
     *            事件
     * @return 是否 表示事件是否已经被 消费
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = false;
        // Back is consumed and closed through ActivityNavigator; other keys use the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityNavigator.getInstance().finishActivity(this);
            res = true;
        } else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }

}
