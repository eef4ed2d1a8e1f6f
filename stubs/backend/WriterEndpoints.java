/*
 * Stand-in for the author server's reader endpoints (part 11 writer), added to BackendServer: the
 * counts of the author reader's action bar (writer_read_actions.json) and a book's comment count
 * (books.json). Answers are M9-encoded (Base64 of the JSON {"state", "message", "data"}), as
 * WriterApi decodes them.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

public class WriterEndpoints {

    /** Adds the endpoints to the server. */
    public static void register(final BackendServer server) {
        // WriterApi.fetchActionItems: praise, dispraise, collect, reward and help counts of bookId.
        server.addEndpoint("/ognv/api/writer/book/actions", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                JsonObject book = find(server, "writer_read_actions.json", params.get("bookId"));
                if (book == null) {
                    return answer(404, "no such book", null);
                }
                JsonObject counts = book.deepCopy();
                counts.remove("bookId");
                return answer(200, "", counts);
            }
        });
        // WriterApi.fetchCommentCount: the book's comment count.
        server.addEndpoint("/ognv/api/comment/book/count", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                JsonObject book = find(server, "books.json", params.get("bookId"));
                if (book == null) {
                    return answer(404, "no such book", null);
                }
                JsonObject data = new JsonObject();
                data.addProperty("count", book.has("commentCount") ? book.get("commentCount").getAsInt() : 0);
                return answer(200, "", data);
            }
        });
    }

    private static JsonObject find(BackendServer server, String file, String bookId) throws IOException {
        for (JsonElement item : server.readData(file).getAsJsonArray()) {
            JsonObject book = item.getAsJsonObject();
            if (book.get("bookId").getAsString().equals(bookId)) {
                return book;
            }
        }
        return null;
    }

    private static String answer(int state, String message, JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("state", String.valueOf(state));
        answer.addProperty("message", message);
        if (data != null) {
            answer.add("data", data);
        }
        return Base64.getEncoder().encodeToString(answer.toString().getBytes(StandardCharsets.UTF_8));
    }
}
