/*
 * Stand-in for the book server's cover-page and shelf-notice endpoints, added
 * to BackendServer: a cover is computed from stubs/backend/data/books.json (and paid_books.json),
 * book_authors.json, spend.json and the favourites that FavoritEndpoints keeps; the notices come
 * from shelf_notices.json. A book's cover picture is a plain placeholder: one colour, from its id.
 */
package backend;

import static backend.BackendServer.answer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

public class BookCoverEndpoints {

    /** Adds the endpoints to the server. */
    public static void register(final BackendServer server) {
        // BookController: data is the BookCoverInfo of bookId for user_id.
        server.addEndpoint("/andapi/andapi/book/cover", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                JsonObject book = BookshelfEndpoints.findBook(server, params.get("bookId"));
                if (book == null) {
                    return answer(404, "书籍不存在", null);
                }
                return answer(200, "ok", cover(server, book, params.get("user_id")));
            }
        });
        // A book's cover picture (PNG).
        server.addFileEndpoint(COVER_PATH, new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                if (BookshelfEndpoints.findBook(server, params.get("bookId")) == null) {
                    throw new IllegalArgumentException("no such book");
                }
                String rgb = String.format("%06X", params.get("bookId").hashCode() & 0xFFFFFF);
                return new String(ReaderExtrasEndpoints.png(rgb + "FF"), java.nio.charset.StandardCharsets.ISO_8859_1);
            }
        });
        // ShelfController: data.notices, each "id##text".
        server.addEndpoint("/andapi/andapi/shelf/notice", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                JsonArray notices = new JsonArray();
                for (JsonElement item : server.readData("shelf_notices.json").getAsJsonArray()) {
                    JsonObject notice = item.getAsJsonObject();
                    notices.add(notice.get("id").getAsString() + "##" + notice.get("text").getAsString());
                }
                JsonObject data = new JsonObject();
                data.add("notices", notices);
                return answer(200, "ok", data);
            }
        });
    }

    private static final String COVER_PATH = "/andapi/book/coverimg";

    /** Where the book's cover picture is. */
    static String coverImageUrl(BackendServer server, String bookId) {
        return server.getUrl() + COVER_PATH + "?bookId=" + bookId;
    }

    /** The book's description (the cover's intro, the reader's book info). */
    static String intro(JsonObject book) {
        return "《" + book.get("bookName").getAsString() + "》共" + book.get("chapterNum").getAsInt() + "章。";
    }

    private static JsonObject cover(BackendServer server, JsonObject book, String userId) throws IOException {
        String bookId = book.get("bookId").getAsString();
        int chapters = book.get("chapterNum").getAsInt();
        JsonObject author = server.findById("book_authors.json", "bookId", bookId);
        JsonObject cover = new JsonObject();
        cover.addProperty("bookId", bookId);
        cover.add("bookName", book.get("bookName"));
        cover.addProperty("coverUrl", coverImageUrl(server, bookId));
        cover.addProperty("authorName", author == null ? "" : author.get("author").getAsString());
        cover.addProperty("authorUrl", author == null ? "" : "/author?authorId=" + author.get("authorId").getAsString());
        // the book's type (its "category") and the web page of that type
        cover.add("typeName", book.get("category"));
        cover.addProperty("typeUrl", "/category?name="
                + java.net.URLEncoder.encode(book.get("category").getAsString(), "UTF-8"));
        cover.addProperty("chapterId", BookshelfEndpoints.chapterId(book, 1));
        cover.addProperty("status", "1");
        cover.addProperty("wordCount", String.valueOf(BookshelfEndpoints.bookText(book).length()));
        cover.addProperty("intro", intro(book));
        cover.addProperty("favoriteState", FavoritEndpoints.isFavorite(userId, bookId) ? "1" : "0");
        // format "2" (a published book) is sold whole (payMode 1), format "1" (or a book with free
        // chapters first) by chapter (payMode 2); a book none of whose chapters is paid (its last one
        // free, BookshelfEndpoints.isPaid) is free (payMode 0)
        boolean byChapter = book.has("format") ? "1".equals(book.get("format").getAsString()) : book.has("freeChapters");
        cover.addProperty("payMode", !BookshelfEndpoints.isPaid(book, chapters) ? 0 : byChapter ? 2 : 1);
        // payState "1": the user has bought the whole book
        cover.addProperty("payState", SpendEndpoints.hasBoughtBook(server, userId, bookId) ? "1" : "0");
        JsonObject price = null;
        for (JsonElement item : server.readData("spend.json").getAsJsonObject().getAsJsonArray("prices")) {
            if (item.getAsJsonObject().get("bookId").getAsString().equals(bookId)) {
                price = item.getAsJsonObject();
            }
        }
        if (price != null) {
            int full = price.get("fullPrice").getAsInt();
            int discount = book.has("discount") ? book.get("discount").getAsInt() : 100;
            cover.addProperty("oldPrice", String.valueOf(full));
            cover.addProperty("price", String.valueOf(full * discount / 100));
            if (discount < 100) {
                cover.addProperty("discount", String.valueOf(discount));
            }
        }
        JsonObject latest = new JsonObject();
        latest.addProperty("chapterId", BookshelfEndpoints.chapterId(book, chapters));
        latest.addProperty("chapterName", BookshelfEndpoints.chapterName(chapters));
        // BookCoverActivity shows the text as given: the time (anyUpTime, in seconds) as the app writes times
        java.text.SimpleDateFormat time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.US);
        time.setTimeZone(java.util.TimeZone.getTimeZone("Asia/Shanghai"));
        latest.addProperty("updateTime", time.format(new java.util.Date(book.get("anyUpTime").getAsLong() * 1000)));
        cover.add("latestChapter", latest);
        cover.add("tags", new JsonArray());
        cover.add("otherBooks", new JsonArray());
        return cover;
    }
}
