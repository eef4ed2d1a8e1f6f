/*
 * Turns a saved shelf bookmark, a local file path or a JSON payload into a Y4BookInfo and launches
 * the text reader or the audio player with it. Each entry point finds or builds a BookMarkInfo and
 * hands it to openBook, which calls buildY4BookInfo. That method copies the mark into a
 * BookContentInfo whose fields depend on the mark's book type, with stored BookInfoBean data and
 * optional privilege data added for some types. It then derives the book's subtype from its class
 * and format. rebuildY4BookInfo and newBookMark run the same path backwards, from an open book
 * back to a mark and then forward again.
 */
package com.norveza.y4;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountUtils;
import com.norveza.account.manager.login.LoginParams;
import com.norveza.activity.bookcoverweb.BookCoverWebActivity;
import com.norveza.base.common.utils.JsonUtil;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.statistics.EventStatistics;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.BookStatistics;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.common.utils.JsonUtils;
import com.norveza.common.utils.TimeUtils;
import com.norveza.activity.bookshelf.manager.BookshelfManager;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.privilege.VipInfoManager;
import com.norveza.migu.MiguConfig;
import com.norveza.model.bean.BookContentInfo;
import com.norveza.model.bean.gson.PrivilegeInfo;
import com.norveza.y4.audio.AudioActivity;
import com.norveza.y4.common.utils.BookTypeUtils;
import com.norveza.y4.model.domain.Y4BookInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多入口启动阅读页的统一管理
 */
public class ReadEntryLauncher {

    /**
     * Log tag shared by every LogUtils call in this class.
     */
    private static final String TAG = "EnterBookContent";

    /**
     * The object argument is only read by the book-type 9 branch of buildY4BookInfo, where it is
     * cast to PrivilegeInfo. It must therefore be null or a PrivilegeInfo.
     */
    public static void openBook(final Activity activity, final BookMarkInfo bookMarkInfo, int requestCode, Object object) {

        // The book info is built before the unread check below, so a mark with percent -1.0f
        // reaches the reader as Percent1 "-1.0", not "0.0". Only the mark object itself is reset
        // afterwards.
        final Y4BookInfo y4BookInfo = buildY4BookInfo(bookMarkInfo, object, activity);

        // A percent of exactly -1.0f marks a book that has never been opened: it is stored as 0
        // and flagged as not read. Callers that reset the percent themselves first, as
        // openBookByPath does, never get the not-read flag.
        if (bookMarkInfo.getPercent() == -1.0f) {
            bookMarkInfo.setPercent(0.0f);
            if (y4BookInfo != null) {
                y4BookInfo.setIsNotRead(true);
            }
        }

        // buildY4BookInfo returns null only for a book-type 4 mark with no file path, so only that
        // case falls through to the login request.
        if (y4BookInfo != null) {
            // Routing depends only on the subtype set at the end of buildY4BookInfo from the book
            // class and format, not on the book type.
            if (BookTypeUtils.isAudioSubType(y4BookInfo.getBookSubType())) {
                AudioActivity.openAudioActivity(y4BookInfo, activity, requestCode);
            } else {
                ReadActivity.openReadActivity(y4BookInfo, activity, requestCode);
            }
        } else {
            //无法构建阅读信息时调起登录
            LoginParams.LoginRequestBuilder builder = new LoginParams.LoginRequestBuilder();
            // Request code 200 and the prompt flag are passed to the login flow as they are; the
            // caller's requestCode is not used on this path.
            LoginParams params = builder.setRequestCode(200).setPromptEnabled(true).build();
            AccountManager.getInstance().login(activity, params, null, -1);
        }

    }

    /**
     * Passing a null object means no privilege price, timer or transaction status is copied, even
     * for a book-type 9 mark.
     */
    public static void openBookNoPrivilege(Activity activity, BookMarkInfo info, int requestCode) {
        openBook(activity,info, requestCode, null);
    }

