/*
 * A dialog that promotes one book recommended with a bean ticket, shown from the bookshelf. Call
 * bindData first: it stores the received info and fills in the cover, title, author and tags. Then
 * call show, which builds the AlertDialog2 around the inflated view. Tapping the cover or the book
 * row logs statistics and opens the book's cover page. The positive button logs statistics and
 * opens the reader, preferring the bookshelf's own bookmark for that book. Both the click handler
 * and show read receiveInfo.getData() directly, so bindData must have been given non-null info
 * beforehand.
 */
package com.norveza.douticket;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.account.manager.AccountUtils;
import com.norveza.activity.bookcoverweb.BookCoverWebActivity;
import com.norveza.activity.bookshelf.manager.BookshelfManager;
import com.norveza.activity.bookshelf.recommend.RecommendBookInfo;
import com.norveza.activity.bookshelf.recommend.RecommendBookManager;
import com.norveza.android.ui.NetImageView;
import com.norveza.android.ui.dialog.AlertDialog2;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.BookStatistics;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.common.utils.StringUtils;
import com.norveza.controller.main.R;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.model.parse.parser.ReceiveBeanInfo;
import com.norveza.y4.ReadEntryLauncher;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DouTicketRecommendDialog implements View.OnClickListener {

    private static final String TAG = "DouTicketRecommendBookDialog";

    private Context mContext;
    private View mContentView;
    private NetImageView bookCover;
    /**
     * Set by bindData and read by show, onClick and the positive-button handler.
     */
    private ReceiveBeanInfo receiveInfo;
    /**
     * Created only in show; onClick dismisses it, so the cover and row clicks expect show to have
     * run.
     */
    private AlertDialog2 mSqAlertDialog;

    public DouTicketRecommendDialog(Context context) {
        mContext = context;
        mContentView = View.inflate(mContext, R.layout.view_dialog_douticket_book, null);

        bookCover = mContentView.findViewById(R.id.douticket_recommend_book_img);
        LinearLayout douticketRecommendBookLin = mContentView.findViewById(
                R.id.douticket_recommend_book_lin);

        // The cover image and the surrounding row share one handler, which tells them apart by
        // view id.
        bookCover.setOnClickListener(this);
        douticketRecommendBookLin.setOnClickListener(this);

    }


    /**
     * With null info or no book info, the view is left unfilled, but the info reference is still
     * replaced.
     */
    public void bindData(ReceiveBeanInfo receiveInfo) {
        this.receiveInfo = receiveInfo;
        if (this.receiveInfo == null) {
            return;
        }
        RecommendBookInfo bookInfo = receiveInfo.getData().getBookInfo();
        if (bookInfo == null) {
            return;
        }

        bookCover.setImageUrl(bookInfo.getCover());

        TextView bookName = (TextView) mContentView.findViewById(R.id.douticket_recommend_book_name);
        bookName.setText(bookInfo.getBookName());

        TextView authorName = (TextView) mContentView.findViewById(R.id.douticket_recommend_author_name);
        authorName.setText(bookInfo.getAuthorName());

        String tags = bookInfo.getTags();
        LogUtils.info(TAG, "tags=" + tags + ",classId=" + bookInfo.getClassId());
        // Tags are skipped when empty or when they hold the literal text "null". Commas become
        // spaced bars, so "a,b" displays as "a  |  b".
        if (!TextUtils.isEmpty(tags) && !"null".equals(tags)) {
            tags = tags.replace(",", "  |  ");
            TextView tagsView = (TextView) mContentView.findViewById(R.id.douticket_recommend_tags);
            tagsView.setText(tags);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.douticket_recommend_book_img
                || id == R.id.douticket_recommend_book_lin) {
            // Without book info there is nothing to open, so no statistics are logged either.
            if (receiveInfo.getData().getBookInfo() == null) {
                return;
            }
            String rid = buildRidTag(receiveInfo.getData().getRid());
            BookStatistics.onRecommendBookClicked(AccountUtils.getUserId(),
                    receiveInfo.getData().getBookInfo().getBookId(),
                    rid);

            // Raw, unencoded values that go with the event as extra data; the same values are
            // URL-encoded in buildStatParams.
            HashMap<String, String> strExt = new HashMap<String, String>();
            strExt.put("author", receiveInfo.getData().getBookInfo().getAuthorName());
            strExt.put("bkname", receiveInfo.getData().getBookInfo().getBookName());
            strExt.put("booktype", "payBook");
            strExt.put("bid", receiveInfo.getData().getBookInfo().getBookId());
            strExt.put("rid", rid);

            StatisticsAgent.onEvent("MainActivity", "bs_d_d_cc",
                    buildStatParams(receiveInfo.getData().getBookInfo().getBookId(),
                            receiveInfo.getData().getBookInfo().getBookName(),
                            receiveInfo.getData().getBookInfo().getAuthorName(),
                            rid), strExt);

            BookCoverWebActivity.openBookCover((Activity) mContext, receiveInfo.getData().getBookInfo().getBookId());
            // The cover page has already been launched when the dialog closes.
            mSqAlertDialog.dismiss();
        }
    }

    /**
     * Builds the k1–k4 statistics map. The name, author and rid are URL-encoded as UTF-8, so a
     * space becomes "+", while the book id is stored as given.
     */
    public HashMap<String, String> buildStatParams(String bid, String bookName, String authorName, String rid) {
        HashMap<String, String> map = new HashMap<>();
        try {
            authorName = URLEncoder.encode(authorName, "UTF-8");
            bookName = URLEncoder.encode(bookName, "UTF-8");
            rid = URLEncoder.encode(rid, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        map.put("k1", bid);
        map.put("k2", bookName);
        map.put("k3", authorName);
        map.put("k4", rid);
        return map;
    }


    public void show() {
        String promt = receiveInfo.getData().getPromt();
        // With no prompt, the tip view keeps whatever text the layout gives it.
        if (!TextUtils.isEmpty(promt)) {
            TextView douTicketTip = mContentView.findViewById(R.id.douticket_recommend_book_tip);
            douTicketTip.setText(promt);
        }

        // A width of -1 is passed through to setDialogWidth. The dialog can be closed with back,
        // but touching outside it does nothing.
        mSqAlertDialog = new AlertDialog2.AlertDialogBuilder(mContext)
                .setTitle(receiveInfo.getData().getTitle())
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .setContentView(mContentView)
                .setDialogWidth(-1)
                .setNegativeButton(mContext.getResources().getString(R.string.recommend_close_dialog),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mSqAlertDialog.dismiss();
                            }
                        })
                .setPositiveButton(mContext.getResources().getString(R.string.recommend_enter_reader),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                RecommendBookInfo recommendBook = receiveInfo.getData().getBookInfo();
                                if (recommendBook == null) {
                                    return;
                                }
                                String userId = AccountUtils.getUserId();
                                // The recommended book is wrapped in a one-item list so it can go
                                // through the manager's list conversion to bookmarks.
                                List<RecommendBookInfo> books = new ArrayList<>();
                                books.add(recommendBook);
                                List<BookMarkInfo> shelfBooks = RecommendBookManager.getInstance().convertToBookMarks(books, userId);

                                BookMarkInfo openBook = null;
                                // openBook ends as the last converted entry. If the shelf already
                                // has a bookmark with the same id, that stored bookmark is used
                                // instead, so its saved state goes to the reader.
                                for (BookMarkInfo markInfo : shelfBooks) {
                                    openBook = markInfo;
                                    BookMarkInfo bookInShelf = BookshelfManager.getInstance().getBookMark(markInfo.getBookId());
                                    if (bookInShelf != null && StringUtils.equals(bookInShelf.getBookId(), markInfo.getBookId())) {
                                        openBook = bookInShelf;
                                    }
                                }
                                String rid = buildRidTag(receiveInfo.getData().getRid());
                                // Unlike the cover click, this path logs a read event in addition
                                // to the click.
                                BookStatistics.onRecommendBookClicked(userId, openBook.getBookId(), rid);
                                BookStatistics.onRecommendBookRead(userId, openBook.getBookId());

                                // The stat map takes the name and author from openBook, which may
                                // be the shelf copy. The extra parameters are built from the
                                // recommended book's id.
                                StatisticsAgent.onEvent("MainActivity", "bs_d_d_rb",
                                      buildStatParams(openBook.getBookId(), openBook.getBookName(), openBook.getAuthor(), rid),
                                        BookStatistics.buildBookParams(userId, recommendBook.getBookId()));

                                ReadEntryLauncher.openBookNoPrivilege((Activity) mContext, openBook, -1);
                            }
                        })
                .show();
    }

    /**
     * A null or empty rid gets the ":b:" variant of the prefix; any other rid gets ":a:". In both
     * cases the rid itself is appended after the prefix.
     */
    private String buildRidTag(String rid) {
        return TextUtils.isEmpty(rid) ? "书架:豆券推荐:b:" + rid : "书架:豆券推荐:a:" + rid;
    }
}
