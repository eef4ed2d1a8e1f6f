/*
 * Stand-in for the book server's error-report endpoint (part 08-reader-extras), added to
 * BackendServer: a report about a book of stubs/backend/data/books.json with a report type is
 * kept and answered with state 200; an unknown book or a missing type is refused. Plain JSON
 * {"state", "message"}, as ReportRequest reads it.
 */
package backend;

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
                boolean known = false;
                for (JsonElement book : server.readData("books.json").getAsJsonArray()) {
                    known |= book.getAsJsonObject().get("bookId").getAsString().equals(bookId);
                }
                if (!known) {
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
        return extras;
    }

    /** The reports received so far, each with the parameters it was sent with. */
    public List<Map<String, String>> getReports() {
        return new ArrayList<Map<String, String>>(mReports);
    }

    private static String answer(int state, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("state", state);
        json.addProperty("message", message);
        return json.toString();
    }
}