    /**
     * Opens a local file: a shelf mark saved under the same path is reused with its reading
     * position; otherwise a fresh type-4 mark is built from the file suffix.
     */
    public static void openBookByPath(Activity activity, String path, int requestCode) {
        // A null or empty path opens nothing and gives no feedback to the caller.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // The lookup is by the exact path string, so the same file given with different case or
        // spacing is not found and gets a fresh mark.
        BookMarkInfo info = BookshelfManager.getInstance().getBookMarkByFilePath(path);
        LogUtils.d(TAG, "info is null=" + (info == null));
        if (info != null) {
            LogUtils.d(TAG, "getFilePath=" + info.getFilePath() + " ,getBookByte=" + info.getBookReadByte() + " ,getBookType=" + info.getBookType());
            // Resetting here means openBook later sees 0 and never sets the not-read flag for
            // books opened by path.
            if (info.getPercent() == -1.0f) {
                info.setPercent(0.0f);
            }
            openBookNoPrivilege(activity, info, requestCode);
        } else {
            // Type 4 is the book type that buildY4BookInfo resolves by file suffix, so this new
            // mark is handled in that branch.
            BookMarkInfo markInfo = new BookMarkInfo();
            markInfo.setFilePath(path);
            markInfo.setBookType(4);
            // Suffixes are compared after trimming and lower-casing, so "Book.TXT " counts as a
            // txt file. The name is still cut from the untrimmed path.
            if (markInfo.getFilePath().trim().toLowerCase().endsWith(".txt")) {
                markInfo.setBookName(NetworkUtils.getFileNameWithoutSuffix(path, ".txt"));
                markInfo.setBookReadByte(0);
                markInfo.setPercent(0.0f);
            } else if (markInfo.getFilePath().trim().toLowerCase().endsWith(".epub")) {
                markInfo.setBookReadByte(0);
                // Epub starts at byte 0 with a total of 1; the shelf mark of a txt file sets the
                // percent to 0 instead.
                markInfo.setBookTotalByte(1);
            } else if (markInfo.getFilePath().trim().toLowerCase().endsWith(".umd")) {
                //umd没有像txt那样设置百分比，这里使用总长度为0！
                markInfo.setBookTotalByte(0);
            } else if (markInfo.getFilePath().trim().toLowerCase().endsWith(".sqd.zip")) {
                // A .sqd.zip mark gets the same byte values as epub. buildY4BookInfo's type-4
                // branch checks only .txt, .umd and .epub, so no content info is filled for this
                // suffix, but a non-null book info is still returned and opened.
                markInfo.setBookReadByte(0);
                markInfo.setBookTotalByte(1);
            } else {
                // Any other suffix ends the call without opening anything; the only trace is this
                // debug log.
                LogUtils.d(TAG, "the file type is not txt,epub,umd");
                return;
            }
            LogUtils.d(TAG, "info =" + markInfo);
            openBookNoPrivilege(activity, markInfo, requestCode);
        }
    }

