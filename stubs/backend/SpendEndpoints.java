/*
 * Stand-in for the spend ("spend") server of the app's back end (not the maker's server): whole-book
 * and chapter purchases priced from data/spend.json and books.json (comic chapters from
 * comics.json; audio books of audio_books.json are sold whole) and paid from the user's one balance (BackendServer, from accounts.json) after the
 * member chapters named in vipCouponCount (the member's count of data/spend.json, less those used) and
 * the coupons named in beanId, the history of those purchases, direct (RDO) orders (pending unless a
 * test's own call sets them paid; a paid one buys the whole book), the chapter batches on offer (of the paid chapters, as BookshelfEndpoints.isPaid counts them, not bought yet), the coupons a user holds
 * (data/spend.json, each used once, for its "bookId" or any book) that match an order, and
 * comments on rewards. An order whose
 * price differs from the computed one answers "price changed" (13) with the new price. Purchase,
 * batch and match answers are M9 text (standard Base64 of UTF-8), as the app's readers take them;
 * reward comments are plain JSON.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class SpendEndpoints {

    private final BackendServer mServer;
    /** Coupons used: user id and bean id joined by "/". */
    private final java.util.Set<String> mUsedBeans = new java.util.HashSet<String>();
    /** Member chapters used, by user id. */
    private final Map<String, Integer> mUsedMemberChapters = new java.util.HashMap<String, Integer>();
    /** Direct (RDO) orders made: transaction id, user id, book id, chapter id, status. */
    private final List<String[]> mDirectOrders = new ArrayList<String[]>();
    private boolean mDirectPaid;
    /** Purchases made: user id, book id, chapter (or book) name, price, time, chapter id ("" for a book), time in ms. */
    private final List<String[]> mPurchases = new ArrayList<String[]>();
    private int mCommentCount;
    /** The spend endpoints of each server, for the cover's payState. */
    private static final Map<BackendServer, SpendEndpoints> sByServer = new WeakHashMap<BackendServer, SpendEndpoints>();

    private SpendEndpoints(BackendServer server) {
        mServer = server;
    }

    public static SpendEndpoints register(BackendServer server) {
        final SpendEndpoints spend = new SpendEndpoints(server);
        synchronized (sByServer) {
            sByServer.put(server, spend);
        }
        // SingleBookBuyListener (act full / full_direct) and BatchChapterBuyModel (act chapter).
        server.addEndpoint("/spend/api/buy/chapter", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                return PaymentEndpoints.m9encode(spend.buy(params).toString());
            }
        });
        // ChapterBargainRequest: the chapter batches on offer from a chapter, with their prices.
        server.addEndpoint("/spend/api/buy/batch/info", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                return PaymentEndpoints.m9encode(spend.batchInfo(params).toString());
            }
        });
        // MatchBeanInfoModel: the user's coupons that fit the order, and the book's discount.
        server.addEndpoint("/spend/api/buy/bean/match", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                return PaymentEndpoints.m9encode(spend.matchBeans(params).toString());
            }
        });
        // PrivilegeMatchTask: the price of a batch once member-privilege chapters and coupons apply.
        server.addEndpoint("/spend/api/buy/privilege/match", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                return PaymentEndpoints.m9encode(spend.matchPrivilege(params).toString());
            }
        });
        // RewardCommentTask: a comment on a sent reward.
        server.addEndpoint("/spend/api/reward/comment", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                return spend.comment(params).toString();
            }
        });
        // PurchaseHistoryController: the user's purchases, of one book or (no bookId) of all, 10 a page.
        server.addEndpoint("/spend/api/buy/chapterHistory", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) {
                return PaymentEndpoints.m9encode(spend.history(params).toString());
            }
        });
        // DirectPayOrderRequest and DirectPayResultRequest: direct (RDO) orders and their status.
        server.addEndpoint("/spend/api/buy/direct/order", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                return PaymentEndpoints.m9encode(spend.directOrder(params).toString());
            }
        });
        server.addEndpoint("/spend/api/buy/direct/result", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) {
                return PaymentEndpoints.m9encode(spend.directResult(params).toString());
            }
        });
        return spend;
    }

    /**
     * For tests only: direct orders made from now on are paid (status 8888), else pending (200);
     * paid also settles the orders still pending.
     */
    public synchronized void setDirectOrdersPaid(boolean paid) {
        mDirectPaid = paid;
        for (String[] order : mDirectOrders) {
            if (paid) {
                order[4] = "8888";
            }
        }
    }

    /** The last direct order of the book, as a book's privilege names it (empty if none). */
    static JsonObject directTransaction(BackendServer server, String bookId) {
        JsonObject info = new JsonObject();
        SpendEndpoints spend;
        synchronized (sByServer) {
            spend = sByServer.get(server);
        }
        if (spend != null) {
            synchronized (spend) {
                for (String[] order : spend.mDirectOrders) {
                    if (order[2].equals(bookId)) {
                        info.addProperty("transaction_Id", order[0]);
                        info.addProperty("transactionStatus", Integer.parseInt(order[4]));
                    }
                }
            }
        }
        return info;
    }

    /** The user's wallet as a book's privilege names it: balance, member chapters, coupons, unused bean tickets. */
    static JsonObject wallet(BackendServer server, String userId) throws IOException {
        JsonObject wallet = new JsonObject();
        wallet.addProperty("balance", String.valueOf(server.getBalance(userId)));
        JsonObject privileges = null;
        for (JsonElement item : server.readData("spend.json").getAsJsonObject().getAsJsonArray("privileges")) {
            if (item.getAsJsonObject().get("userId").getAsString().equals(userId)) {
                privileges = item.getAsJsonObject();
            }
        }
        SpendEndpoints spend;
        synchronized (sByServer) {
            spend = sByServer.get(server);
        }
        int used = 0;
        if (spend != null) {
            synchronized (spend) {
                used = spend.mUsedMemberChapters.containsKey(userId) ? spend.mUsedMemberChapters.get(userId) : 0;
            }
        }
        wallet.addProperty("chapterCouponNum", privileges == null ? 0 : privileges.get("chapterCouponNum").getAsInt() - used);
        wallet.addProperty("fullCouponNum", privileges == null ? 0 : privileges.get("fullCouponNum").getAsInt());
        int tickets = 0;
        for (JsonElement item : server.readData("spend.json").getAsJsonObject().getAsJsonArray("beans")) {
            JsonObject bean = item.getAsJsonObject();
            if (bean.get("userId").getAsString().equals(userId)) {
                tickets++;
                if (spend != null) {
                    synchronized (spend) {
                        tickets -= spend.mUsedBeans.contains(userId + "/" + bean.get("beanId").getAsString()) ? 1 : 0;
                    }
                }
            }
        }
        wallet.addProperty("ticketNum", String.valueOf(tickets));
        return wallet;
    }

    /** For tests only: sets the user's balance (the server's one balance of the user). */
    public void setBalance(String userId, int balance) {
        mServer.setBalance(userId, balance);
    }

    /** Whether the user has bought the whole book on the server (false where no spend endpoints run). */
    static boolean hasBoughtBook(BackendServer server, String userId, String bookId) {
        return hasBought(server, userId, bookId, "");
    }

    /** Whether the user has bought the chapter, or the whole book, on the server. */
    static boolean hasBoughtChapter(BackendServer server, String userId, String bookId, String chapterId) {
        return hasBoughtBook(server, userId, bookId) || hasBought(server, userId, bookId, chapterId);
    }

    private static boolean hasBought(BackendServer server, String userId, String bookId, String chapterId) {
        SpendEndpoints spend;
        synchronized (sByServer) {
            spend = sByServer.get(server);
        }
        if (spend == null) {
            return false;
        }
        synchronized (spend) {
            for (String[] purchase : spend.mPurchases) {
                if (purchase[0].equals(userId) && purchase[1].equals(bookId) && purchase[5].equals(chapterId)) {
                    return true;
                }
            }
            // a paid direct (RDO) order buys the whole book
            for (String[] order : spend.mDirectOrders) {
                if (chapterId.isEmpty() && order[1].equals(userId) && order[2].equals(bookId) && order[4].equals("8888")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The privilege answer's buy state of the user's book: the chapters bought after the asked
     * lastBuyTime (ms; a whole book bought counts as all its paid chapters) as buyDiffCids, and the
     * time of the latest purchase as lastBuyTime; nothing where the user bought none of it.
     */
    static void addBuyState(BackendServer server, JsonObject book, String userId, String since, JsonObject entry) {
        SpendEndpoints spend;
        synchronized (sByServer) {
            spend = sByServer.get(server);
        }
        if (spend == null) {
            return;
        }
        long after = since != null && since.matches("\\d+") ? Long.parseLong(since) : 0;
        long latest = 0;
        JsonArray cids = new JsonArray();
        synchronized (spend) {
            for (String[] purchase : spend.mPurchases) {
                if (!purchase[0].equals(userId) || !purchase[1].equals(book.get("bookId").getAsString())) {
                    continue;
                }
                long time = Long.parseLong(purchase[6]);
                latest = Math.max(latest, time);
                if (time > after && !purchase[5].isEmpty()) {
                    cids.add(purchase[5]);
                }
                for (int i = 1; time > after && purchase[5].isEmpty() && i <= book.get("chapterNum").getAsInt(); i++) {
                    if (BookshelfEndpoints.isPaid(book, i)) {
                        cids.add(BookshelfEndpoints.chapterId(book, i));
                    }
                }
            }
        }
        if (latest > 0) {
            entry.addProperty("lastBuyTime", String.valueOf(latest));
            entry.add("buyDiffCids", cids);
        }
    }

    public int getBalance(String userId) {
        return mServer.getBalance(userId);
    }

    private synchronized JsonObject buy(Map<String, String> params) throws IOException {
        String userId = params.get("user_id");
        String bookId = params.get("bookId");
        String act = params.get("act");
        JsonObject price = find("spend.json", "prices", bookId);
        JsonObject book = BookshelfEndpoints.findBook(mServer, bookId);
        book = book != null ? book : mServer.findById("audio_books.json", "bookId", bookId);
        JsonObject comic = book == null ? mServer.findById("comics.json", "bookId", bookId) : null;
        JsonObject info = new JsonObject();
        info.addProperty("bookId", bookId);
        JsonObject data = new JsonObject();
        data.add("info", info);
        JsonObject answer = new JsonObject();
        answer.addProperty("state", "200");
        answer.add("data", data);
        if (!mServer.knowsUser(userId)) {
            return result(answer, info, "5", "请先登录", 0, userId);
        }
        // A book none of whose chapters is paid (BookshelfEndpoints.isPaid: its last one is free) is not sold.
        if (comic == null && (price == null || book == null) || comic != null && !"chapter".equals(act)
                || book != null && book.has("chapterNum") && !BookshelfEndpoints.isPaid(book, book.get("chapterNum").getAsInt())) {
            return result(answer, info, "13", "购买失败", 0, userId);
        }
        int cost;
        int memberChapters = 0;
        JsonArray bought = new JsonArray();
        if (comic != null) {
            // A comic's chapters are priced one by one in comics.json; its ids are the data's.
            JsonArray chapters = comic.getAsJsonArray("chapters");
            int first = 0;
            while (first < chapters.size() && !chapters.get(first).getAsJsonObject().get("id").getAsString()
                    .equals(params.get("firstPayCid"))) {
                first++;
            }
            int sum = 0;
            for (int i = first; i < Math.min(chapters.size(), first + Math.max(1,
                    Integer.parseInt(params.get("chapterCount")))); i++) {
                sum += chapters.get(i).getAsJsonObject().get("price").getAsInt();
                bought.add(chapters.get(i).getAsJsonObject().get("id"));
            }
            if (bought.size() == 0) {
                return result(answer, info, "13", "购买失败", 0, userId);
            }
            cost = (sum * comic.get("discount").getAsInt() + 99) / 100;
        } else if ("chapter".equals(act)) {
            // The paid chapters not bought yet, from the one named on; a single chapter's order
            // (BUY_TYPE_CHAPTER) names no count: the one chapter.
            List<Integer> chapters = unboughtPaidChapters(book, userId, chapterIndex(params.get("firstPayCid")));
            int count = Math.min(Math.max(1, Integer.parseInt(params.get("chapterCount"))), chapters.size());
            if (count == 0) {
                return result(answer, info, "13", "购买失败", 0, userId);
            }
            cost = (count * price.get("chapterPrice").getAsInt() * discount(book) + 99) / 100;
            // The member chapters the order names (vipCouponCount), as many as the member has left, are free.
            memberChapters = Math.min(count, Math.min(Integer.parseInt(params.get("vipCouponCount")),
                    wallet(mServer, userId).get("chapterCouponNum").getAsInt()));
            for (int i = 0; i < count; i++) {
                bought.add(BookshelfEndpoints.chapterId(book, chapters.get(i)));
            }
        } else {
            cost = price.get("fullPrice").getAsInt() * discount(book) / 100;
        }
        String asked = params.get("price");
        if (asked != null && asked.matches("\\d+(\\.\\d+)?") && Float.parseFloat(asked) != cost) {
            return result(answer, info, "13", "价格已变动", cost, userId);
        }
        // The coupons named in beanId ("_"-joined, "-1" for none) that the user holds unused pay first.
        List<String> beans = new ArrayList<String>();
        int deduct = memberChapters == 0 ? 0 : cost - ((bought.size() - memberChapters) * price.get("chapterPrice").getAsInt()
                * discount(book) + 99) / 100;
        String named = "_" + params.get("beanId") + "_";
        for (JsonElement item : mServer.readData("spend.json").getAsJsonObject().getAsJsonArray("beans")) {
            JsonObject bean = item.getAsJsonObject();
            String key = userId + "/" + bean.get("beanId").getAsString();
            if (deduct < cost && fits(bean, userId, bookId) && !mUsedBeans.contains(key)
                    && named.contains("_" + bean.get("beanId").getAsString() + "_")) {
                deduct += bean.get("beanPrice").getAsInt();
                beans.add(key);
            }
        }
        if (!mServer.spend(userId, Math.max(0, cost - deduct))) {
            return result(answer, info, "10", "余额不足", cost, userId);
        }
        mUsedBeans.addAll(beans);
        if (memberChapters > 0) {
            mUsedMemberChapters.put(userId, memberChapters + (mUsedMemberChapters.containsKey(userId)
                    ? mUsedMemberChapters.get(userId) : 0));
        }
        Date now = new Date();
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now);
        for (int i = 0; i < bought.size(); i++) {
            String id = bought.get(i).getAsString();
            mPurchases.add(new String[] {userId, bookId, comic != null ? chapterOf(comic, id).get("name").getAsString()
                    : BookshelfEndpoints.chapterName(chapterIndex(id)), String.valueOf(cost / bought.size()), time, id,
                    String.valueOf(now.getTime())});
        }
        if (bought.size() == 0) {
            mPurchases.add(new String[] {userId, bookId, book.get("bookName").getAsString(),
                    String.valueOf(cost), time, "", String.valueOf(now.getTime())});
        }
        // A book that grants month tickets with each purchase names their number in spend.json;
        // they join the user's month tickets.
        if (price != null && price.has("monthTickets")) {
            mServer.giveMonthTickets(userId, price.get("monthTickets").getAsInt());
            JsonObject ticket = new JsonObject();
            ticket.addProperty("message", "本次购买获赠%s张月票");
            ticket.addProperty("num", price.get("monthTickets").getAsString());
            data.add("sendMonthTicket", ticket);
        }
        if (bought.size() > 0) {
            JsonObject chapterInfo = new JsonObject();
            chapterInfo.addProperty("cid", bought.get(0).getAsString());
            chapterInfo.addProperty("payCount", bought.size());
            chapterInfo.add("payChapterList", bought);
            answer.add("chapterInfo", chapterInfo);
        }
        return result(answer, info, "1", "购买成功", cost, userId);
    }

    private static JsonObject chapterOf(JsonObject comic, String id) {
        for (JsonElement chapter : comic.getAsJsonArray("chapters")) {
            if (chapter.getAsJsonObject().get("id").getAsString().equals(id)) {
                return chapter.getAsJsonObject();
            }
        }
        return null;
    }

    /** The whole book's price in beans as buy() charges it (spend.json's fullPrice at the book's discount); null where it has none. */
    static String wholeBookPrice(BackendServer server, JsonObject book) throws IOException {
        for (JsonElement item : server.readData("spend.json").getAsJsonObject().getAsJsonArray("prices")) {
            if (item.getAsJsonObject().get("bookId").getAsString().equals(book.get("bookId").getAsString())) {
                return String.valueOf(item.getAsJsonObject().get("fullPrice").getAsInt() * discount(book) / 100);
            }
        }
        return null;
    }

    /** The book's discount in percent (100 where the data names none). */
    private static int discount(JsonObject book) {
        return book.has("discount") ? book.get("discount").getAsInt() : 100;
    }

    /** The paid chapters (BookshelfEndpoints.isPaid) of the book, from the given one on, that the user has not bought. */
    private List<Integer> unboughtPaidChapters(JsonObject book, String userId, int from) {
        List<Integer> chapters = new ArrayList<Integer>();
        for (int i = Math.max(1, from); i <= book.get("chapterNum").getAsInt(); i++) {
            if (BookshelfEndpoints.isPaid(book, i) && !hasBoughtChapter(mServer, userId, book.get("bookId").getAsString(),
                    BookshelfEndpoints.chapterId(book, i))) {
                chapters.add(i);
            }
        }
        return chapters;
    }

    /** Batches of 10, 20 and 50 chapters (type 2) and the rest of the book (type 3) of the paid chapters not bought yet, from the given chapter's first one on. */
    private synchronized JsonObject batchInfo(Map<String, String> params) throws IOException {
        JsonObject answer = new JsonObject();
        String userId = params.get("user_id");
        JsonObject book = BookshelfEndpoints.findBook(mServer, params.get("bookId"));
        JsonObject price = find("spend.json", "prices", params.get("bookId"));
        if (!mServer.knowsUser(userId) || book == null || price == null) {
            answer.addProperty("state", 404);
            answer.addProperty("message", "用户或书籍不存在");
            return answer;
        }
        List<Integer> chapters = unboughtPaidChapters(book, userId, chapterIndex(params.get("chapterId")));
        int first = chapters.isEmpty() ? chapterIndex(params.get("chapterId")) : chapters.get(0);
        int rest = chapters.size();
        JsonArray beans = beans(userId, params.get("bookId"));
        int discount = discount(book);
        JsonArray batches = new JsonArray();
        List<Integer> counts = new ArrayList<Integer>();
        for (int count : new int[]{10, 20, 50}) {
            if (count < rest) {
                counts.add(count);
            }
        }
        if (rest > 0) {
            counts.add(rest);
        }
        for (int count : counts) {
            int org = count * price.get("chapterPrice").getAsInt();
            JsonObject batch = new JsonObject();
            batch.addProperty("type", count == rest ? 3 : 2);
            batch.addProperty("chapterCount", count);
            batch.addProperty("orgPrice", org);
            batch.addProperty("curPrice", (org * discount + 99) / 100);
            batch.addProperty("discount", discount);
            batch.add("beanIds", beanIds(beans));
            batch.addProperty("lastChapterId", BookshelfEndpoints.chapterId(book, chapters.get(count - 1)));
            batch.addProperty("lastChapterName", BookshelfEndpoints.chapterName(chapters.get(count - 1)));
            batches.add(batch);
        }
        JsonObject batchInfo = new JsonObject();
        batchInfo.addProperty("chapterId", first);
        batchInfo.addProperty("chapterName", BookshelfEndpoints.chapterName(first));
        batchInfo.add("info", batches);
        JsonObject data = new JsonObject();
        data.add("bookId", book.get("bookId"));
        data.add("bookName", book.get("bookName"));
        data.add("userInfo", wallet(mServer, userId));
        data.add("batchInfo", batchInfo);
        data.add("beanInfo", beans);
        // the chapters of this book that the user has bought already
        JsonArray boughtIds = new JsonArray();
        for (String[] purchase : mPurchases) {
            if (purchase[0].equals(userId) && purchase[1].equals(params.get("bookId")) && !purchase[5].isEmpty()) {
                boughtIds.add(purchase[5]);
            }
        }
        data.add("buyDiffCids", boughtIds);
        answer.addProperty("state", 200);
        answer.add("data", data);
        return answer;
    }

    private synchronized JsonObject directOrder(Map<String, String> params) throws IOException {
        JsonObject answer = new JsonObject();
        if (!mServer.knowsUser(params.get("user_id"))
                || BookshelfEndpoints.findBook(mServer, params.get("bookId")) == null) {
            answer.addProperty("state", 404);
            return answer;
        }
        String transactionId = "rdo-" + (mDirectOrders.size() + 1);
        mDirectOrders.add(new String[] {transactionId, params.get("user_id"), params.get("bookId"),
                params.get("chapterId"), mDirectPaid ? "8888" : "200"});
        JsonObject data = new JsonObject();
        data.addProperty("transactionId", transactionId);
        answer.addProperty("state", 200);
        answer.add("data", data);
        return answer;
    }

    /** The user's last direct order of the book, named by its transaction or its chapter id. */
    private synchronized JsonObject directResult(Map<String, String> params) {
        String[] found = null;
        for (String[] order : mDirectOrders) {
            if (order[1].equals(params.get("user_id")) && order[2].equals(params.get("bookId"))
                    && (order[0].equals(params.get("chapterId")) || order[3].equals(params.get("chapterId")))) {
                found = order;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("istransaction", found == null ? 0 : 1);
        if (found != null) {
            JsonObject info = new JsonObject();
            info.addProperty("transaction_status", found[4]);
            info.addProperty("transaction_id", found[0]);
            data.add("transactioninfo", info);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("state", 200);
        answer.addProperty("message", "");
        answer.add("data", data);
        return answer;
    }

    private synchronized JsonObject history(Map<String, String> params) {
        String bookId = params.get("bookId");
        int page = Integer.parseInt(params.get("page"));
        JsonArray items = new JsonArray();
        int index = 0;
        for (String[] purchase : mPurchases) {
            if (purchase[0].equals(params.get("user_id"))
                    && (bookId == null || bookId.isEmpty() || purchase[1].equals(bookId))
                    && index++ / 10 == page - 1) {
                JsonObject item = new JsonObject();
                item.addProperty("chapterName", purchase[2]);
                item.addProperty("price", purchase[3]);
                item.addProperty("time", purchase[4]);
                items.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("pageIndex", String.valueOf(page));
        answer.add("items", items);
        return answer;
    }

    /** The chapter's place in the book; catalog ids are bookId_index. */
    private static int chapterIndex(String chapterId) {
        return Integer.parseInt(chapterId.substring(chapterId.lastIndexOf('_') + 1));
    }

    /** Whether the coupon is the user's and good for the book (its own, or any where it names none). */
    private static boolean fits(JsonObject bean, String userId, String bookId) {
        return bean.get("userId").getAsString().equals(userId)
                && (!bean.has("bookId") || bean.get("bookId").getAsString().equals(bookId));
    }

    /** The user's unused coupons of data/spend.json that fit the book. */
    private JsonArray beans(String userId, String bookId) throws IOException {
        JsonArray beans = new JsonArray();
        for (JsonElement item : mServer.readData("spend.json").getAsJsonObject().getAsJsonArray("beans")) {
            JsonObject bean = item.getAsJsonObject();
            if (fits(bean, userId, bookId) && !mUsedBeans.contains(userId + "/" + bean.get("beanId").getAsString())) {
                beans.add(bean);
            }
        }
        return beans;
    }

    private static JsonArray beanIds(JsonArray beans) {
        JsonArray beanIds = new JsonArray();
        for (JsonElement bean : beans) {
            beanIds.add(bean.getAsJsonObject().get("beanId"));
        }
        return beanIds;
    }

    /** The user's unused coupons in data/spend.json that fit the book; the discount is the book's. */
    private synchronized JsonObject matchBeans(Map<String, String> params) throws IOException {
        JsonObject answer = new JsonObject();
        JsonObject book = BookshelfEndpoints.findBook(mServer, params.get("bookId"));
        if (book == null) {
            book = mServer.findById("comics.json", "bookId", params.get("bookId"));
        }
        book = book != null ? book : mServer.findById("audio_books.json", "bookId", params.get("bookId"));
        if (!mServer.knowsUser(params.get("user_id")) || book == null) {
            answer.addProperty("state", 404);
            answer.addProperty("message", "用户或书籍不存在");
            return answer;
        }
        JsonArray beanInfo = beans(params.get("user_id"), params.get("bookId"));
        JsonObject data = new JsonObject();
        data.add("beanIds", beanIds(beanInfo));
        data.add("beanInfo", beanInfo);
        data.addProperty("discount", discount(book));
        answer.addProperty("state", 200);
        answer.add("data", data);
        return answer;
    }

    /** Privilege chapters (at most the batch) are free; the named coupons the user holds pay part of the rest. */
    private synchronized JsonObject matchPrivilege(Map<String, String> params) throws IOException {
        JsonObject answer = new JsonObject();
        JsonObject price = find("spend.json", "prices", params.get("bookId"));
        if (price == null) {
            answer.addProperty("state", 404);
            answer.addProperty("message", "书籍不存在");
            return answer;
        }
        int count = Integer.parseInt(params.get("chapterCount"));
        int vip = Math.min(Integer.parseInt(params.get("vipChapterCount")), count);
        int org = count * price.get("chapterPrice").getAsInt();
        int cur = (count - vip) * price.get("chapterPrice").getAsInt();
        String beanIds = "_" + params.get("beanIds") + "_";
        int deduct = 0;
        for (JsonElement item : mServer.readData("spend.json").getAsJsonObject().getAsJsonArray("beans")) {
            JsonObject bean = item.getAsJsonObject();
            if (fits(bean, params.get("user_id"), params.get("bookId"))
                    && !mUsedBeans.contains(params.get("user_id") + "/" + bean.get("beanId").getAsString())
                    && beanIds.contains("_" + bean.get("beanId").getAsString() + "_")) {
                deduct += bean.get("beanPrice").getAsInt();
            }
        }
        deduct = Math.min(deduct, cur);
        JsonObject data = new JsonObject();
        data.addProperty("orgPrice", String.valueOf(org));
        data.addProperty("curPrice", String.valueOf(cur - deduct));
        data.addProperty("ticketDeductPrice", String.valueOf(deduct));
        data.addProperty("vipChapterCount", vip);
        data.addProperty("code", "0");
        data.addProperty("msg", "");
        answer.addProperty("state", 200);
        answer.add("data", data);
        return answer;
    }

    private JsonObject result(JsonObject answer, JsonObject info, String code, String msg, int cost,
                              String userId) throws IOException {
        info.addProperty("code", code);
        info.addProperty("msg", msg);
        info.addProperty("price", String.valueOf(cost));
        // the user's wallet after the order: balance, member chapters and whole books left, bean tickets
        for (Map.Entry<String, JsonElement> entry : wallet(mServer, userId).entrySet()) {
            info.add(entry.getKey(), entry.getValue());
        }
        answer.addProperty("message", msg);
        return answer;
    }

    private synchronized JsonObject comment(Map<String, String> params) throws IOException {
        JsonObject answer = new JsonObject();
        if (!mServer.knowsUser(params.get("user_id"))) {
            answer.addProperty("status", 401);
            answer.addProperty("message", "请先登录");
            return answer;
        }
        String text = params.get("text");
        if (text == null || text.trim().isEmpty()) {
            answer.addProperty("status", 400);
            answer.addProperty("message", "评论不能为空");
            return answer;
        }
        JsonObject data = new JsonObject();
        data.addProperty("mid", String.valueOf(++mCommentCount));
        data.addProperty("pubTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        data.addProperty("comment", text);
        answer.addProperty("status", 200);
        answer.addProperty("message", "评论成功");
        answer.add("data", data);
        return answer;
    }

    private JsonObject find(String file, String list, String id) throws IOException {
        return find(file, list, id, "bookId");
    }

    private JsonObject find(String file, String list, String id, String idName) throws IOException {
        JsonElement root = mServer.readData(file);
        JsonArray items = list == null ? root.getAsJsonArray() : root.getAsJsonObject().getAsJsonArray(list);
        for (JsonElement item : items) {
            JsonObject object = item.getAsJsonObject();
            if (object.get(idName).getAsString().equals(id)) {
                return object;
            }
        }
        return null;
    }
}
