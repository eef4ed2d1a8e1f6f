/*
 * Stand-in for the search and comment servers, added to BackendServer:
 * search suggestions and hot words from the books of stubs/backend/data/books.json, a book's
 * author from book_authors.json, the comment-signing secret, and book reviews, replies and topic
 * comments kept in memory, each checked against the signature the app builds with that secret.
 * The offer wall (an ad service) lists the plain stand-in offers of offers.json. The search page's
 * ranking lists hold the books of ranks.json (type "1": all books), most commented first.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class SearchCommentEndpoints {

    private static final int MAX_SUGGESTIONS = 10;
    /** Offers a page of the offer wall; the first page's first GRID_COUNT fill its grid. */
    private static final int OFFER_PAGE_SIZE = 10;
    private static final int GRID_COUNT = 2;

    private final BackendServer mServer;
    private final String mSecret = new BigInteger(64, new SecureRandom()).toString(16);
    private final List<JsonObject> mComments;

    private SearchCommentEndpoints(BackendServer server) {
        mServer = server;
        mComments = server.mComments;
    }

    /** Adds the endpoints to the server; the returned object holds the comments received. */
    public static SearchCommentEndpoints register(BackendServer server) {
        SearchCommentEndpoints endpoints = new SearchCommentEndpoints(server);
        endpoints.addTo(server);
        return endpoints;
    }

    /** The comments, replies and topic comments accepted so far, with their "kind". */
    public List<JsonObject> getComments() {
        return new ArrayList<JsonObject>(mComments);
    }

    private void addTo(final BackendServer server) {
        // SuggestRequest: M9 form of {status, data: book names that contain the keyword}.
        server.addEndpoint("/shenma/api/search/suggest", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                String q = params.get("q") == null ? "" : params.get("q").trim();
                JsonArray words = new JsonArray();
                for (JsonElement book : server.readData("books.json").getAsJsonArray()) {
                    String name = book.getAsJsonObject().get("bookName").getAsString();
                    if (!q.isEmpty() && name.contains(q) && words.size() < MAX_SUGGESTIONS) {
                        words.add(name);
                    }
                }
                JsonObject json = new JsonObject();
                json.addProperty("status", "1");
                json.add("data", words);
                return m9(json);
            }
        });
        // HotWordRequest: the books, most commented first, as search words and book links.
        server.addEndpoint("/shenma/api/search/hotword", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                List<JsonObject> books = new ArrayList<JsonObject>();
                for (JsonElement book : server.readData("books.json").getAsJsonArray()) {
                    books.add(book.getAsJsonObject());
                }
                Collections.sort(books, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return b.get("commentCount").getAsInt() - a.get("commentCount").getAsInt();
                    }
                });
                JsonArray data = new JsonArray();
                for (int i = 0; i < books.size(); i++) {
                    JsonObject book = books.get(i);
                    JsonObject item = new JsonObject();
                    if (i % 2 == 0) {
                        item.addProperty("kwd", book.get("bookName").getAsString());
                        item.addProperty("url", server.getUrl() + "/web/search?q=" + book.get("bookId").getAsString());
                    } else {
                        item.addProperty("bookid", book.get("bookId").getAsString());
                        item.addProperty("title", book.get("bookName").getAsString());
                    }
                    data.add(item);
                }
                JsonObject json = new JsonObject();
                json.addProperty("status", "1");
                json.add("data", data);
                return new Gson().toJson(json);
            }
        });
        // SecretRequest: M9 form of {status, message, secret}.
        server.addEndpoint("/account/api/account/secret", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) {
                JsonObject json = new JsonObject();
                boolean ok = "10000".equals(params.get("appid"));
                json.addProperty("status", ok ? 200 : 400);
                json.addProperty("message", ok ? "ok" : "未知应用");
                if (ok) {
                    json.addProperty("secret", mSecret);
                }
                return m9(json);
            }
        });
        // CatchBookInfoTask: {state, message, data: {authorId}}.
        server.addEndpoint("/walden/api/book/info", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                JsonObject author = mServer.findById("book_authors.json", "bookId", params.get("bookId"));
                JsonObject json = new JsonObject();
                json.addProperty("state", author == null ? "404" : "200");
                json.addProperty("message", author == null ? "书籍不存在" : "ok");
                if (author != null) {
                    JsonObject data = new JsonObject();
                    data.addProperty("authorId", author.get("authorId").getAsString());
                    json.add("data", data);
                }
                return new Gson().toJson(json);
            }
        });
        // AuthorBindPresenter: {status, data: {isBind}} for the author id in businessId.
        server.addEndpoint("/account/api/account/author/bind", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                boolean bound = false;
                for (JsonElement item : server.readData("book_authors.json").getAsJsonArray()) {
                    JsonObject author = item.getAsJsonObject();
                    if (author.get("authorId").getAsString().equals(params.get("businessId"))) {
                        bound = author.get("bound").getAsBoolean();
                    }
                }
                JsonObject data = new JsonObject();
                data.addProperty("isBind", bound);
                JsonObject json = new JsonObject();
                json.addProperty("status", "200");
                json.add("data", data);
                return new Gson().toJson(json);
            }
        });
        // OfferLoader: M9 form of {data: a page of offers, each with the page's grid layout}.
        server.addEndpoint("/andapi/api/offer/list", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                JsonArray offers = server.readData("offers.json").getAsJsonArray();
                int page = Math.max(1, Integer.parseInt(params.get("page")));
                JsonArray data = new JsonArray();
                int from = (page - 1) * OFFER_PAGE_SIZE;
                for (int i = from; i < Math.min(offers.size(), from + OFFER_PAGE_SIZE); i++) {
                    JsonObject offer = offers.get(i).getAsJsonObject().deepCopy();
                    offer.addProperty("lastId", offers.get(Math.min(offers.size(), from + OFFER_PAGE_SIZE) - 1)
                            .getAsJsonObject().get("itemId").getAsString());
                    offer.addProperty("gridCount", String.valueOf(page == 1 ? Math.min(GRID_COUNT, offers.size()) : 0));
                    offer.addProperty("columnCount", String.valueOf(GRID_COUNT));
                    data.add(offer);
                }
                return m9Data(data);
            }
        });
        // OfferWallItemController: M9 form of {data: [the offer]} ([] for an unknown id).
        server.addEndpoint("/andapi/api/offer/item", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                JsonArray data = new JsonArray();
                for (JsonElement offer : server.readData("offers.json").getAsJsonArray()) {
                    if (offer.getAsJsonObject().get("itemId").getAsString().equals(params.get("itemId"))) {
                        data.add(offer);
                    }
                }
                return m9Data(data);
            }
        });
        // RankController: M9 form of {data: the list's books (bookId, bookName, bookAuthorName)}.
        server.addEndpoint("/andapi/api/rank/list", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                String type = params.get("type");
                JsonObject ranks = server.readData("ranks.json").getAsJsonObject();
                List<JsonObject> books = new ArrayList<JsonObject>();
                for (JsonElement item : server.readData("books.json").getAsJsonArray()) {
                    JsonObject book = item.getAsJsonObject();
                    boolean listed = "1".equals(type);
                    if (!listed && type != null && ranks.has(type)) {
                        for (JsonElement id : ranks.getAsJsonArray(type)) {
                            listed |= id.getAsString().equals(book.get("bookId").getAsString());
                        }
                    }
                    if (listed) {
                        books.add(book);
                    }
                }
                Collections.sort(books, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return b.get("commentCount").getAsInt() - a.get("commentCount").getAsInt();
                    }
                });
                JsonArray data = new JsonArray();
                for (JsonObject book : books) {
                    JsonObject info = new JsonObject();
                    info.addProperty("bookId", book.get("bookId").getAsString());
                    info.addProperty("bookName", book.get("bookName").getAsString());
                    JsonObject author = mServer.findById("book_authors.json", "bookId", book.get("bookId").getAsString());
                    info.addProperty("bookAuthorName", author == null ? "" : author.get("author").getAsString());
                    data.add(info);
                }
                return m9Data(data);
            }
        });
        server.addEndpoint("/shenma/api/comment/book/add", new CommentEndpoint("comment", false));
        server.addEndpoint("/shenma/api/comment/book/reply", new CommentEndpoint("reply", false));
        server.addEndpoint("/shenma/api/comment/topic/add", new CommentEndpoint("topic", true));
    }

    /** Keeps a signed comment; BookCommentResult or TopicCommentResult form. */
    private class CommentEndpoint implements BackendServer.Endpoint {
        private final String mKind;
        private final boolean mTopic;

        CommentEndpoint(String kind, boolean topic) {
            mKind = kind;
            mTopic = topic;
        }

        @Override
        public String handle(Map<String, String> params, String body) {
            String text = params.get("text") == null ? "" : params.get("text").trim();
            String code;
            String message;
            JsonObject comment = new JsonObject();
            if (!signatureValid(params)) {
                code = mTopic ? "106" : "10006";
                message = "签名校验失败";
            } else if (text.isEmpty()) {
                code = mTopic ? "102" : "21502";
                message = "内容不能为空";
            } else {
                code = "200";
                message = "ok";
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    comment.addProperty(entry.getKey(), entry.getValue());
                }
                comment.addProperty("kind", mKind);
                comment.addProperty("mid", String.valueOf(mComments.size() + 1));
                mComments.add(comment);
            }
            JsonObject json = new JsonObject();
            if (mTopic) {
                json.addProperty("status", "200".equals(code) ? "1" : "0");
                JsonObject info = new JsonObject();
                info.addProperty("code", code);
                if ("200".equals(code)) {
                    info.addProperty("mid", comment.get("mid").getAsString());
                    info.addProperty("sm_uid", "sm" + params.get("sq_uid"));
                    info.addProperty("level", "1");
                    json.add("info", info);
                } else {
                    info.addProperty("message", message);
                    json.add("error_info", info);
                }
            } else {
                json.addProperty("status", code);
                json.addProperty("message", message);
                if ("200".equals(code)) {
                    JsonObject data = new JsonObject();
                    data.addProperty("mid", comment.get("mid").getAsString());
                    data.addProperty("pubTime", String.valueOf(System.currentTimeMillis() / 1000));
                    data.addProperty("level", "1");
                    json.add("data", data);
                }
            }
            return new Gson().toJson(json);
        }
    }

    /** md5 of the signed keys' values in key order (sq_uid is sent as sqUid) and the secret. */
    private boolean signatureValid(Map<String, String> params) {
        String keys = params.get("appSignParms");
        String sign = params.get("sign");
        if (keys == null || keys.isEmpty() || sign == null) {
            return false;
        }
        List<String> sorted = new ArrayList<String>(Arrays.asList(keys.split(",")));
        Collections.sort(sorted);
        StringBuilder content = new StringBuilder();
        for (String key : sorted) {
            String value = params.get(key);
            if (value == null && "sq_uid".equals(key)) {
                value = params.get("sqUid");
            }
            content.append(value == null ? "" : value);
        }
        return ServicesEndpoints.md5((content + mSecret).getBytes(StandardCharsets.UTF_8)).equals(sign);
    }

    /** M9 form of {data}. */
    private static String m9Data(JsonElement data) {
        JsonObject json = new JsonObject();
        json.add("data", data);
        return m9(json);
    }

    private static String m9(JsonObject json) {
        return PaymentEndpoints.m9encode(new Gson().toJson(json));
    }
}
