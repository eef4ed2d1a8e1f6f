/*
 * Stand-in for the book server's error-report endpoint (part 08-reader-extras), added to
 * BackendServer: a report about a book of stubs/backend/data/books.json with a report type is
 * kept and answered with state 200; an unknown book or a missing type is refused. Plain JSON
 * {"state", "message"}, as ReportRequest reads it.
 * Also the audio books of stubs/backend/data/audio_books.json: their catalog in volumes, each
 * chapter with the address and size of its audio bag (as CatalogManager.fetchAudioCatalog reads
 * it), and the bags themselves, one text file a chapter made from the chapter's data.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReaderExtrasEndpoints {

    private final List<Map<String, String>> mReports =
            Collections.synchronizedList(new ArrayList<Map<String, String>>());

    /** Adds the endpoints to the server. */
    public static ReaderExtrasEndpoints register(final BackendServer server) {
        final ReaderExtrasEndpoints extras = new ReaderExtrasEndpoints();
        server.addEndpoint("/andapi/andapi/book/report", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                String bookId = params.get("bookId");
                if (server.findById("books.json", "bookId", bookId) == null) {
                    return answer(404, "书籍不存在");
                }
                String type = params.get("reportType");
                if (type == null || "0".equals(type)) {
                    return answer(400, "请选择报错类型");
                }
                extras.mReports.add(new LinkedHashMap<String, String>(params));
                return answer(200, "提交成功");
            }
        });
        server.addEndpoint("/andapi/andapi/audio/catalog", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                JsonObject book = server.findById("audio_books.json", "bookId", params.get("bookId"));
                if (book == null) {
                    return answer(404, "书籍不存在");
                }
                JsonArray volumes = new JsonArray();
                for (JsonElement v : book.getAsJsonArray("volumes")) {
                    JsonObject volume = v.getAsJsonObject();
                    JsonObject vol = new JsonObject();
                    vol.addProperty("volId", volume.get("volId").getAsString());
                    vol.addProperty("volName", volume.get("volName").getAsString());
                    vol.addProperty("volOrder", String.valueOf(volumes.size() + 1));
                    JsonArray chapters = new JsonArray();
                    for (JsonElement c : volume.getAsJsonArray("chapters")) {
                        JsonObject chapter = c.getAsJsonObject();
                        String id = chapter.get("id").getAsString();
                        JsonObject ch = new JsonObject();
                        ch.addProperty("id", id);
                        ch.addProperty("name", chapter.get("name").getAsString());
                        ch.addProperty("ordid", String.valueOf(chapters.size() + 1));
                        ch.addProperty("price", chapter.get("price").getAsString());
                        ch.addProperty("oriPrice", chapter.get("price").getAsString());
                        ch.addProperty("isBuy", "0".equals(chapter.get("price").getAsString()));
                        ch.addProperty("payMode", chapter.get("payMode").getAsInt());
                        ch.addProperty("intro", chapter.get("intro").getAsString());
                        ch.addProperty("duration", chapter.get("duration").getAsString());
                        ch.addProperty("bagUrl", server.getUrl() + "/audio/bag?bookId="
                                + book.get("bookId").getAsString() + "&chapterId=" + id);
                        ch.addProperty("bagSize", bag(book, chapter).length());
                        chapters.add(ch);
                    }
                    vol.add("chapterList", chapters);
                    volumes.add(vol);
                }
                JsonObject data = new JsonObject();
                data.addProperty("bookId", book.get("bookId").getAsString());
                data.addProperty("bookName", book.get("bookName").getAsString());
                data.addProperty("author", book.get("author").getAsString());
                data.add("audioCatalogList", volumes);
                JsonObject json = new JsonObject();
                json.addProperty("state", 200);
                json.add("data", data);
                return json.toString();
            }
        });
        server.addEndpoint("/audio/bag", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                JsonObject book = server.findById("audio_books.json", "bookId", params.get("bookId"));
                if (book != null) {
                    for (JsonElement v : book.getAsJsonArray("volumes")) {
                        for (JsonElement c : v.getAsJsonObject().getAsJsonArray("chapters")) {
                            if (c.getAsJsonObject().get("id").getAsString().equals(params.get("chapterId"))) {
                                return bag(book, c.getAsJsonObject());
                            }
                        }
                    }
                }
                return answer(404, "章节不存在");
            }
        });
        return extras;
    }

    /** A chapter's bag: one line a second of its length, naming the book, chapter and second. */
    private static String bag(JsonObject book, JsonObject chapter) {
        StringBuilder sb = new StringBuilder();
        int seconds = Integer.parseInt(chapter.get("duration").getAsString());
        for (int i = 0; i < seconds; i++) {
            sb.append(book.get("bookId").getAsString()).append('/').append(chapter.get("id").getAsString())
                    .append('@').append(i).append('\n');
        }
        return sb.toString();
    }

    /** The reports received so far, each with the parameters it was sent with. */
    public List<Map<String, String>> getReports() {
        return new ArrayList<Map<String, String>>(mReports);
    }

    private static String answer(int state, String message) {
        return BackendServer.answer(state, message, null);
    }
}
