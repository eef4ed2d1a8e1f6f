/*
 * Stand-in for the book server's chapter content endpoint (part 07-reader-y4), added to
 * BackendServer: a chapter's text is computed from stubs/backend/data/books.json, in the same
 * words as the whole book's file (BookshelfEndpoints).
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
        // The chapter's text (GET, plain text): its title, then its lines.
        server.addEndpoint("/andapi/book/chapter", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                String bookId = params.get("bookId");
                String chapterId = params.get("chapterId");
                JsonObject book = BookshelfEndpoints.findBook(server, bookId);
                if (book != null) {
                    for (int i = 1; i <= book.get("chapterNum").getAsInt(); i++) {
                        if (BookshelfEndpoints.chapterId(book, i).equals(chapterId)) {
                            if (BookshelfEndpoints.isPaid(book, i) && !SpendEndpoints.hasBoughtChapter(server,
                                    params.get("userId"), bookId, chapterId)) {
                                throw new IllegalArgumentException("chapter not bought");
                            }
                            StringBuilder text = new StringBuilder(BookshelfEndpoints.chapterName(i)).append('\n');
                            for (int line = 1; line <= 3; line++) {
                                text.append("《").append(book.get("bookName").getAsString()).append("》")
                                        .append(BookshelfEndpoints.chapterName(i)).append("，第").append(line).append("段。\n");
                            }
                            return text.toString();
                        }
                    }
                }
                throw new IllegalArgumentException("no such chapter");
            }
        });
        return new ReaderY4Endpoints();
    }
}
