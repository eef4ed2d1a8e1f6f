/*
 * Stand-in for the book server's catalog and download endpoints (of the bookshelf and
 * the classic reader), added to BackendServer: catalogs and book files are computed from
 * stubs/backend/data/books.json (each book's name and chapter count, and for a book taken from another
 * site its "sourceSite", where each chapter's source page is) and paid_books.json (books whose
 * chapters after "freeChapters" are paid: payMode 2 (by chapter), or 1 where the book names "payMode" 1
 * (sold whole, at its full price), priced from spend.json, payState 1 once the
 * user has bought them from the spend stand-in). A book's file (or a chapter range of it) is
 * refused while it holds a paid chapter that the user named in the request has not bought; a download
 * of format "1" with no range, and the book's download info, is the whole book for a user who may have
 * it, else (a trial) the file of the book's free chapters.
 */
package backend;

import static backend.BackendServer.answer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class BookshelfEndpoints {

    /** Adds the endpoints to the server. */
    public static void register(final BackendServer server) {
        // CatalogRequest: the book's catalog, one chapter per chapterNum.
        server.addEndpoint("/andapi/andapi/book/catalog", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                JsonObject book = findBook(server, params.get("bookId"));
                if (book == null) {
                    return answer(404, "书籍不存在", null);
                }
                JsonObject data = new JsonObject();
                data.add("bookId", book.get("bookId"));
                data.add("bookName", book.get("bookName"));
                JsonObject author = server.findById("book_authors.json", "bookId", book.get("bookId").getAsString());
                if (author != null) { // the author, as the cover names it
                    data.add("authorName", author.get("author"));
                }
                data.addProperty("bookMaxOid", book.get("chapterNum").getAsInt());
                data.addProperty("lastChapterUpdateTime", book.get("anyUpTime").getAsLong());
                JsonArray list = new JsonArray();
                for (int i = 1; i <= book.get("chapterNum").getAsInt(); i++) {
                    JsonObject chapter = new JsonObject();
                    chapter.addProperty("chapterId", chapterId(book, i));
                    chapter.addProperty("chapterName", chapterName(i));
                    chapter.addProperty("oId", i);
                    chapter.addProperty("chapterState", 1);
                    chapter.addProperty("chapterContentUrl", ReaderY4Endpoints.chapterUrl(server, book, i));
                    if (book.has("sourceSite")) { // a book taken from another site: the chapter's page there
                        chapter.addProperty("chapterSourceUrl", book.get("sourceSite").getAsString() + "/" + i);
                    }
                    if (book.has("authorWords") && book.getAsJsonObject("authorWords").has(String.valueOf(i))) {
                        chapter.addProperty("authorWordsUrl", server.getUrl() + "/andapi/book/authorwords?bookId="
                                + book.get("bookId").getAsString() + "&oId=" + i);
                    }
                    if (isPaid(book, i)) {
                        // A book sold whole ("payMode" 1) names the whole book's price at each paid chapter.
                        boolean whole = book.has("payMode") && book.get("payMode").getAsInt() == 1;
                        String price = whole ? price(server, book, "fullPrice") : chapterPrice(server, book);
                        chapter.addProperty("payMode", whole ? 1 : 2);
                        // The text's address names the user the catalog was given to, for the purchase check.
                        chapter.addProperty("chapterContentUrl", ReaderY4Endpoints.chapterUrl(server, book, i)
                                + "&userId=" + params.get("userId"));
                        chapter.addProperty("chapterPrice", price);
                        chapter.addProperty("originalPrice", price);
                        chapter.addProperty("payState", SpendEndpoints.hasBoughtChapter(server, params.get("userId"),
                                params.get("bookId"), chapterId(book, i)) ? 1 : 0);
                    }
                    list.add(chapter);
                }
                data.add("catalogList", list);
                data.add("titlePageIntro", book.get("titlePageIntro"));
                data.add("disType", book.get("disType"));
                return answer(200, "ok", data);
            }
        });
        // AuthorWordsRequest: a chapter's author words, {"authorWords": text}.
        server.addEndpoint("/andapi/book/authorwords", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                JsonObject book = findBook(server, params.get("bookId"));
                JsonObject words = book == null || !book.has("authorWords") ? new JsonObject() : book.getAsJsonObject("authorWords");
                JsonObject data = new JsonObject();
                data.add("authorWords", words.get(params.get("oId")));
                return data.toString();
            }
        });
        // BatchDownloadApi: where the file of the book (or of its chapters startCid to endCid, or
        // of its free chapters for a trial, format "1" of a book not bought) is, its size and checksum; refused (403)
        // while it holds a paid chapter user_id hasn't bought.
        server.addEndpoint("/andapi/andapi/book/downurl", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                JsonObject book = findBook(server, params.get("bookId"));
                if (book == null) {
                    return answer(404, "书籍不存在", null);
                }
                String userId = params.get("user_id");
                int[] range = range(book, params.get("startCid"), params.get("endCid"));
                if ("1".equals(params.get("format")) && params.get("startCid") == null && book.has("freeChapters")
                        && !mayHave(server, book, range, userId)) {
                    range[1] = Math.min(range[1], book.get("freeChapters").getAsInt());
                }
                if (!mayHave(server, book, range, userId)) {
                    return answer(403, "请先购买", null);
                }
                byte[] file = bookText(book, range[0], range[1]).getBytes(StandardCharsets.UTF_8);
                String url = fileUrl(server, book);
                if (range[0] != 1 || range[1] != book.get("chapterNum").getAsInt()) {
                    url += "&startCid=" + chapterId(book, range[0]) + "&endCid=" + chapterId(book, range[1]);
                }
                JsonObject data = new JsonObject();
                data.addProperty("url", userId == null ? url : url + "&userId=" + userId);
                data.addProperty("fileSize", file.length);
                data.addProperty("rCid", "");
                data.addProperty("sha1", sha1(file));
                return answer(200, "ok", data);
            }
        });
        // BookInfoRequest: where the book's file is (for a user who hasn't bought it, the file of its
        // free chapters, the trial; refused as above).
        server.addEndpoint("/andapi/andapi/book/downinfo", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                JsonObject book = findBook(server, params.get("bookId"));
                if (book == null) {
                    return answer(404, "书籍不存在", null);
                }
                int[] range = range(book, null, null);
                if (book.has("freeChapters") && !mayHave(server, book, range, params.get("user_id"))) {
                    range[1] = Math.min(range[1], book.get("freeChapters").getAsInt());
                }
                if (!mayHave(server, book, range, params.get("user_id"))) {
                    return answer(403, "请先购买", null);
                }
                String url = fileUrl(server, book);
                if (range[1] != book.get("chapterNum").getAsInt()) {
                    url += "&startCid=" + chapterId(book, 1) + "&endCid=" + chapterId(book, range[1]);
                }
                JsonObject data = new JsonObject();
                data.addProperty("downloadUrl", url);
                return answer(200, "ok", data);
            }
        });
        // The file of the book (or of the chapters startCid to endCid): the chapters as plain text.
        server.addEndpoint("/andapi/book/file", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                JsonObject book = findBook(server, params.get("bookId"));
                int[] range = book == null ? null : range(book, params.get("startCid"), params.get("endCid"));
                if (book == null || !mayHave(server, book, range, params.get("userId"))) {
                    throw new IllegalArgumentException("no such book, or not bought");
                }
                return bookText(book, range[0], range[1]);
            }
        });
    }

    /** The first and last chapter of a range (the whole book where the request names none). */
    private static int[] range(JsonObject book, String startCid, String endCid) {
        int last = book.get("chapterNum").getAsInt();
        return new int[] {startCid == null ? 1 : index(startCid), endCid == null ? last : Math.min(last, index(endCid))};
    }

    private static int index(String chapterId) {
        return Integer.parseInt(chapterId.substring(chapterId.lastIndexOf('_') + 1));
    }

    /**
     * Whether the user may have the chapters: each paid one (as the catalog and the chapter texts
     * count them) bought, or the whole book.
     */
    private static boolean mayHave(BackendServer server, JsonObject book, int[] range, String userId) {
        for (int i = range[0]; i <= range[1]; i++) {
            if (isPaid(book, i) && !SpendEndpoints.hasBoughtChapter(server, userId,
                    book.get("bookId").getAsString(), chapterId(book, i))) {
                return false;
            }
        }
        return true;
    }

    /** A book of books.json or paid_books.json. */
    static JsonObject findBook(BackendServer server, String bookId) throws IOException {
        JsonObject book = server.findById("books.json", "bookId", bookId);
        return book != null ? book : server.findById("paid_books.json", "bookId", bookId);
    }

    /** Whether the chapter is one of the paid ones of a paid book. */
    static boolean isPaid(JsonObject book, int index) {
        return book.has("freeChapters") && index > book.get("freeChapters").getAsInt();
    }

    private static String chapterPrice(BackendServer server, JsonObject book) throws IOException {
        return price(server, book, "chapterPrice");
    }

    /** The book's price of spend.json under the key ("0" where it has none). */
    private static String price(BackendServer server, JsonObject book, String key) throws IOException {
        for (com.google.gson.JsonElement item : server.readData("spend.json").getAsJsonObject().getAsJsonArray("prices")) {
            if (item.getAsJsonObject().get("bookId").getAsString().equals(book.get("bookId").getAsString())) {
                return item.getAsJsonObject().get(key).getAsString();
            }
        }
        return "0";
    }

    /** The whole book as text: each chapter's title, then its lines. */
    static String bookText(JsonObject book) {
        return bookText(book, 1, book.get("chapterNum").getAsInt());
    }

    private static String bookText(JsonObject book, int first, int last) {
        StringBuilder text = new StringBuilder();
        String name = book.get("bookName").getAsString();
        for (int i = first; i <= last; i++) {
            text.append(chapterName(i)).append('\n');
            for (int line = 1; line <= 3; line++) {
                text.append("《").append(name).append("》").append(chapterName(i))
                        .append("，第").append(line).append("段。\n");
            }
        }
        return text.toString();
    }

    static String chapterId(JsonObject book, int index) {
        return book.get("bookId").getAsString() + "_" + index;
    }

    static String chapterName(int index) {
        return "第" + index + "章";
    }

    private static String fileUrl(BackendServer server, JsonObject book) {
        return server.getUrl() + "/andapi/book/file?bookId=" + book.get("bookId").getAsString();
    }

    private static String sha1(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(bytes);
            return String.format("%040x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