    /**
     * Fills a Y4BookInfo from a mark in three stages: fields common to all types, a branch per
     * book type that sets the content type and calls Y4BookInfoHelper.fillContentInfo, and then
     * the subtype from class and format. Types 1→1, 3→7, 4→3/5/6 by suffix, 8→2, 9→1, 11→9 and
     * 14→10 set the content type. Any other type only logs an error and returns a book info with
     * no content filled.
     */
    public static Y4BookInfo buildY4BookInfo(BookMarkInfo info, Object object, Context context) {
        Y4BookInfo bookInfo = new Y4BookInfo();
        // Read before the type branches, so the catalog index is applied even when the type is
        // unknown and no content is filled.
        bookInfo.setOffsetByCatalogIndex(info.getCatalogIndex());

        // The content info is a local object; changes to it take effect only through the
        // fillContentInfo call in a type branch.
        BookContentInfo bookContentInfo = new BookContentInfo();
        bookContentInfo.setBookmarkByteOffset(info.getBookReadByte());
        bookContentInfo.setCatalogSortAsc(info.isCatalogSortAsc());
        // Any negative percent is passed on as "-1.0". For example, 0.35f becomes "0.35" and -2.0f
        // becomes "-1.0".
        bookContentInfo.setPercent1(String.valueOf(info.getPercent() >= 0 ? info.getPercent() : -1.0f));
        bookContentInfo.setAddTime(info.getAddTime());
        bookContentInfo.setAuthor(info.getAuthor());
        // A month-pay book is one whose monthly flag is exactly "1"; a null, empty or "0" flag
        // counts as not month-pay.
        bookContentInfo.setMonthPay("1".equals(info.getMonthlyFlag()));
        bookContentInfo.setBookClass(info.getBookClass());

        bookContentInfo.setOffsetType(info.getOffsetType());

        LogUtils.d(TAG, "【阅读页入口】info.getBookType()=" + info.getBookType());
        // The type-1 path looks up stored book details by book id and user id. With no stored
        // record it never asks the reader to buy.
        if (1 == info.getBookType()) {
            bookContentInfo.setBookname(info.getBookName());
            bookContentInfo.setBookId(info.getBookId());
            bookContentInfo.setCurChapterCid(info.getChapterId());
            bookContentInfo.setType(1);
            bookContentInfo.setImageUrl(info.getBookCoverImgUrl());
            bookContentInfo.setUid(info.getUserId());
            bookContentInfo.setSourceId(info.getSourceId());
            bookContentInfo.setOld(true);

            BookInfoBean infoBean = BookInfoProvider.getInstance().getBookInfoBean(null, bookContentInfo.getBookId(), bookContentInfo.getUid());
            if (infoBean == null) {
                bookContentInfo.setNeedBuy(false);
            } else {
                // Here an auto-buy state of 0 means need-buy false and 1 means true; any other
                // value leaves the flag at its default.
                if (infoBean.getBookAutoBuyState() == 0) {
                    bookContentInfo.setNeedBuy(false);
                } else if (1 == infoBean.getBookAutoBuyState()) {
                    bookContentInfo.setNeedBuy(true);
                }

                bookContentInfo.setTitlePageIntro(infoBean.getTitlePageIntro());
                bookContentInfo.setBookDesc(infoBean.getBookIntro());
                bookContentInfo.setSupportVipCoupon(infoBean.getIsSupportVipCoupon() == 1 ? true : false);
            }

            Y4BookInfoHelper.fillContentInfo(bookInfo, bookContentInfo);
        } else if (3 == info.getBookType()) {
            // Type 3 copies only name, chapter and id; no stored book record is read and the
            // content type is 7.
            bookContentInfo.setBookname(info.getBookName());
            bookContentInfo.setCurChapterCid(info.getChapterId());
            bookContentInfo.setBookId(info.getBookId());
            bookContentInfo.setCurChapterName(info.getChapterName());
            bookContentInfo.setType(7);
            Y4BookInfoHelper.fillContentInfo(bookInfo, bookContentInfo);
        } else if (4 == info.getBookType()) {
            // This is the only null return of the method, and it is what makes openBook fall back
            // to the login request.
            if (info.getFilePath() == null) {
                return null;
            }
            // The chapter id is set before the suffix checks, so even a path with no matching
            // suffix carries it.
            bookContentInfo.setCurChapterCid(info.getChapterId());

            if (info.getFilePath().trim().toLowerCase().endsWith(".txt")) {
                bookContentInfo.setBookname(info.getBookName());
                bookContentInfo.setFliePath(info.getFilePath());
                bookContentInfo.setImageUrl(info.getBookCoverImgUrl());
                bookContentInfo.setType(3);
                Y4BookInfoHelper.fillContentInfo(bookInfo, bookContentInfo);
            } else if (info.getFilePath().trim().toLowerCase().endsWith(".umd")) {
                // For umd and epub an empty book name is replaced by the file name without its
                // suffix, for example "/sdcard/a/story.umd" gives the name returned by
                // getFileNameWithoutSuffix for ".umd".
                bookContentInfo.setFliePath(info.getFilePath());
                bookContentInfo.setBookname(TextUtils.isEmpty(info.getBookName()) ? NetworkUtils.getFileNameWithoutSuffix(info.getFilePath(), ".umd") : info.getBookName());
                bookContentInfo.setType(5);
                bookContentInfo.setImageUrl(info.getBookCoverImgUrl());
                LogUtils.d(TAG, "[UMD入口]params：getBookname=" + bookContentInfo.getBookname()
                        + " \ngetFliePath=" + bookContentInfo.getFliePath()
                        + " ,getStartIndex=" + bookContentInfo.getStartIndex()
                        + " ,getType=" + bookContentInfo.getType()
                        + "\ngetPercent1=" + bookContentInfo.getPercent1());
                Y4BookInfoHelper.fillContentInfo(bookInfo, bookContentInfo);
            } else if (info.getFilePath().trim().toLowerCase().endsWith(".epub")) {
                bookContentInfo.setCurChapterCid(info.getChapterId());
                // Same naming fallback as umd, using the ".epub" suffix.
                bookContentInfo.setBookname(TextUtils.isEmpty(info.getBookName()) ? NetworkUtils.getFileNameWithoutSuffix(info.getFilePath(), ".epub") : info.getBookName());
                bookContentInfo.setFliePath(info.getFilePath());
                bookContentInfo.setImageUrl(info.getBookCoverImgUrl());
                bookContentInfo.setType(6);
                LogUtils.d(TAG, "[EPUB入口]params：getBookname=" + bookContentInfo.getBookname()
                        + " \ngetFliePath=" + bookContentInfo.getFliePath()
                        + " ,getStartIndex=" + bookContentInfo.getStartIndex()
                        + " ,getType=" + bookContentInfo.getType()
                        + "\ngetPercent1=" + bookContentInfo.getPercent1()
                        + ",getCurChapterCid=" + bookContentInfo.getCurChapterCid());
                Y4BookInfoHelper.fillContentInfo(bookInfo, bookContentInfo);
            }
        } else if (8 == info.getBookType()) {
            // Type 8 takes all its fields from the mark itself, with content type 2 and no stored
            // book record.
            bookContentInfo.setUid(info.getUserId());
            bookContentInfo.setBookId(info.getBookId());
            bookContentInfo.setCurChapterCid(info.getChapterId());
            bookContentInfo.setBookname(info.getBookName());
            bookContentInfo.setType(2);
            bookContentInfo.setCurChapterPayMode(info.getPayMode());
            bookContentInfo.setSourceId(info.getSourceId());
            Y4BookInfoHelper.fillContentInfo(bookInfo, bookContentInfo);

            // Event "164" is counted for both type 8 and type 11.
            EventStatistics.onEvent("164");

            LogUtils.d(TAG, "[神马入口]name=" + bookContentInfo.getBookname()
                    + ",bid=" + bookContentInfo.getBookId()
                    + ",type=" + bookContentInfo.getType()
                    + ",cid=" + bookContentInfo.getCurChapterCid()
                    + ",uid=" + bookContentInfo.getUid()
                    + ",sourceID=" + bookContentInfo.getSourceId());
        } else if (9 == info.getBookType()) {
            // Type 9 gets the fullest content: mark fields, then the stored book record, then the
            // mark's discount, then optional privilege data.
            bookContentInfo.setUid(info.getUserId());
            bookContentInfo.setBookId(info.getBookId());
            bookContentInfo.setCurChapterCid(info.getChapterId());
            bookContentInfo.setBookname(info.getBookName());
            bookContentInfo.setType(1);
            bookContentInfo.setCurChapterPayMode(info.getPayMode());
            bookContentInfo.setOld(false);
            bookContentInfo.setImageUrl(info.getBookCoverImgUrl());

            // The record is read by the book id and user id just copied into the content info.
            BookInfoBean bookInfoBean = BookInfoProvider.getInstance().getBookInfoBean(null, bookContentInfo
                    .getBookId(), bookContentInfo.getUid());

            if (bookInfoBean != null) {
                // For this type an auto-buy state of 0 means need-buy true and 1 means false; with
                // no stored record, need-buy is also true.
                if (bookInfoBean.getBookAutoBuyState() == 0) {
                    bookContentInfo.setNeedBuy(true);
                } else if (1 == bookInfoBean.getBookAutoBuyState()) {
                    bookContentInfo.setNeedBuy(false);
                }

                bookContentInfo.setTitlePageIntro(bookInfoBean.getTitlePageIntro());
                bookContentInfo.setBookDesc(bookInfoBean.getBookIntro());

                bookContentInfo.setBatchBuy(bookInfoBean.getBatchBuy());
                bookContentInfo.setBatchDiscount(bookInfoBean.getBatchDiscount());
                bookContentInfo.setBookDownSize(bookInfoBean.getFsize());
                bookContentInfo.setTryReadSize(bookInfoBean.getTsize());
                bookContentInfo.setRewardState(bookInfoBean.getRewardState());
                bookContentInfo.setRecommendTicketState(bookInfoBean.getRecommendTicketState());
                bookContentInfo.setMonthTicketState(bookInfoBean.getMonthTicketState());
                // The author from the record replaces the one copied from the mark only when it is
                // not empty.
                if (!TextUtils.isEmpty(bookInfoBean.getBookAuthorName())) {
                    bookContentInfo.setAuthor(bookInfoBean.getBookAuthorName());
                }
                bookContentInfo.setCommentCount(bookInfoBean.getCommentCount());
                bookContentInfo.setDisType(bookInfoBean.getDisType());
                bookContentInfo.setSupportVipCoupon(bookInfoBean.getIsSupportVipCoupon() == 1 ? true : false);
                bookContentInfo.setRelateBid(bookInfoBean.getRelateBid());
                bookContentInfo.setShareUrl(bookInfoBean.getShareUrl());
                bookContentInfo.setRelateBid(bookInfoBean.getRelateBid());
                bookContentInfo.setRelateAudioBid(bookInfoBean.getRelateAudioBid());
                bookContentInfo.setRealteTopClass(bookInfoBean.getRelateTopClass());
                bookContentInfo.setReadCount(bookInfoBean.getReadCount());
                // A read-hide state of 0 means not open; any other value means open. The hide flag
                // is set only for the exact string "Y".
                bookContentInfo.setOpen(bookInfoBean.getReadHideState() == 0 ? false : true);
                bookContentInfo.setHide(TextUtils.equals(bookInfoBean.getBookHideState(), "Y") ? true : false);
                bookContentInfo.setAuthorId(bookInfoBean.getAuthorId());

                LogUtils.i(TAG, "【入口】getBatchBuy=" + bookContentInfo.getBatchBuy()
                        + ",getBatchDiscount=" + bookContentInfo.getBatchDiscount()
                        + ",getBookDownSize=" + bookContentInfo.getBookDownSize()
                        + ",commentCount=" + bookContentInfo.getCommentCount());
            } else {
                bookContentInfo.setNeedBuy(true);
            }
            // The discount comes from the mark even when a stored record was found.
            bookContentInfo.setDiscount(info.getDiscount());

            if (object != null) {
                // The cast throws ClassCastException for any non-null object that is not a
                // PrivilegeInfo.
                PrivilegeInfo privilegeInfo = (PrivilegeInfo) object;
                bookContentInfo.setPrivilege(privilegeInfo.getIsActivity());
                // Price, coin price and pay type all come from the activity entry under key "501",
                // read three times from the map.
                bookContentInfo.setPrivilegePrice(privilegeInfo.getActivityInfo().get("501").getPrice());
                bookContentInfo.setDouPrice(privilegeInfo.getActivityInfo().get("501").getSdou());
                bookContentInfo.setPrivilegeType(privilegeInfo.getActivityInfo().get("501").getPayType());

                // The timer block sits in its own try, so a failure while reading the remaining
                // time is printed and the launch goes on without the countdown fields.
                try {
                    if (VipInfoManager.getInstance().hasPrivilegeTimer(info.getBookId())) {
                        final long delta = VipInfoManager.getInstance().getPrivilegeTimer(info.getBookId()).getRemainingTime();
                        // The remaining time is split by TimeUtils into days, hours, minutes and
                        // seconds, each set on its own field.
                        bookContentInfo.setPrivilegeDay(TimeUtils.getDays(delta));
                        bookContentInfo.setPrivilegeHour(TimeUtils.getHours(delta));
                        bookContentInfo.setPrivilegeMinute(TimeUtils.getMinutes(delta));
                        bookContentInfo.setPrivilegeSecond(TimeUtils.getSeconds(delta));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The transaction status is read outside the try, after the countdown.
                bookContentInfo.setTransactionstatus(privilegeInfo.getTransactionInfo().getTransactionStatus());
                LogUtils.i(TAG, "【object】privilege=" + bookContentInfo.isPrivilege()
                        + ",priPrice=" + bookContentInfo.getPrivilegePrice()
                        + ",priType=" + bookContentInfo.getPrivilegePrice()
                        + ",state=" + bookContentInfo.getTransactionstatus());
            } else {
                LogUtils.d(TAG, "object is null !");
            }

            LogUtils.d(TAG, "[收费入口]name=" + bookContentInfo.getBookname()
                    + ",bid=" + bookContentInfo.getBookId()
                    + ",type=" + bookContentInfo.getType()
                    + ",cid=" + bookContentInfo.getCurChapterCid()
                    + ",uid=" + bookContentInfo.getUid()
                    + ",percent=" + bookContentInfo.getPercent1() + "\ngetChapterPayMode=" + info.getPayMode()
                    + "\nimgurl=" + info.getBookCoverImgUrl() + "\nneedbuy=" + bookContentInfo.isNeedBuy());

            // fillContentInfo is called last in this branch, after all record, discount and
            // privilege fields are set.
            Y4BookInfoHelper.fillContentInfo(bookInfo, bookContentInfo);
        } else if (11 == info.getBookType()) {
            //搜索版本神马入口
            bookContentInfo.setUid(info.getUserId());
            // Type 11 is like type 8 but adds the chapter name and content key, and sets content
            // type 9.
            bookContentInfo.setBookId(info.getBookId());
            bookContentInfo.setCurChapterCid(info.getChapterId());
            bookContentInfo.setBookname(info.getBookName());
            bookContentInfo.setCurChapterName(info.getChapterName());
            bookContentInfo.setType(9);
            bookContentInfo.setCurChapterPayMode(info.getPayMode());
            bookContentInfo.setSourceId(info.getSourceId());
            // The content key comes from the mark's ckey field.
            bookContentInfo.setCurChapterContentKey(info.getCkey());

            Y4BookInfoHelper.fillContentInfo(bookInfo, bookContentInfo);

            EventStatistics.onEvent("164");
            LogUtils.d(TAG, "[搜索版神马入口]name=" + bookContentInfo.getBookname()
                    + ",bid=" + bookContentInfo.getBookId()
                    + ",type=" + bookContentInfo.getType()
                    + ",cid=" + bookContentInfo.getCurChapterCid()
                    + ",uid=" + bookContentInfo.getUid()
                    + ",contentKey=" + bookContentInfo.getCurChapterContentKey()
                    + ",autor=" + bookContentInfo.getAuthor()
                    + ",chapterName=" + bookContentInfo.getCurChapterName());
        } else if (14 == info.getBookType()) {
            // Type 14 carries the external id from the mark and reads the stored record like type
            // 9. The discount is set before the record lookup.
            bookContentInfo.setUid(info.getUserId());
            bookContentInfo.setBookId(info.getBookId());
            bookContentInfo.setCurChapterCid(info.getChapterId());
            bookContentInfo.setBookname(info.getBookName());
            // Content type 10 is used only for this book type.
            bookContentInfo.setType(10);
            bookContentInfo.setExternalBookId(info.getExternalId());
            bookContentInfo.setCurChapterPayMode(info.getPayMode());
            bookContentInfo.setOld(false);
            bookContentInfo.setImageUrl(info.getBookCoverImgUrl());
            bookContentInfo.setDiscount(info.getDiscount());
            // Need-buy follows the type-9 rule: state 0 or a missing record gives true, state 1
            // gives false.
            BookInfoBean bookInfoBean = BookInfoProvider.getInstance().getBookInfoBean(null, bookContentInfo.getBookId(), bookContentInfo.getUid());
            if (bookInfoBean != null) {
                bookContentInfo.setTitlePageIntro(bookInfoBean.getTitlePageIntro());
                bookContentInfo.setBookDesc(bookInfoBean.getBookIntro());

                if (bookInfoBean.getBookAutoBuyState() == 0) {
                    bookContentInfo.setNeedBuy(true);
                } else if (1 == bookInfoBean.getBookAutoBuyState()) {
                    bookContentInfo.setNeedBuy(false);
                }

                if (!TextUtils.isEmpty(bookInfoBean.getBookAuthorName())) {
                    bookContentInfo.setAuthor(bookInfoBean.getBookAuthorName());
                }
                // A non-empty name from the record replaces the shelf name; type 9 keeps the shelf
                // name.
                if (!TextUtils.isEmpty(bookInfoBean.getBookName())) {
                    bookContentInfo.setBookname(bookInfoBean.getBookName());
                }
                bookContentInfo.setCommentCount(bookInfoBean.getCommentCount());
            } else {
                bookContentInfo.setNeedBuy(true);
            }

            Y4BookInfoHelper.fillContentInfo(bookInfo, bookContentInfo);
            LogUtils.d(TAG, "[咪咕书籍入口] type=" + bookContentInfo.getType()
                    + ",miguId=" + info.getExternalId()
                    + ",bid=" + bookContentInfo.getBookId()
                    + "name=" + bookContentInfo.getBookname()
                    + ",autor=" + bookContentInfo.getAuthor()
                    + ",cid=" + bookContentInfo.getCurChapterCid()
                    + ",chapterName=" + bookContentInfo.getCurChapterName()
                    + ",uid=" + bookContentInfo.getUid());
        } else {
            // Unknown types are only logged; the returned book info still gets the class and
            // format subtype below.
            LogUtils.e(TAG, "error type:" + info.getBookType());
        }
        // Each listed class maps to one subtype. Unlisted classes, including null, leave the
        // subtype unset and count event "114".
        if ("666".equals(info.getBookClass())) {
            bookInfo.setBookSubType(2);
            StatisticsAgent.recordEvent("ReadActivity", "ba_in_cm");
            // Only network types 1, 2 and 3 record an extra event; any other value records nothing
            // more.
            switch (NetworkUtils.getNetType(context)) {
                case 1:
                    StatisticsAgent.recordEvent("ReadActivity", "ba_wifi_in_cm");
                    break;
                case 2:
                    StatisticsAgent.recordEvent("ReadActivity", "ba_2g_in_cm");
                    break;
                case 3:
                    StatisticsAgent.recordEvent("ReadActivity", "ba_4g_in_cm");
                    break;
                default:
                    break;
            }
        } else if (TextUtils.equals(info.getBookClass(), "667")) {
            bookInfo.setBookSubType(1);
            StatisticsAgent.recordEvent("ReadActivity", "ba_in_novel");
        } else if (TextUtils.equals(info.getBookClass(), "777")) {
            // Class "777" sets subtype 4 without recording any event.
            bookInfo.setBookSubType(4);
        } else {
            EventStatistics.onEvent(context, "114");
        }

        // A format of "2" overrides any subtype set above; for example a class "777" book with
        // format "2" ends with subtype 3, not 4.
        if (TextUtils.equals("2", info.getFormat())) {
            StatisticsAgent.recordEvent("ReadActivity", "r_ee10");
            bookInfo.setBookSubType(3);
        }


        // Never null from here on, even when no type branch matched.
        return bookInfo;
    }

    /**
     * Opens a book described by a JSON payload. It keeps a compatible shelf mark where one exists,
     * otherwise builds a new mark, then opens with or without privilege data.
     */
    public static void openMiguBookFromJson(Activity activity, String jsonData) {
        // An empty payload opens nothing; malformed JSON is caught below and also opens nothing.
        if (TextUtils.isEmpty(jsonData)) {
            return;
        }
        try {
            // Only JSONException from parsing is caught; the keys are read through
            // JsonUtils.getString.
            JSONObject json = new JSONObject(jsonData);
            String type = JsonUtils.getString(json, "type");
            String externalId = JsonUtils.getString(json, "externalId");
            String bookId = JsonUtils.getString(json, "bookId");
            String bookName = JsonUtils.getString(json, "bookName");
            String firstCid = JsonUtils.getString(json, "firstCid");
            String cid = JsonUtils.getString(json, "cId");
            String cName = JsonUtils.getString(json, "cName");
            String imageUrl = JsonUtils.getString(json, "imageUrl");
            String readMark = JsonUtils.getString(json, "readMark");
            String authorName = JsonUtils.getString(json, "authorName");
            // optString returns an empty string when "monthly_flag" is absent, so the flag is
            // never null here.
            String monthlyFlag = json.optString("monthly_flag");
            String formats = JsonUtils.getString(json, "formats");
            // The open is recorded before the source check, so it is counted even when the type is
            // not accepted and nothing opens.
            BookStatistics.recordBookOpen(AccountUtils.getUserId(), bookId);
            // Everything below runs only for a source type that MiguConfig accepts; other types
            // return quietly.
            if (MiguConfig.isAvailableForSource(type)) {
                // Only mark types 1, 9, 13 and 14 may be reused; any other type keeps its class
                // and is swapped for a new mark.
                BookMarkInfo info = BookshelfManager.getInstance().getBookMarkByBookId(bookId);
                //书架中是其他类型的书籍时，保留其分类并新建书签
                String bookClass = "502";
                if (info != null && info.getBookType() != 9 && info.getBookType() != 13
                        && info.getBookType() != 14 && info.getBookType() != 1) {
                    bookClass = info.getBookClass();
                    info = null;
                }
                //类型13的书籍保留折扣并新建书签
                String discount = null;
                // A type-13 mark is also replaced; only its discount is carried over.
                if (info != null && info.getBookType() == 13) {
                    discount = info.getDiscount();
                    info = null;
                }
                // A new mark starts at firstCid with class "502" unless an incompatible shelf mark
                // supplied its class.
                if (info == null) {
                    info = new BookMarkInfo();
                    info.setUserId(AccountUtils.getUserId());
                    info.setBookId(bookId);
                    info.setFormat(formats);
                    // Only the exact type literal compared here gives book type 14 with the
                    // external id; every other accepted source gives type 9.
                    if (TextUtils.equals("migu", type)) {
                        info.setBookType(14);
                        info.setExternalId(externalId);
                    } else {
                        info.setBookType(9);
                    }
                    info.setBookClass(bookClass);
                    info.setChapterId(firstCid);
                    info.setBookName(bookName);
                    info.setBookCoverImgUrl(imageUrl);
                    info.setDiscount(discount);
                    info.setAuthor(authorName);
                    info.setMonthlyFlag(monthlyFlag);
                } else {
                    //本地没有月票标记时取传入的标记
                    if (TextUtils.isEmpty(info.getMonthlyFlag()) && !TextUtils.isEmpty(monthlyFlag)) {
                        // A reused mark keeps its saved position and fields; only an empty monthly
                        // flag is filled from the payload.
                        info.setMonthlyFlag(monthlyFlag);
                    }
                }
                // With readMark "web" and a non-empty cid, the payload's chapter overrides both
                // firstCid and any saved chapter.
                if (("web".equals(readMark)) && !TextUtils.isEmpty(cid)) {
                    info.setChapterId(cid);
                    info.setChapterName(cName);
                }

                // && binds tighter than ||, so privilege is used when the entry is active and not
                // charged, or when its transaction status is 200; a missing entry falls to the
                // plain open.
                PrivilegeInfo privilegeInfo = VipInfoManager.getInstance().getPrivilegeInfoMap().get(info.getBookId());
                if (privilegeInfo != null && privilegeInfo.getIsActivity() && !privilegeInfo.isCharge()
                        || (privilegeInfo != null && privilegeInfo.getTransactionInfo().getTransactionStatus() == 200)) {
                    // Request code -1 is used for both branches.
                    openBook(activity, info, -1, VipInfoManager.getInstance().getPrivilegeInfoMap().get(info.getBookId()));
                } else {
                    openBookNoPrivilege(activity ,info, -1);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * 有声书入口，打开一本书
     */
    public static void openAudioFromJson(Activity activity, String jsonData) {
        // Audio entry: an empty payload returns before logging or parsing.
        if (TextUtils.isEmpty(jsonData)) {
            return;
        }
        LogUtils.d(TAG, "jsonData:" + jsonData);
        try {
            JSONObject json = new JSONObject(jsonData);
            // This reader uses JsonUtil with keys "bid" and "cid", not the JsonUtils keys of the
            // book payload.
            String bookId = JsonUtil.getString(json, "bid");

            String chapterId = JsonUtil.getString(json, "cid");
            // A shelf mark found by id is used as it is, even if its class is not "777"; only a
            // new mark is forced to class "777" and type 9.
            BookMarkInfo info = BookshelfManager.getInstance().getBookMarkByBookId(bookId);
            if (info == null) {
                info = new BookMarkInfo();
                info.setUserId(AccountUtils.getUserId());
                info.setBookId(bookId);
                info.setChapterId(chapterId);
                info.setBookClass("777");
                info.setBookType(9);
            }
            // Bypasses openBook, so the percent reset, the not-read flag and the audio-subtype
            // routing do not apply, and no privilege object is passed.
            Y4BookInfo bookInfo = buildY4BookInfo(info, null, activity);
            // The audio player is opened even if the built book info has no audio subtype, and
            // even if buildY4BookInfo returned null.
            AudioActivity.openAudioActivity(bookInfo, activity, -1);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * userId and chapterId are used only when a new class-"777" mark has to be built.
     */
    public static void openBookByType(Activity activity, String userId, String bookId, String chapterId, String bookClass) {
        // A shelf mark wins over the given class and chapter and is opened unchanged.
        final BookMarkInfo markInfo = BookshelfManager.getInstance().getBookMarkByBookId(bookId);
        if (markInfo != null) {
            //如果有本书，则打开本书
            openBookNoPrivilege(activity, markInfo, -1);
        } else {
            // Without a shelf mark, only class "777" opens directly; every other class shows the
            // book cover page instead.
            if (TextUtils.equals(bookClass, "777")) {
                //如果没有本书，需要新建一个默认的MarkInfo
                BookMarkInfo info = new BookMarkInfo();
                info.setBookType(9);
                info.setBookClass("777");
                info.setBookId(bookId);
                info.setUserId(userId);
                info.setChapterId(chapterId);
                openBookNoPrivilege(activity, info, -1);
            } else {
                // The second argument is passed as an empty string.
                BookCoverWebActivity.openBookCoverWeb(activity, bookId, "", bookClass);
            }
        }
    }

    /**
     * Rebuilds the info of an open book so that it resumes at that book's current chapter and byte
     * offset, with fresh shelf and privilege data.
     */
    public static Y4BookInfo rebuildY4BookInfo(Y4BookInfo data, String userId, Context context) {
        BookMarkInfo info = BookshelfManager.getInstance().getBookMarkByBookId(data.getBookID());
        // Without a shelf mark a new one is made from the open book's own fields.
        if (info == null) {
            info = newBookMark(data, userId);
        }
        // The chapter and offset are written onto the mark before building, so the rebuilt info
        // starts where the reader is now, not where the shelf last saved.
        info.setChapterId(data.getCurChapter().getCid());
        info.setBookReadByte(data.getCurChapter().getBookmarkByteOffset());
        // The privilege entry may be null and is used only if the mark is book type 9.
        return buildY4BookInfo(info, VipInfoManager.getInstance().getPrivilegeInfoMap().get(info.getBookId()), context);
    }

    /** The shelf mark of a book that has none yet, typed and classed as the shelf opens it again. */
    public static BookMarkInfo newBookMark(Y4BookInfo data, String userId) {
        BookMarkInfo info = new BookMarkInfo();
        info.setUserId(userId);
        info.setBookId(data.getBookID());
        // Only types 14 and 9 are produced here, and both are branches that buildY4BookInfo
        // handles.
        if (BookTypeUtils.isMiguBookType(data.getBookType())) {
            info.setBookType(14);
            info.setExternalId(data.getBookExternalId());
        } else {
            info.setBookType(9);
        }
        // Subtypes are checked in a fixed order: cm, novel, audio, then default class "502". The
        // first match decides the class.
        int bookSubType = data.getBookSubType();
        if (BookTypeUtils.isCmSubType(bookSubType)) {
            info.setBookClass("666");
        } else if (BookTypeUtils.isNovelSubType(bookSubType)) {
            info.setBookClass("667");
        } else if (BookTypeUtils.isAudioSubType(bookSubType)) {
            info.setBookClass("777");
        } else {
            info.setBookClass("502");
        }
        // Format "2" is what buildY4BookInfo turns back into subtype 3.
        if (BookTypeUtils.isFormatSubType(bookSubType)) {
            info.setFormat("2");
        }
        info.setBookName(data.getBookName());
        info.setBookCoverImgUrl(data.getImageUrl());
        info.setAuthor(data.getBookAuthor());
        // "1" is the only flag value that buildY4BookInfo reads as month-pay, so this value
        // survives the round trip.
        info.setMonthlyFlag(data.isMonthPay() ? "1" : "0");
        return info;
    }
}
