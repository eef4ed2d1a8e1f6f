/*
 * Stand-in for the book server's error-report endpoint, added to
 * BackendServer: a report about a book of stubs/backend/data/books.json with a report type is
 * kept and answered with state 200; an unknown book or a missing type is refused. Plain JSON
 * {"state", "message"}, as ReportRequest reads it.
 * Also the audio books of stubs/backend/data/audio_books.json: their catalog in volumes, each
 * chapter with the address and size of its audio bag (as CatalogManager.fetchAudioCatalog reads
 * it), and the bags themselves, one text file a chapter made from the chapter's data; a priced
 * chapter counts as bought (isBuy) and its bag is served only for a user who bought it or the
 * book from the spend stand-in.
 * Also the comics of stubs/backend/data/comics.json: their catalog in one volume (as
 * CatalogManager.fetchComicCatalog reads it; a priced chapter is sold by chapter, payMode 2), the
 * picture and bag addresses of their
 * chapters (as ComicsInfoRequest reads them; the asked chapters, else the free ones for the trial
 * type "3" and all for the others), each page a solid PNG of the colour the data gives, and a
 * chapter's bag, a zip of its pages named 1.png, 2.png...
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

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
                        ch.addProperty("isBuy", mayHear(server, book, chapter, params.get("userId")));
                        ch.addProperty("payMode", chapter.get("payMode").getAsInt());
                        ch.addProperty("intro", chapter.get("intro").getAsString());
                        ch.addProperty("duration", chapter.get("duration").getAsString());
                        // The bag's address names the user the catalog was given to, for the purchase check.
                        ch.addProperty("bagUrl", server.getUrl() + "/audio/bag?bookId="
                                + book.get("bookId").getAsString() + "&chapterId=" + id + "&userId=" + params.get("userId"));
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
                data.addProperty("readIsOpen", true);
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
                                if (!mayHear(server, book, c.getAsJsonObject(), params.get("userId"))) {
                                    throw new IllegalArgumentException("chapter not bought");
                                }
                                return bag(book, c.getAsJsonObject());
                            }
                        }
                    }
                }
                return answer(404, "章节不存在");
            }
        });
        server.addEndpoint("/andapi/andapi/comic/catalog", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                JsonObject book = server.findById("comics.json", "bookId", params.get("bookId"));
                if (book == null) {
                    return answer(404, "书籍不存在");
                }
                JsonArray chapters = new JsonArray();
                for (JsonElement c : book.getAsJsonArray("chapters")) {
                    JsonObject chapter = c.getAsJsonObject();
                    String price = chapter.get("price").getAsString();
                    JsonObject ch = new JsonObject();
                    ch.addProperty("id", chapter.get("id").getAsString());
                    ch.addProperty("name", chapter.get("name").getAsString());
                    ch.addProperty("ordid", String.valueOf(chapters.size() + 1));
                    ch.addProperty("picCount", String.valueOf(chapter.getAsJsonArray("pages").size()));
                    ch.addProperty("price", price);
                    ch.addProperty("oriPrice", price);
                    ch.addProperty("isBuy", "0".equals(price));
                    ch.addProperty("payMode", "0".equals(price) ? 0 : 2);
                    chapters.add(ch);
                }
                JsonObject volume = new JsonObject();
                volume.addProperty("volId", book.get("bookId").getAsString() + "_v1");
                volume.addProperty("volName", "第一卷");
                volume.addProperty("volOrder", "1");
                volume.add("chapterList", chapters);
                JsonArray volumes = new JsonArray();
                volumes.add(volume);
                JsonObject data = new JsonObject();
                data.addProperty("bookId", book.get("bookId").getAsString());
                data.addProperty("bookName", book.get("bookName").getAsString());
                data.addProperty("author", book.get("author").getAsString());
                data.addProperty("readIsOpen", true);
                data.add("volumeList", volumes);
                return BackendServer.answer(200, "ok", data);
            }
        });
        server.addEndpoint("/andapi/andapi/comic/chapterinfo", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                JsonObject book = server.findById("comics.json", "bookId", params.get("bookId"));
                if (book == null) {
                    return answer(404, "书籍不存在");
                }
                String bookId = book.get("bookId").getAsString();
                List<String> asked = new ArrayList<String>();
                for (String id : String.valueOf(params.get("chapterIds")).split(",")) {
                    if (!id.isEmpty()) {
                        asked.add(id);
                    }
                }
                JsonObject data = new JsonObject();
                data.addProperty("picUrlPrefix", server.getUrl() + "/comic/");
                data.addProperty("bagUrlPrefix", server.getUrl() + "/comic/");
                JsonArray ids = new JsonArray();
                JsonObject counts = new JsonObject();
                JsonObject pics = new JsonObject();
                JsonObject bags = new JsonObject();
                for (JsonElement c : book.getAsJsonArray("chapters")) {
                    JsonObject chapter = c.getAsJsonObject();
                    String id = chapter.get("id").getAsString();
                    boolean free = "0".equals(chapter.get("price").getAsString());
                    if (asked.isEmpty() ? "3".equals(params.get("type")) && !free : !asked.contains(id)) {
                        continue;
                    }
                    String query = "?bookId=" + bookId + "&chapterId=" + id;
                    JsonArray list = new JsonArray();
                    for (int page = 1; page <= chapter.getAsJsonArray("pages").size(); page++) {
                        JsonObject pic = new JsonObject();
                        pic.addProperty("mPicUrl", "pic" + query + "&page=" + page);
                        pic.addProperty("mWidth", String.valueOf(PAGE_WIDTH));
                        pic.addProperty("mHeight", String.valueOf(PAGE_HEIGHT));
                        list.add(pic);
                    }
                    JsonObject chapterPics = new JsonObject();
                    chapterPics.addProperty("mChapterId", id);
                    chapterPics.add("pics", list);
                    JsonObject bag = new JsonObject();
                    bag.addProperty("mChapterId", id);
                    bag.addProperty("bagUrl", "bag" + query);
                    ids.add(id);
                    counts.addProperty(id, list.size());
                    pics.add(id, chapterPics);
                    bags.add(id, bag);
                }
                data.add("chapterIds", ids);
                data.add("pageCounts", counts);
                data.add("chapterPics", pics);
                data.add("chapterBags", bags);
                return BackendServer.answer(200, "ok", data);
            }
        });
        server.addFileEndpoint("/comic/pic", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                JsonArray pages = comicPages(server, params);
                return new String(png(pages.get(Integer.parseInt(params.get("page")) - 1).getAsString()),
                        StandardCharsets.ISO_8859_1);
            }
        });
        server.addFileEndpoint("/comic/bag", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                JsonArray pages = comicPages(server, params);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ZipOutputStream zip = new ZipOutputStream(bytes);
                for (int page = 1; page <= pages.size(); page++) {
                    zip.putNextEntry(new ZipEntry(page + ".png"));
                    zip.write(png(pages.get(page - 1).getAsString()));
                    zip.closeEntry();
                }
                zip.close();
                return new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
            }
        });
        return extras;
    }

    private static final int PAGE_WIDTH = 60;
    private static final int PAGE_HEIGHT = 80;

    /** The page colours of a comic's chapter; an unknown book or chapter is a bad request. */
    private static JsonArray comicPages(BackendServer server, Map<String, String> params) throws IOException {
        JsonObject book = server.findById("comics.json", "bookId", params.get("bookId"));
        for (JsonElement c : book.getAsJsonArray("chapters")) {
            if (c.getAsJsonObject().get("id").getAsString().equals(params.get("chapterId"))) {
                return c.getAsJsonObject().getAsJsonArray("pages");
            }
        }
        throw new IllegalArgumentException("no such chapter");
    }

    /** A page (or placeholder art): a PNG of one colour (RRGGBBAA). */
    static byte[] png(String rgba) throws IOException {
        long value = Long.parseLong(rgba, 16);
        BufferedImage image = new BufferedImage(PAGE_WIDTH, PAGE_HEIGHT, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < PAGE_WIDTH; x++) {
            for (int y = 0; y < PAGE_HEIGHT; y++) {
                image.setRGB(x, y, (int) ((value & 0xFF) << 24 | value >>> 8));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Whether the user may hear the chapter: free, or bought from the spend stand-in (the chapter or the book). */
    private static boolean mayHear(BackendServer server, JsonObject book, JsonObject chapter, String userId) {
        return "0".equals(chapter.get("price").getAsString()) || SpendEndpoints.hasBoughtChapter(server, userId,
                book.get("bookId").getAsString(), chapter.get("id").getAsString());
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
