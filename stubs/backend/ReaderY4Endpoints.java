/*
 * Stand-in for the book server's chapter content endpoint (Y4 reader), added to
 * BackendServer: a chapter's text is computed from stubs/backend/data/books.json, in the same
 * words as the whole book's file (BookshelfEndpoints). A book taken off ("closeState" 20, or 21
 * for good) answers that state; an unbought chapter asked for with autoBuy=1 answers -8 once the
 * user has bought the book's "autoBuyLimit" chapters. The book's info for the reader (its author,
 * chapter count and description, as the cover gives them) comes from books.json, paid_books.json and
 * book_authors.json.
 */
package backend;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

public class ReaderY4Endpoints {

    /** The address of a chapter's text, as the catalog gives it. */
    static String chapterUrl(BackendServer server, JsonObject book, int index) {
        return server.getUrl() + "/andapi/book/chapter?bookId=" + book.get("bookId").getAsString()
                + "&chapterId=" + BookshelfEndpoints.chapterId(book, index);
    }

    public static ReaderY4Endpoints register(final BackendServer server) {
        // The chapter's text (GET, in data.chapterContent): its title, then its lines.
        server.addEndpoint("/andapi/book/chapter", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                String bookId = params.get("bookId");
                String chapterId = params.get("chapterId");
                JsonObject book = BookshelfEndpoints.findBook(server, bookId);
                if (book != null) {
                    for (int i = 1; i <= book.get("chapterNum").getAsInt(); i++) {
                        if (BookshelfEndpoints.chapterId(book, i).equals(chapterId)) {
                            if (book.has("closeState")) {
                                return BackendServer.answer(book.get("closeState").getAsInt(), "书籍已下架", null);
                            }
                            String userId = params.get("userId");
                            if (BookshelfEndpoints.isPaid(book, i) && !SpendEndpoints.hasBoughtChapter(server,
                                    userId, bookId, chapterId)) {
                                if ("1".equals(params.get("autoBuy")) && book.has("autoBuyLimit")
                                        && boughtChapters(server, book, userId) >= book.get("autoBuyLimit").getAsInt()) {
                                    return BackendServer.answer(-8, "已达自动购买上限", null);
                                }
                                throw new IllegalArgumentException("chapter not bought");
                            }
                            StringBuilder text = new StringBuilder(BookshelfEndpoints.chapterName(i)).append('\n');
                            for (int line = 1; line <= 3; line++) {
                                text.append("《").append(book.get("bookName").getAsString()).append("》")
                                        .append(BookshelfEndpoints.chapterName(i)).append("，第").append(line).append("段。\n");
                            }
                            JsonObject data = new JsonObject();
                            data.addProperty("chapterContent", text.toString());
                            return BackendServer.answer(200, "ok", data);
                        }
                    }
                }
                throw new IllegalArgumentException("no such chapter");
            }
        });
        // BookDescRequest: the book's info (BookDetailInfo), whose desc the reader keeps as the book's description.
        server.addEndpoint("/andapi/andapi/book/info", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                JsonObject book = BookshelfEndpoints.findBook(server, params.get("bookId"));
                if (book == null) {
                    return BackendServer.answer(404, "书籍不存在", null);
                }
                JsonObject author = server.findById("book_authors.json", "bookId", params.get("bookId"));
                JsonObject data = new JsonObject();
                data.add("bookId", book.get("bookId"));
                data.add("bookName", book.get("bookName"));
                data.add("authorName", author == null ? null : author.get("author"));
                data.add("chapterCount", book.get("chapterNum"));
                data.addProperty("desc", BookCoverEndpoints.intro(book));
                return BackendServer.answer(200, "ok", data);
            }
        });
        return new ReaderY4Endpoints();
    }

    private static int boughtChapters(BackendServer server, JsonObject book, String userId) throws IOException {
        int count = 0;
        for (int i = 1; i <= book.get("chapterNum").getAsInt(); i++) {
            if (BookshelfEndpoints.isPaid(book, i) && SpendEndpoints.hasBoughtChapter(server, userId,
                    book.get("bookId").getAsString(), BookshelfEndpoints.chapterId(book, i))) {
                count++;
            }
        }
        return count;
    }
}
