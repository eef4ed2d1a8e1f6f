/*
 * Maps one row of the book_info table onto a plain object through OrmLite annotations, where each
 * annotated field is bound to the column named in its annotation. The getters and setters read and
 * write those fields directly, with no checks, conversions or derived values, so whatever a caller
 * stores is exactly what gets persisted. No method calls another, so there is no required order of
 * calls, and the only state is the object's own fields. Until a row is loaded or a setter runs,
 * every String field is null and every number or boolean holds its Java default of zero or false.
 */
package com.norveza.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A book's purchase and display state for a user, as the main database keeps it.
 */
@DatabaseTable(tableName = "book_info")
public class BookInfo {
    /**
     * With generatedId the database assigns this key, and OrmLite writes the new value back into
     * the field after a create. No getter or setter in this class reaches it, so it stays 0 on an
     * object built by hand. Changing any columnName in this class points its field at a different
     * column, while existing tables keep their old column names.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private int id;
    @DatabaseField(columnName = "book_cover_img_url")
    private String bookCoverImgUrl;
    /**
     * Held as a String, while coverHideState and readHideState are ints, so these three hide
     * states cannot be compared or copied into one another without a conversion.
     */
    @DatabaseField(columnName = "book_hide_state")
    private String bookHideState;
    @DatabaseField(columnName = "book_id")
    private String bookId;
    @DatabaseField(columnName = "book_name")
    private String bookName;
    /**
     * Pay mode and pay state are plain ints whose codes are not checked here; any int, including a
     * negative one, is stored as given.
     */
    @DatabaseField(columnName = "book_pay_mode")
    private int bookPayMode;
    @DatabaseField(columnName = "book_pay_state")
    private int bookPayState;
    /**
     * A float, so a decimal price such as 0.1 is held only as the nearest float value and can show
     * extra digits once it is used in arithmetic or printed at full precision.
     */
    @DatabaseField(columnName = "book_price")
    private float bookPrice;
    @DatabaseField(columnName = "buy_checkbox_select_state")
    private int buyCheckboxSelectState;
    @DatabaseField(columnName = "cover_hide_state")
    private int coverHideState;
    /**
     * Stored as a long number, unlike catalogUpdateTime, which is kept as a String.
     */
    @DatabaseField(columnName = "last_buy_time")
    private long lastBuyTime;
    @DatabaseField(columnName = "update_catalog")
    private int updateCatalog;
    @DatabaseField(columnName = "book_history_state")
    private int bookHistoryState;
    @DatabaseField(columnName = "book_type")
    private String bookType;
    /**
     * bookUpdateTime is a long while catalogUpdateTime is a String, so the two times cannot be
     * compared until the String is parsed, and that parse can fail on non-numeric text.
     */
    @DatabaseField(columnName = "book_update_time")
    private long bookUpdateTime;
    @DatabaseField(columnName = "source_id")
    private String sourceId;
    /**
     * sourceType is an int while sourceId is a String, so a source is described by two values of
     * different types.
     */
    @DatabaseField(columnName = "source_type")
    private int sourceType;
    @DatabaseField(columnName = "user_id")
    private String userId;
    @DatabaseField(columnName = "book_author_name")
    private String bookAuthorName;
    @DatabaseField(columnName = "book_auto_buy_state")
    private int bookAutoBuyState;
    @DatabaseField(columnName = "book_intro")
    private String bookIntro;
    @DatabaseField(columnName = "book_max_oid")
    private int bookMaxOid;
    @DatabaseField(columnName = "book_status")
    private String bookStatus;
    /**
     * The word count is a String rather than a number, so sorting or summing it needs a parse that
     * can fail on text that is not all digits.
     */
    @DatabaseField(columnName = "book_word_count")
    private String bookWordCount;
    @DatabaseField(columnName = "catalog_update_time")
    private String catalogUpdateTime;
    @DatabaseField(columnName = "read_hide_state")
    private int readHideState;
    @DatabaseField(columnName = "title_page_intro")
    private String titlePageIntro;
    @DatabaseField(columnName = "recommend_ticket_state")
    private String recommendTicketState;
    @DatabaseField(columnName = "month_ticket_state")
    private String monthTicketState;
    @DatabaseField(columnName = "monthly_payment_flag")
    private String monthlyPaymentFlag;
    /**
     * Keep this spelling: the columnName must match the existing table column, and the getter and
     * setter names follow the field name.
     */
    @DatabaseField(columnName = "un_secrit_key")
    private String unSecritKey;
    /**
     * An int rather than a boolean, so more than two codes can be stored; nothing here limits it
     * to 0 or 1.
     */
    @DatabaseField(columnName = "delete_flag")
    private int deleteFlag;
    @DatabaseField(columnName = "book_down_count")
    private int bookDownCount;
    @DatabaseField(columnName = "book_class")
    private String bookClass;
    @DatabaseField(columnName = "external_id")
    private String externalId;
    @DatabaseField(columnName = "format")
    private String format;
    @DatabaseField(columnName = "dis_type")
    private String disType;
    /**
     * An int column, so values above Integer.MAX_VALUE, which is 2,147,483,647, cannot be held in
     * it.
     */
    @DatabaseField(columnName = "fsize")
    private int fsize;
    /**
     * The only boolean column in this table; its getter uses the JavaBean "is" prefix, while every
     * other getter here starts with "get".
     */
    @DatabaseField(columnName = "update_shenma_catalog")
    private boolean updateShenMaCatalog;

    public String getBookCoverImgUrl() {
        return bookCoverImgUrl;
    }

    public void setBookCoverImgUrl(String bookCoverImgUrl) {
        this.bookCoverImgUrl = bookCoverImgUrl;
    }

