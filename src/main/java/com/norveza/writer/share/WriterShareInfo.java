/*
 * Plain bean with the book name, the share page address and the image address a share uses, each
 * read and written through its accessor.
 */
package com.norveza.writer.share;

/** What a writer's book is shared with: its name, page and image. */
public class WriterShareInfo {

    private String bookName;
    private String shareUrl;
    private String imgUrl;

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
