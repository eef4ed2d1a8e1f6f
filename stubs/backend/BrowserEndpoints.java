/*
 * Stand-in for the book server's recommended-column endpoint, added to
 * BackendServer: a column lists the books of stubs/backend/data/books.json, ten a page, in
 * the M9 form (Base64 of the JSON) that the app's MoreRecommendController reads.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

public class BrowserEndpoints {

    static final int PAGE_SIZE = 10;

    /** Adds the endpoints to the server. */
    public static void register(final BackendServer server) {
        server.addEndpoint("/andapi/andapi/book/recommend/column", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                JsonArray books = server.readData("books.json").getAsJsonArray();
                int page = Math.max(1, Integer.parseInt(params.get("page")));
                JsonArray list = new JsonArray();
                for (int i = (page - 1) * PAGE_SIZE; i < Math.min(books.size(), page * PAGE_SIZE); i++) {
                    JsonObject book = books.get(i).getAsJsonObject();
                    JsonObject item = new JsonObject();
                    item.add("bookId", book.get("bookId"));
                    item.add("bookName", book.get("bookName"));
                    item.addProperty("bookHideState", "");
                    item.addProperty("coverHideState", 1);
                    list.add(item);
                }
                JsonObject data = new JsonObject();
                data.addProperty("totalCount", String.valueOf(books.size()));
                data.add("bookList", list);
                return PaymentEndpoints.m9encode(BackendServer.answer(200, "ok", data));
            }
        });
    }
}
