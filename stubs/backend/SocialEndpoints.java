/*
 * Stand-in for the book server's share-link endpoint (part 12b-social), added to BackendServer:
 * a book's link for one share platform, computed from stubs/backend/data/books.json, answered
 * M9-encoded (Base64 of the JSON) as BaseRequest reads it.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

public class SocialEndpoints {

    /** Adds the endpoints to the server. */
    public static void register(final BackendServer server) {
        // ShareUrlRequest: the book's share page, tagged with the platform's code.
        server.addEndpoint("/andapi/andapi/book/shareurl", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                String bookId = params.get("bookId");
                JsonObject answer = new JsonObject();
                for (JsonElement item : server.readData("books.json").getAsJsonArray()) {
                    if (item.getAsJsonObject().get("bookId").getAsString().equals(bookId)) {
                        answer.addProperty("shareUrl", server.getUrl() + "/web/share/book?bookId="
                                + URLEncoder.encode(bookId, "UTF-8") + "&platform="
                                + URLEncoder.encode(String.valueOf(params.get("platform")), "UTF-8"));
                    }
                }
                return Base64.getEncoder().encodeToString(answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
    }
}
