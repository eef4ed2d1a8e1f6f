/*
 * Serializable data holder for one recommended book. Plain getters and setters carry its
 * descriptive fields. The two status getters, isAddShelfState and isCollection, ignore their
 * stored flags and recompute them on each call from the bookshelf and collection stores, writing
 * the answer back into the field before returning it.
 */
package com.norveza.live.beans;

import com.norveza.account.manager.AccountManager;
import com.norveza.activity.bookshelf.manager.BookshelfManager;
import com.norveza.database.dao.impl.CollectionInfoDao;

import java.io.Serializable;

public class RecommendBookBean implements Serializable {
    private String bookId;
    private String bookName;
    private String author;
    private String imageUrl;
    private String recomText;
    private String desc;
    private String bookState;
    private String type;
    private String firstChapterId;
    private String topClass;
    private boolean isShortCategory;

    /**
     * Only a cache of the last isAddShelfState() result; a value stored by setAddShelfState is
     * overwritten the next time the getter runs.
     */
    private boolean isAddShelfState = false;
    public boolean isAddShelfState() {
        // Looks the book up by bookId on every call, so the result follows the current shelf
        // rather than any value set earlier; bookId is passed to findBook as it stands, null
        // included.
        if (BookshelfManager.getInstance().findBook(bookId) != null) {
            isAddShelfState = true;
        } else {
            isAddShelfState = false;
        }
        return isAddShelfState;
    }
    public void setAddShelfState(boolean addShelfState) {
        isAddShelfState = addShelfState;
    }

    /**
     * Same caching pattern as the shelf flag: setCollection stores a value that the next
     * isCollection() call replaces.
     */
    private boolean mIsCollection;
    public boolean isCollection() {
        // Queries the collection store with the current account's user id, this bookId and the
        // fixed argument 4; any non-null record counts as collected, and null counts as not
        // collected.
        Object collectionInfo = CollectionInfoDao.getInstance().getCollectionInfo(AccountManager.getUserId(), bookId, 4);
        if (collectionInfo != null) {
            mIsCollection = true;
        } else {
            mIsCollection = false;
        }
        return mIsCollection;
    }

    public void setCollection(boolean collection) {
        mIsCollection = collection;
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

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getRecomText() {
        return recomText;
    }

    public void setRecomText(String recomText) {
        this.recomText = recomText;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getBookState() {
        return bookState;
    }

    public void setBookState(String bookState) {
        this.bookState = bookState;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFirstChapterId() {
        return firstChapterId;
    }

    public void setFirstChapterId(String firstChapterId) {
        this.firstChapterId = firstChapterId;
    }

    public String getTopClass() {
        return topClass;
    }

    public void setTopClass(String topClass) {
        this.topClass = topClass;
    }

    public boolean isShortCategory() {
        return isShortCategory;
    }

    public void setShortCategory(boolean shortCategory) {
        isShortCategory = shortCategory;
    }
}
