/*
 * Declares the calls a web page can make on the app through the JavaScript bridge. Each takes one
 * string from the page, mostly a JSON argument or the name of a page callback, and answers with a
 * string, an int status or nothing.
 */
package com.norveza.browser.jsapi;

/**
 * Bridge calls that a page makes on the app: books and bookmarks, downloads, user data and
 * the app's screens.
 */
public interface JsApi {
    String getShenMaBookMark(String url);

    String getNorvezaBookMark(String callback);

    String isNeedNotifyNoWifi(String moduleId);

    String isAppInstalled(String aPackage);

    /**
     * The one call that returns nothing, so the page gets no answer to read.
     */
    void downloadThirdPartApk(String downloadUrl);

    String getShenMaCacheState(String callBack);

    int openUrlByAppWebkit(String json);

    int openDefineByAppWebkit(String json);

    int openAppWebPage(String json);

    int readPayBook(String callBack);

    int openAppBookCover(String json);

    int openAppBookCatalog(String json);

    int openAppFreeBookCatalog(String json);

    int openAppAuthor(String json);

    int openAppLoginActivity(String json);

    String getAppUserInfo(String json);

    int openAppBindMobile(String json);

    int openAppMyFavouriteActivity(String json);

    int addAppBookMark(String json);

    String getDownloadBookInfo(String json);

    String getUserMobile(String json);

    String getWaEntr(String callBack);

    int setWaEntr(String jsonStr);

    int openAppSendShareData(String json);

    int openCommentPage(String json);

    String openAppActivity(String json);

    int updateBookSourceRid(String json);
}
