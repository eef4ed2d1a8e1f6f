/*
 * Stand-in for Migu (China Mobile reading), a partner's book service, and for the app back end's
 * Migu binding (not the partner's server nor the maker's). Migu's own sign-in is a sign-in service,
 * not rebuilt: binding (/appapi/appapi/ppuser/ppuser_app_binding_migu.php) gives a signed-in user
 * (not the guest 8000000) a token made at random for this run. The rest is computed from
 * data/migu.json: a token's book-ticket balance (/spend/andapi/cmread/space), its consume records
 * (/spend/andapi/cmread/consumerecords, paged; and the WAP consumedata.jsp), and the WAP pages the
 * app reads under /cmread, where register() points the app's Migu host setting (MiguConfig
 * HOST_PROPERTY): a book's details (viewdata.jsp), catalog (catalogdata.jsp; both also relayed by
 * the walden server, /walden/api/migu/...), chapters
 * (/r/BID/CID/index.htm: free and bought ones give their text, the others a purchase offer, an
 * unknown token the login page) and the chapter status after a bookmark (statusdata.jsp). The
 * purchase link (/r/p/buy: that chapter, or it and the next 9 or 19, which the offer prices at the
 * unbought paid chapters among them) is refused unless a test's own
 * call to setPaid lets it through, and then still when the paid chapters (each at the book's price,
 * in Migu points, the unit of the balance) cost more than the user's ticket balance; a purchase
 * takes its tickets from the balance and adds a consume record.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class MiguEndpoints {

    /** The app's Migu host setting (MiguConfig.HOST_PROPERTY). */
    public static final String HOST_PROPERTY = "norveza.migu";
    private static final String WAP = "/cmread";

    private final JsonObject mData;
    private final String mUrl;
    /** Bound tokens and the user each belongs to. */
    private final Map<String, String> mTokens = new ConcurrentHashMap<String, String>();
    /** Chapters bought: user id, book id and chapter id joined by "/". */
    private final Set<String> mBought = ConcurrentHashMap.newKeySet();
    /** Each user's ticket account (balance and records) as purchases changed it. */
    private final Map<String, JsonObject> mAccounts = new ConcurrentHashMap<String, JsonObject>();
    private volatile boolean mPaid;

    private MiguEndpoints(JsonObject data, String url) {
        mData = data;
        mUrl = url;
    }

    /** For a test's own call only: lets purchase links succeed. */
    public void setPaid(boolean paid) {
        mPaid = paid;
    }

    public static MiguEndpoints register(final BackendServer server) throws IOException {
        final MiguEndpoints migu = new MiguEndpoints(server.readData("migu.json").getAsJsonObject(), server.getUrl());
        System.setProperty(HOST_PROPERTY, server.getUrl() + WAP);
        server.addEndpoint("/appapi/appapi/ppuser/ppuser_app_binding_migu.php", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) {
                return migu.bind(params.get("user_id"));
            }
        });
        server.addEndpoint("/spend/andapi/cmread/space", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) {
                JsonObject answer = new JsonObject();
                answer.addProperty("balance", migu.account(params.get("token")).get("balance").getAsString());
                return answer.toString();
            }
        });
        server.addEndpoint("/spend/andapi/cmread/consumerecords", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) {
                return migu.records(params.get("token"), Integer.parseInt(params.get("pageIndex")),
                        Integer.parseInt(params.get("pageCount")));
            }
        });
        server.addEndpoint(WAP + "/r/p/consumedata.jsp", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) {
                return migu.records(params.get("third_accesstoken"), 1, Integer.MAX_VALUE);
            }
        });
        server.addEndpoint(WAP + "/r/p/buy", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) {
                return migu.buy(params.get("token"), params.get("bid"), params.get("cid"),
                        Integer.parseInt(params.get("count")));
            }
        });
        server.addEndpoint(WAP + "/r/p/viewdata.jsp", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) {
                return migu.detail(migu.book(params.get("bid"))).toString();
            }
        });
        // The walden server's relay of the same, by the app's own book id, when the Migu link is off.
        server.addEndpoint("/walden/api/migu/book/detail", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) {
                for (JsonElement b : migu.mData.getAsJsonArray("books")) {
                    if (b.getAsJsonObject().get("bookId").getAsString().equals(params.get("bookId"))) {
                        JsonObject data = new JsonObject();
                        data.add("miguInfo", migu.detail(b.getAsJsonObject()));
                        JsonObject answer = new JsonObject();
                        answer.addProperty("state", "200");
                        answer.addProperty("message", "ok");
                        answer.add("data", data);
                        return answer.toString();
                    }
                }
                throw new IllegalArgumentException("no such book");
            }
        });
        BackendServer.Endpoint catalog = new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) {
                JsonArray list = new JsonArray();
                for (JsonElement c : migu.book(params.get("bid")).getAsJsonArray("chapters")) {
                    JsonObject chapter = c.getAsJsonObject().deepCopy();
                    chapter.remove("content");
                    list.add(chapter);
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("totalSize", list.size());
                answer.add("chapterList", list);
                return answer.toString();
            }
        };
        server.addEndpoint(WAP + "/r/p/catalogdata.jsp", catalog);
        server.addEndpoint("/walden/api/migu/catalog", catalog);
        server.addEndpoint(WAP + "/r/p/statusdata.jsp", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) {
                JsonArray chapters = migu.book(params.get("bid")).getAsJsonArray("chapters");
                int at = migu.indexOf(chapters, params.get("cid"));
                JsonObject answer = new JsonObject();
                answer.addProperty("status", "0");
                answer.addProperty("nextChapterId", at + 1 < chapters.size()
                        ? chapters.get(at + 1).getAsJsonObject().get("cid").getAsString() : "");
                answer.addProperty("remainChapterNum", String.valueOf(chapters.size() - at - 1));
                return answer.toString();
            }
        });
        for (JsonElement b : migu.mData.getAsJsonArray("books")) {
            final String bid = b.getAsJsonObject().get("bid").getAsString();
            for (JsonElement c : b.getAsJsonObject().getAsJsonArray("chapters")) {
                final String cid = c.getAsJsonObject().get("cid").getAsString();
                server.addEndpoint(WAP + "/r/" + bid + "/" + cid + "/index.htm", new BackendServer.Endpoint() {
                    @Override
                    public String handle(Map<String, String> params, String body) {
                        return migu.chapter(bid, cid, params.get("third_accesstoken"));
                    }
                });
            }
        }
        return migu;
    }

    /** A book's details as Migu's viewdata.jsp gives them. */
    private JsonObject detail(JsonObject source) {
        JsonObject book = source.deepCopy();
        JsonArray chapters = book.remove("chapters").getAsJsonArray();
        JsonObject last = chapters.get(chapters.size() - 1).getAsJsonObject();
        int free = 0;
        for (JsonElement c : chapters) {
            free += c.getAsJsonObject().get("feeType").getAsInt() == 0 ? 1 : 0;
        }
        book.addProperty("chapterSize", chapters.size());
        book.addProperty("freeChapterCount", free);
        book.addProperty("firstChpaterCid", chapters.get(0).getAsJsonObject().get("cid").getAsString());
        book.add("lastChapterCid", last.get("cid"));
        book.add("lastChapterName", last.get("chapterName"));
        return book;
    }

    private String bind(String userId) {
        JsonObject answer = new JsonObject();
        if (userId == null || userId.isEmpty() || "8000000".equals(userId)) {
            answer.addProperty("state", "401");
            answer.addProperty("message", "请先登录");
            return answer.toString();
        }
        String token = "mg-" + UUID.randomUUID();
        mTokens.put(token, userId);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        answer.addProperty("state", "200");
        answer.add("data", data);
        return answer.toString();
    }

    /** The account of a bound token (a user absent from the data has no tickets); else refused. */
    private JsonObject account(String token) {
        String userId = token == null ? null : mTokens.get(token);
        if (userId == null) {
            throw new IllegalArgumentException("unknown token");
        }
        JsonObject account = mAccounts.get(userId);
        if (account == null) {
            account = mData.getAsJsonObject("accounts").getAsJsonObject(userId);
            account = account == null ? new JsonObject() : account.deepCopy();
            if (!account.has("balance")) {
                account.addProperty("balance", "0");
                account.add("records", new JsonArray());
            }
            mAccounts.put(userId, account);
        }
        return account;
    }

    private String records(String token, int pageIndex, int pageCount) {
        JsonArray all = account(token).getAsJsonArray("records");
        JsonArray page = new JsonArray();
        for (int i = (pageIndex - 1) * pageCount; i >= 0 && i < all.size() && page.size() < pageCount; i++) {
            page.add(all.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("totalPage", Math.max(1, (all.size() + pageCount - 1) / pageCount));
        answer.add("recordList", page);
        return answer.toString();
    }

    private JsonObject book(String bid) {
        for (JsonElement b : mData.getAsJsonArray("books")) {
            if (b.getAsJsonObject().get("bid").getAsString().equals(bid)) {
                return b.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("no such book: " + bid);
    }

    private int indexOf(JsonArray chapters, String cid) {
        for (int i = 0; i < chapters.size(); i++) {
            if (chapters.get(i).getAsJsonObject().get("cid").getAsString().equals(cid)) {
                return i;
            }
        }
        throw new IllegalArgumentException("no such chapter: " + cid);
    }

    /** A chapter page: its text when free, else the offer to buy it (and the next 10 or 20). */
    private String chapter(String bid, String cid, String token) {
        JsonObject answer = new JsonObject();
        if (token == null || !mTokens.containsKey(token)) {
            answer.addProperty("loginSubmitUrl", "/sso/auth");
            return answer.toString();
        }
        JsonObject book = book(bid);
        JsonArray chapters = book.getAsJsonArray("chapters");
        int at = indexOf(chapters, cid);
        JsonObject chapter = chapters.get(at).getAsJsonObject();
        if (chapter.get("feeType").getAsInt() == 0 || mBought.contains(mTokens.get(token) + "/" + bid + "/" + cid)) {
            answer.add("content", chapter.get("content"));
            answer.add("name", chapter.get("chapterName"));
            answer.addProperty("chapterSort", String.valueOf(at + 1));
            answer.addProperty("preChapterId", at > 0 ? chapters.get(at - 1).getAsJsonObject().get("cid").getAsString() : "");
            answer.addProperty("nextChapterId", at + 1 < chapters.size() ? chapters.get(at + 1).getAsJsonObject().get("cid").getAsString() : "");
            return answer.toString();
        }
        BigDecimal price = new BigDecimal(book.get("price").getAsString());
        String buy = mUrl + WAP + "/r/p/buy?token=" + token + "&bid=" + bid + "&cid=" + cid + "&count=";
        answer.addProperty("ChapterName", chapter.get("chapterName").getAsString());
        answer.addProperty("ticketBalance", account(token).get("balance").getAsString());
        answer.addProperty("orderUrl", buy + 1);
        answer.addProperty("verifyCodePicUrl", "/r/p/verify.png");
        // A batch is priced as its order charges: the unbought paid chapters it holds.
        String userId = mTokens.get(token);
        answer.addProperty("tenPrice", price.multiply(BigDecimal.valueOf(toPay(userId, bid, chapters, at, 10).size())).toPlainString());
        answer.addProperty("buyTenUrl", buy + 10);
        answer.addProperty("twentyPrice", price.multiply(BigDecimal.valueOf(toPay(userId, bid, chapters, at, 20).size())).toPlainString());
        answer.addProperty("buyTwentyUrl", buy + 20);
        return answer.toString();
    }

    /** The paid chapters the user has not bought among count chapters from the one at from. */
    private JsonArray toPay(String userId, String bid, JsonArray chapters, int from, int count) {
        JsonArray toPay = new JsonArray();
        for (int i = from; i < chapters.size() && count-- > 0; i++) {
            JsonObject chapter = chapters.get(i).getAsJsonObject();
            if (chapter.get("feeType").getAsInt() != 0
                    && !mBought.contains(userId + "/" + bid + "/" + chapter.get("cid").getAsString())) {
                toPay.add(chapter);
            }
        }
        return toPay;
    }

    /** Buys the chapter and the ones after it, up to count, for the token's user when paid. */
    private synchronized String buy(String token, String bid, String cid, int count) {
        String userId = token == null ? null : mTokens.get(token);
        if (userId == null || !mPaid) {
            throw new IllegalStateException("unpaid");
        }
        JsonObject book = book(bid);
        JsonArray chapters = book.getAsJsonArray("chapters");
        JsonArray bought = toPay(userId, bid, chapters, indexOf(chapters, cid), count);
        JsonObject account = account(token);
        int cost = bought.size() * book.get("price").getAsInt();
        int balance = account.get("balance").getAsInt();
        if (cost > balance) {
            throw new IllegalStateException("balance low");
        }
        account.addProperty("balance", String.valueOf(balance - cost));
        for (JsonElement c : bought) {
            JsonObject chapter = c.getAsJsonObject();
            mBought.add(userId + "/" + bid + "/" + chapter.get("cid").getAsString());
            JsonObject record = new JsonObject();
            record.addProperty("contentName", book.get("showName").getAsString() + " "
                    + chapter.get("chapterName").getAsString());
            record.addProperty("fee", String.valueOf(cost / bought.size()));
            record.addProperty("chargeTime", new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()));
            record.addProperty("payMode", "书券");
            JsonArray records = new JsonArray();
            records.add(record);
            records.addAll(account.getAsJsonArray("records"));
            account.add("records", records);
        }
        return "ok";
    }
}