    /**
     * Returns the stored text unchanged, which is null both when the column held null and when
     * nothing was ever set.
     */
    public String getBookHideState() {
        return bookHideState;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public int getBookPayMode() {
        return bookPayMode;
    }

    public void setBookPayMode(int bookPayMode) {
        this.bookPayMode = bookPayMode;
    }

    public int getBookPayState() {
        return bookPayState;
    }

    public void setBookPayState(int bookPayState) {
        this.bookPayState = bookPayState;
    }

    public float getBookPrice() {
        return bookPrice;
    }

    public void setBookPrice(float bookPrice) {
        this.bookPrice = bookPrice;
    }

    public int getBuyCheckboxSelectState() {
        return buyCheckboxSelectState;
    }

    public void setBuyCheckboxSelectState(int buyCheckboxSelectState) {
        this.buyCheckboxSelectState = buyCheckboxSelectState;
    }

    public int getCoverHideState() {
        return coverHideState;
    }

    public long getLastBuyTime() {
        return lastBuyTime;
    }

    public int getUpdateCatalog() {
        return updateCatalog;
    }

    public void setUpdateCatalog(int updateCatalog) {
        this.updateCatalog = updateCatalog;
    }

    public void setBookHistoryState(int bookHistoryState) {
        this.bookHistoryState = bookHistoryState;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    public void setBookUpdateTime(long bookUpdateTime) {
        this.bookUpdateTime = bookUpdateTime;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBookAuthorName() {
        return bookAuthorName;
    }

    public void setBookAuthorName(String bookAuthorName) {
        this.bookAuthorName = bookAuthorName;
    }

    public int getBookAutoBuyState() {
        return bookAutoBuyState;
    }

    public void setBookAutoBuyState(int bookAutoBuyState) {
        this.bookAutoBuyState = bookAutoBuyState;
    }

    public String getBookIntro() {
        return bookIntro;
    }

    public void setBookIntro(String bookIntro) {
        this.bookIntro = bookIntro;
    }

    public int getBookMaxOid() {
        return bookMaxOid;
    }

    public void setBookMaxOid(int bookMaxOid) {
        this.bookMaxOid = bookMaxOid;
    }

    public String getBookStatus() {
        return bookStatus;
    }

    public void setBookStatus(String bookStatus) {
        this.bookStatus = bookStatus;
    }

    public String getBookWordCount() {
        return bookWordCount;
    }

    public void setBookWordCount(String bookWordCount) {
        this.bookWordCount = bookWordCount;
    }

    public String getCatalogUpdateTime() {
        return catalogUpdateTime;
    }

    public void setCatalogUpdateTime(String catalogUpdateTime) {
        this.catalogUpdateTime = catalogUpdateTime;
    }

    public int getReadHideState() {
        return readHideState;
    }

    public void setReadHideState(int readHideState) {
        this.readHideState = readHideState;
    }

    public String getTitlePageIntro() {
        return titlePageIntro;
    }

    public void setTitlePageIntro(String titlePageIntro) {
        this.titlePageIntro = titlePageIntro;
    }

    public String getRecommendTicketState() {
        return recommendTicketState;
    }

    public void setRecommendTicketState(String recommendTicketState) {
        this.recommendTicketState = recommendTicketState;
    }

    public String getMonthTicketState() {
        return monthTicketState;
    }

    public void setMonthTicketState(String monthTicketState) {
        this.monthTicketState = monthTicketState;
    }

    public String getMonthlyPaymentFlag() {
        return monthlyPaymentFlag;
    }

    public void setMonthlyPaymentFlag(String monthlyPaymentFlag) {
        this.monthlyPaymentFlag = monthlyPaymentFlag;
    }

    public String getUnSecritKey() {
        return unSecritKey;
    }

    public void setUnSecritKey(String unSecritKey) {
        this.unSecritKey = unSecritKey;
    }

    public int getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(int deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public int getBookDownCount() {
        return bookDownCount;
    }

    public void setBookDownCount(int bookDownCount) {
        this.bookDownCount = bookDownCount;
    }

    public String getBookClass() {
        return bookClass;
    }

    public void setBookClass(String bookClass) {
        this.bookClass = bookClass;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getDisType() {
        return disType;
    }

    public void setDisType(String disType) {
        this.disType = disType;
    }

    public int getFsize() {
        return fsize;
    }

    public void setFsize(int fsize) {
        this.fsize = fsize;
    }

    public boolean isUpdateShenMaCatalog() {
        return updateShenMaCatalog;
    }

    public void setUpdateShenMaCatalog(boolean updateShenMaCatalog) {
        this.updateShenMaCatalog = updateShenMaCatalog;
    }

    /**
     * The getters for bookType, sourceId, sourceType, userId, bookUpdateTime and bookHistoryState
     * are grouped here, apart from their setters higher up; each one simply returns its field.
     */
    public String getBookType() {
        return bookType;
    }

    public String getSourceId() {
        return sourceId;
    }

    public int getSourceType() {
        return sourceType;
    }

    public String getUserId() {
        return userId;
    }

    public long getBookUpdateTime() {
        return bookUpdateTime;
    }

    public int getBookHistoryState() {
        return bookHistoryState;
    }

    /**
     * The setters for bookHideState, coverHideState and lastBuyTime are grouped here, apart from
     * their getters near the top; like every other setter in this class they assign without
     * validation.
     */
    public void setBookHideState(String bookHideState) {
        this.bookHideState = bookHideState;
    }

    public void setCoverHideState(int coverHideState) {
        this.coverHideState = coverHideState;
    }

    public void setLastBuyTime(long lastBuyTime) {
        this.lastBuyTime = lastBuyTime;
    }
}
