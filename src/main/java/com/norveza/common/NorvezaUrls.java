/*
 * Two kinds of address live here. The back-end getters return fixed relative paths, a few with
 * their query already built. The page getters return absolute URLs built by AccountStore on the
 * "web" server, with query values URL-encoded through the private page helpers.
 */
package com.norveza.common;

import com.norveza.base.model.store.AccountStore;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The back end's paths, which the callers resolve with {@link AccountStore} on the server that
 * they name, and the URLs of the web pages, which stand on the "web" server.
 */
public class NorvezaUrls {

    /**
     * Every page getter goes through here, so AccountStore supplies the host for all web pages.
     */
    private static String page(String path) {
        return AccountStore.getInstance().buildUrl("web", path);
    }

    /**
     * Takes name and value pairs; names are appended as given and only the values are encoded.
     */
    private static String page(String path, String... nameValues) {
        StringBuilder sb = new StringBuilder(page(path));
        // Pairs are read two at a time. For example, page("/book", "name", "A B", "author", null)
        // gives "...?name=A+B&author=", since null encodes to nothing. A trailing name without a
        // value is skipped, because i + 1 must stay below the length.
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            sb.append(i == 0 ? '?' : '&').append(nameValues[i]).append('=').append(encode(nameValues[i + 1]));
        }
        return sb.toString();
    }

    /**
     * Uses URLEncoder form encoding in UTF-8: spaces become "+", reserved characters become
     * percent escapes, and null becomes an empty value.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Returns just the prefix shared by the andapi endpoints, not a full address.
     */
    public static String getApiBaseUrl() {
        return "/andapi";
    }

    /**
     * Returns a relative back-end path; no host is part of it.
     */
    public static String getBaseUrl() {
        return "/api/writer/level";
    }

    /**
     * This is one of the andapi paths, unlike most getters in this group, which sit under /api.
     */
    public static String getBatchReceiveUrl() {
        return "/andapi/douticket/receive";
    }

    public static String getBindThirdPartyUrl() {
        return "/api/account/third/bind";
    }

    public static String getBookCommentUrl() {
        return "/api/comment/book/add";
    }

    /** A page of a recommended column's books. */
    public static String getMoreRecommendUrl() {
        return "/andapi/book/recommend/column";
    }

    public static String getBookInfoUrl() {
        return "/api/book/info";
    }

    public static String getBookReplyUrl() {
        return "/api/comment/book/reply";
    }

    public static String getChangePasswordUrl() {
        return "/api/account/password/change";
    }

    public static String getCheckMobileCodeUrl() {
        return "/api/account/sms/check";
    }

    public static String getCollectionAddUrl() {
        return "/api/collection/add";
    }

    public static String getCollectionListUrl() {
        return "/api/collection/list";
    }

    public static String getCollectionRemoveUrl() {
        return "/api/collection/remove";
    }

    public static String getContributeBookListUrl() {
        return "/api/contribute/books";
    }

    public static String getContributeHistoryUrl() {
        return "/api/contribute/history";
    }

    public static String getContributeSubmitUrl() {
        return "/api/contribute/submit";
    }

    public static String getDouTicketListUrl() {
        return "/andapi/douticket/list";
    }

    public static String getFetchAccountInfoUrl() {
        return "/api/account/info/fetch";
    }

    /**
     * Also a relative path under /api/writer; no host is included.
     */
    public static String getHost() {
        return "/api/writer/name";
    }

    public static String getHotWordUrl() {
        return "/api/search/hotword";
    }

    public static String getMiguBookDetailUrl() {
        return "/api/migu/book/detail";
    }

    public static String getMiguCatalogUrl() {
        return "/api/migu/catalog";
    }

    public static String getMobileLoginUrl() {
        return "/api/account/login/mobile";
    }

    public static String getMobileRegisterUrl() {
        return "/api/account/register/mobile";
    }

    public static String getMonthlyAutoRenewUrl() {
        return "/andapi/month/autorenew";
    }

    public static String getPasswordLoginUrl() {
        return "/api/account/login";
    }

    public static String getRechargeReportUrl() {
        return "/api/report/recharge";
    }

    public static String getReplyRewardUrl() {
        return "/api/reward/reply";
    }

    public static String getResetPasswordUrl() {
        return "/api/account/password/reset";
    }

    public static String getRewardCommentUrl() {
        return "/api/reward/comment";
    }

    public static String getRewardOrderUrl() {
        return "/api/reward/order";
    }

    public static String getRewardSubmitUrl() {
        return "/api/reward/submit";
    }

    public static String getSecretUrl() {
        return "/api/account/secret";
    }

    public static String getSendEmailCodeUrl() {
        return "/api/account/email/code";
    }

    public static String getSendSmsCodeUrl() {
        return "/api/account/sms/send";
    }

    public static String getSendSmsCodeWithCaptchaUrl() {
        return "/api/account/sms/captcha";
    }

    public static String getServerUrl() {
        return "/api/writer/upgrade";
    }

    public static String getSetPasswordUrl() {
        return "/api/account/password/set";
    }

    public static String getSpendReportUrl() {
        return "/api/report/spend";
    }

    public static String getThirdPartyLoginUrl() {
        return "/api/account/third/login";
    }

    public static String getTopicCommentUrl() {
        return "/api/comment/topic/add";
    }

    public static String getUpdateProfileUrl() {
        return "/api/account/profile/update";
    }

    public static String getUpdateThirdPartyInfoUrl() {
        return "/api/account/third/update";
    }

    public static String getUserInfoUrl() {
        return "/andapi/user/info";
    }

    public static String getVerifyPhoneCodeUrl() {
        return "/api/account/phone/verify";
    }

    public static String getWriterApplyPath() {
        return "/api/writer/apply";
    }

    public static String getWriterAgreementPath() {
        return "/api/writer/agreement";
    }

    public static String getBookCatalogUrl() {
        return "/api/book/catalog";
    }

    public static String getWriterCatalogUrl() {
        return "/api/writer/catalog";
    }

    public static String getWriterContentUrl() {
        return "/api/writer/content";
    }

    public static String getWriterHistoryUrl() {
        return "/api/writer/history";
    }

    public static String getWriterMainBookListUrl() {
        return "/api/writer/books";
    }

    public static String getWriterModifyBookUrl() {
        return "/api/writer/book/modify";
    }

    public static String getWriterModifyChapterUrl() {
        return "/api/writer/chapter/modify";
    }

    public static String getWriterOfflineSyncUrl() {
        return "/api/writer/sync";
    }

    public static String getWriterRecycleUrl() {
        return "/api/writer/recycle";
    }

    public static String getWriterRewardUrl() {
        return "/api/reward/writer";
    }

    public static String getWriterShareUrl() {
        return "/api/writer/share";
    }

    public static String getWriterUploadBookUrl() {
        return "/api/writer/book/upload";
    }

    /**
     * From here on the getters return absolute web-page URLs built by page(), except getOgnvUrl.
     */
    public static String getBeanIncomeUrl() {
        return page("/writer/income/bean");
    }

    public static String getDouTicketRuleUrl() {
        return page("/douticket/rule");
    }

    public static String getLiveShareUrl() {
        return page("/share/live");
    }

    public static String getMonthlyAreaUrl() {
        return page("/monthly/area");
    }

    public static String getMonthlyTicketUrl() {
        return page("/ticket/monthly");
    }

    /**
     * Returns an API path, not a page URL, so it is resolved like the relative getters above.
     */
    public static String getOgnvUrl() {
        return "/api/writer/msg/close";
    }

    public static String getPcUrl() {
        return page("/writer/pc");
    }

    public static String getRdoUrl() {
        return page("/recharge/rdo");
    }

    public static String getRecommendTicketUrl() {
        return page("/ticket/recommend");
    }

    public static String getRewardListUrl() {
        return page("/reward/list");
    }

    public static String getSDouIncomeUrl() {
        return page("/writer/income/sdou");
    }

    public static String getSimilarAudioUrl() {
        return page("/audio/similar");
    }

    public static String getSkinStoreUrl() {
        return page("/skin/store");
    }

    /**
     * The version is appended as a plain number, which needs no encoding; 12 gives
     * "...?version=12".
     */
    public static String getFontListUrl(long maxVersion) {
        return "/andapi/font/list?version=" + maxVersion;
    }

    /**
     * The flag is sent as 1 or 0, so true gives "...?full=1".
     */
    public static String getQueryAccountInfoUrl(boolean full) {
        return "/api/account/info/query?full=" + (full ? 1 : 0);
    }

    public static String getQueryAccountStatusUrl(boolean full) {
        return "/api/account/status/query?full=" + (full ? 1 : 0);
    }

    /**
     * The keyword is encoded, so "a b" gives "q=a+b" and null gives "q=".
     */
    public static String buildSuggestParam(String keyword) {
        return "/api/search/suggest?q=" + encode(keyword);
    }

    /**
     * The three text values are encoded and the page index is appended as a plain number. All four
     * parameters are always present, and a null text value becomes empty.
     */
    public static String getRechargeInfoUrl(String action, String userId, int pageIndex, String type) {
        return "/api/recharge/info?action=" + encode(action) + "&user_id=" + encode(userId)
                + "&page=" + pageIndex + "&type=" + encode(type);
    }

    /** A named page of the web server, e.g. "welfare". */
    public static String getUrl(String name) {
        // The name becomes a path segment without encoding, so it must already be URL-safe.
        return page("/" + name);
    }

    /**
     * The value is sent as the encoded "level" parameter, so ("vip", "2") gives ".../vip?level=2".
     */
    public static String buildUrl(String name, String value) {
        return page("/" + name, "level", value);
    }

    /**
     * Gives the same result as buildUrl.
     */
    public static String getPageUrl(String name, String value) {
        return buildUrl(name, value);
    }

    public static String buildSearchUrl(String keyword) {
        return page("/search", "q", keyword);
    }

    /**
     * Both ids are encoded; a null chapter id still adds "cid=" with an empty value.
     */
    public static String buildWriterBookUrl(String bookId, String chapterId) {
        return page("/writer/book", "bookId", bookId, "cid", chapterId);
    }

    public static String getBookDetailUrl(String bookId) {
        return page("/book/detail", "bookId", bookId);
    }

    public static String getBookReadUrl(String bookId) {
        return page("/book/read", "bookId", bookId);
    }

    public static String getBookShareUrl(String bookId) {
        return page("/share/book", "bookId", bookId);
    }

    public static String getBooklistUrl(String bookListId) {
        return page("/booklist", "id", bookListId);
    }

    /**
     * The pairs go into the query in argument order: name first, then author.
     */
    public static String getBookUrl(String bookName, String author) {
        return page("/book", "name", bookName, "author", author);
    }

    public static String getClosedBookUrl(String bookName) {
        return page("/book/closed", "name", bookName);
    }

    public static String getShareUrlByName(String bookName, String author) {
        return page("/share/book", "name", bookName, "author", author);
    }

    /**
     * Here author comes before name, the reverse of getBookUrl.
     */
    public static String getSimilarBookUrl(String author, String bookName) {
        return page("/book/similar", "author", author, "name", bookName);
    }

    /**
     * The values are concatenated without encoding, so a null value appears as the text "null" and
     * reserved characters pass through unchanged.
     */
    public static String getBookRecommendUrl(int bookType, String bookId, String bookName, String author) {
        // The callers encode the values already.
        return page("/book/recommend") + "?type=" + bookType + "&bookId=" + bookId + "&name=" + bookName
                + "&author=" + author;
    }

    public static String getCommentUrl(String bookId, int bookType) {
        // The book type is turned into text before encoding, so 2 gives "type=2".
        return page("/comment", "bookId", bookId, "type", String.valueOf(bookType));
    }

    /**
     * Three pairs; null ids give empty values rather than being left out.
     */
    public static String getMyCommentUrl(String userId, String smUserId, String smName) {
        return page("/comment/mine", "uid", userId, "sm_uid", smUserId, "sm_name", smName);
    }

    public static String getFansRankUrl(String bookId) {
        return page("/reward/fans", "bookId", bookId);
    }

    public static String getSkinDetailUrl(String skinId) {
        return page("/skin/detail", "id", skinId);
    }

    public static String getVoteRankTabUrl(String rankType, Object tabId, String interest) {
        // String.valueOf turns a null tabId into the text "null", which is then encoded like any
        // other value.
        return page("/ticket/rank", "rankType", rankType, "tab", String.valueOf(tabId), "interest", interest);
    }

    public static String getRdoDetailsUrl(Object amount, Object priceId, Object feeCode, Object phone) {
        // Each object goes through String.valueOf before encoding, so a null argument appears as
        // "null" rather than the empty value that encode() gives a null String.
        return page("/recharge/rdo/detail", "amount", String.valueOf(amount), "priceId", String.valueOf(priceId),
                "feecode", String.valueOf(feeCode), "phone", String.valueOf(phone));
    }
}
