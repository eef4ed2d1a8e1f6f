/*
 * Holds one writer's profile and book state as a plain mutable bean: pen-name review fields, word
 * total, ranking list, upgrade data, a book collection and a chapter list. Nothing is computed or
 * checked here. Each getter returns the field exactly as its setter last stored it. Lists and the
 * SparseArray are kept by reference, so a caller that changes them after setting them also changes
 * what later readers see. Fields that are never set keep Java defaults: null for objects, 0 for
 * ints and false for booleans.
 */
package com.norveza.writer;

import android.util.SparseArray;

import com.norveza.writer.bean.WriterBookInfoBean;
import com.norveza.writer.bean.WriterChapterInfoBean;
import com.norveza.writer.upgrade.AuthorUpgradeInfo;

import java.util.List;

public class WriterInfo {

    /**
     * 用户写作信息
     */
    private WriterNameInfo writerStatus;
    /**
     * 作品集信息
     */
    private SparseArray<WriterBookInfoBean> bookMap;

    /**
     * 作者升级信息
     */
    private AuthorUpgradeInfo authorUpgradeInfo;

    /**
     * 用户总字数
     */
    private String mSize;
    /**
     * bookid
     */
    private String bookId;
    /**
     * 用户排行
     */
    private List<WriterLevelItem> rankList;
    /**
     * 排序字段
     */
    private String sortKey;

    /**
     * The four flags start false, so a newly built instance reads as not visible, not finished,
     * not updated and not locked until a setter changes them.
     */
    private boolean visible = false;

    private boolean finished = false;

    private boolean updated = false;

    private boolean locked = false;

    /**
     * Starts at 0 and changes only through setPendingCount, which does not check that the value is
     * non-negative.
     */
    private int pendingCount;

    /**
     * Stored as the same list object passed to setChapterList, with no copy; it is null until set.
     */
    private List<WriterChapterInfoBean> chapterList;

    /**
     * 用户名状态
     */
    private String mPenNameStatus;

    /**
     * 笔名
     */
    private String mPenName;

    /**
     * 未通过理由
     */
    private String mPenNameFailReason;

    /**
     * Exposed as getPosition and setPosition, without the m prefix.
     */
    private int mPosition;

    /**
     * Raw int status; this class does not define which values are valid.
     */
    private int bookStatus;

    /**
     * 书籍简介
     */
    private String description;

    /**
     * 书籍封面
     */
    private String bookCover;

    /**
     * 本周位置
     */
    private String mScore;

    /**
     * 书豆
     */
    private String mBeanIncome;

    /**
     * Set separately from chapterList, so nothing keeps it equal to that list's size.
     */
    private int chapterCount;

    /**
     * A String set independently of the typed authorUpgradeInfo field; neither is derived from the
     * other.
     */
    private String mUpgradeInfo;

    /**
     * Plain int with no range check on set.
     */
    private int level;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public int getBookStatus() {
        return bookStatus;
    }

    public void setBookStatus(int bookStatus) {
        this.bookStatus = bookStatus;
    }

    public String getBookCover() {
        return bookCover;
    }

    public void setBookCover(String bookCover) {
        this.bookCover = bookCover;
    }

    public AuthorUpgradeInfo getAuthorUpgradeInfo() {
        return authorUpgradeInfo;
    }

    public void setAuthorUpgradeInfo(AuthorUpgradeInfo authorUpgradeInfo) {
        this.authorUpgradeInfo = authorUpgradeInfo;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public String getBeanIncome() {
        return mBeanIncome;
    }

    public void setBeanIncome(String beanIncome) {
        mBeanIncome = beanIncome;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns mSize, the total word count kept as text, so callers must parse it and handle null
     * when it was never set.
     */
    public String getSize() {
        return mSize;
    }

    public void setSize(String size) {
        mSize = size;
    }

    public List<WriterLevelItem> getRankList() {
        return rankList;
    }

    public void setRankList(List<WriterLevelItem> rankList) {
        this.rankList = rankList;
    }

    public WriterNameInfo getWriterStatus() {
        return writerStatus;
    }

    public void setWriterStatus(WriterNameInfo writerStatus) {
        this.writerStatus = writerStatus;
    }

    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public List<WriterChapterInfoBean> getChapterList() {
        return chapterList;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through getChapterList.
     */
    public void setChapterList(List<WriterChapterInfoBean> chapterList) {
        this.chapterList = chapterList;
    }

    public SparseArray<WriterBookInfoBean> getBookMap() {
        return bookMap;
    }

    public void setBookMap(SparseArray<WriterBookInfoBean> bookMap) {
        this.bookMap = bookMap;
    }

    public String getPenNameStatus() {
        return mPenNameStatus;
    }

    public void setPenNameStatus(String penNameStatus) {
        mPenNameStatus = penNameStatus;
    }

    public String getPenName() {
        return mPenName;
    }

    public void setPenName(String penName) {
        mPenName = penName;
    }

    public String getPenNameFailReason() {
        return mPenNameFailReason;
    }

    public void setPenNameFailReason(String penNameFailReason) {
        mPenNameFailReason = penNameFailReason;
    }

    public int getPendingCount() {
        return pendingCount;
    }

    public void setPendingCount(int pendingCount) {
        this.pendingCount = pendingCount;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getUpgradeInfo() {
        return mUpgradeInfo;
    }

    public void setUpgradeInfo(String upgradeInfo) {
        mUpgradeInfo = upgradeInfo;
    }

    public String getScore() {
        return mScore;
    }

    public void setScore(String score) {
        mScore = score;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }
}
