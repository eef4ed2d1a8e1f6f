/*
 * Stand-in for the book server's ticket, gift and reward endpoints, added
 * to BackendServer: a book's month/recommend ticket standing (with the titles the vote dialogs
 * show; the books of books.json, paid_books.json and comics.json) and the vote-rank tabs, the gift list,
 * a gift or a reward sent from the user's one balance (BackendServer), replies to rewards, dou-ticket
 * claims and the reading/sharing trigger upload. Counts, ranks, gifts and rewards come from
 * data/monthly_rewards.json; what is spent, given, voted, claimed and earned is kept while the
 * server runs. Answers are plain JSON {"status", "message", "data"}; the dou-ticket list and claim
 * answer M9-encoded (Base64) JSON {"state", "message", "data"}, as BaseRequest decodes it.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MonthlyRewardsEndpoints {

    private static final String DATA = "monthly_rewards.json";

    /** Fans given per user and book. */
    private final Map<String, Integer> mFans = new ConcurrentHashMap<String, Integer>();
    /** Month tickets voted per user and per book. */
    private final Map<String, Integer> mVotedByUser = new ConcurrentHashMap<String, Integer>();
    private final Map<String, Integer> mVotedForBook = new ConcurrentHashMap<String, Integer>();
    /** Recommend tickets voted per user and per book. */
    private final Map<String, Integer> mRecommendedByUser = new ConcurrentHashMap<String, Integer>();
    private final Map<String, Integer> mRecommendedForBook = new ConcurrentHashMap<String, Integer>();
    /** Replies made to rewards. */
    private final java.util.concurrent.atomic.AtomicInteger mReplies = new java.util.concurrent.atomic.AtomicInteger();
    /** Recommend tickets earned per user and day ("user/date") by the trigger data uploaded. */
    private final Map<String, Integer> mEarned = new ConcurrentHashMap<String, Integer>();
    /** Dou tickets claimed per user, and the batches claimed ("user/batch"). */
    private final Map<String, JsonArray> mClaimed = new ConcurrentHashMap<String, JsonArray>();
    private final java.util.Set<String> mClaimedIds = java.util.Collections.synchronizedSet(new java.util.HashSet<String>());

    /** Adds the endpoints to the server. */
    public static MonthlyRewardsEndpoints register(final BackendServer server) {
        final MonthlyRewardsEndpoints state = new MonthlyRewardsEndpoints();
        // VoteRequest: the book's standing among the books for type 0 (month) or 1 (recommend).
        server.addEndpoint("/andapi/api/ticket/rank", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                JsonObject data = server.readData(DATA).getAsJsonObject();
                String kind = "1".equals(params.get("type")) ? "recommend" : "month";
                String bookId = params.get("bookId");
                if (!held(server, bookId)) {
                    return answer(404, "书籍不存在", null);
                }
                // A book without a row of "tickets" has none of the data's.
                JsonObject book = null;
                int rank = 1;
                int above = -1;
                for (JsonElement item : data.getAsJsonArray("tickets")) {
                    if (item.getAsJsonObject().get("bookId").getAsString().equals(bookId)) {
                        book = item.getAsJsonObject();
                    }
                }
                Map<String, Integer> voted = "month".equals(kind) ? state.mVotedForBook : state.mRecommendedForBook;
                int count = (book == null ? 0 : book.get(kind).getAsInt()) + count(voted, bookId);
                for (JsonElement item : data.getAsJsonArray("tickets")) {
                    int other = item.getAsJsonObject().get(kind).getAsInt()
                            + count(voted, item.getAsJsonObject().get("bookId").getAsString());
                    if (other > count) {
                        rank++;
                        above = above < 0 ? other : Math.min(above, other);
                    }
                }
                int balance = state.balance(server, kind, params.get("user_id"));
                JsonObject result = new JsonObject();
                result.addProperty("rank", String.valueOf(rank));
                result.addProperty("ticketNum", String.valueOf(count));
                // The titles the vote dialogs show: the month or the recommend rank, the gap to the next book up.
                boolean month = "month".equals(kind);
                result.addProperty("ticketNumTitle", month ? "本月月票" : "本周推荐票");
                result.addProperty("rankTitle", month ? "月票榜排名" : "推荐票榜排名");
                result.addProperty("rankName", month ? "月票榜" : "推荐票榜");
                result.addProperty("rankInfo", above < 0 ? "已是榜首" : "距上一名还差%s");
                result.addProperty("rankInfoPlaceHolder", above < 0 ? "" : (above - count + 1) + "张");
                result.addProperty("bookCoverUrl", BookCoverEndpoints.coverImageUrl(server, bookId));
                result.addProperty("ticketBalance", balance);
                result.addProperty("insterest", book == null ? "" : book.get("interest").getAsString());
                result.addProperty("rankType", params.get("type"));
                JsonArray votes = new JsonArray();
                for (JsonElement num : data.getAsJsonArray("voteNums")) {
                    JsonObject vote = new JsonObject();
                    vote.addProperty("title", num.getAsInt() + "张");
                    vote.addProperty("num", num.getAsInt());
                    vote.addProperty("voteId", "v" + num.getAsInt());
                    votes.add(vote);
                }
                result.add("voteList", votes);
                JsonArray rewards = new JsonArray();
                for (JsonElement item : data.getAsJsonArray("gifts")) {
                    JsonObject gift = item.getAsJsonObject();
                    JsonObject reward = new JsonObject();
                    reward.addProperty("giftId", gift.get("id").getAsString());
                    reward.addProperty("giftName", gift.get("title").getAsString());
                    reward.addProperty("num", gift.get("monthTickets").getAsInt());
                    reward.addProperty("mGiftPrice", gift.get("price").getAsFloat());
                    rewards.add(reward);
                }
                result.add("rewardInfo", rewards);
                return answer(200, "ok", result);
            }
        });
        // TabListRequest: the tabs of the vote-rank page, each page a rank of the interest.
        server.addEndpoint("/andapi/api/ticket/rank/tabs", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                JsonObject result = new JsonObject();
                result.add("tabList", server.readData(DATA).getAsJsonObject().get("rankTabs"));
                result.addProperty("position", 0);
                return answer(200, "ok", result);
            }
        });
        // GiftListTask: the gifts, the time they last changed and the latest rewards.
        server.addEndpoint("/andapi/api/reward/gift/list", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                JsonObject data = server.readData(DATA).getAsJsonObject();
                JsonObject cacheInfo = new JsonObject();
                cacheInfo.add("updateTime", data.get("giftUpdateTime"));
                JsonArray gifts = new JsonArray();
                for (JsonElement item : data.getAsJsonArray("gifts")) {
                    JsonObject gift = item.getAsJsonObject().deepCopy();
                    gift.remove("monthTickets");
                    gifts.add(gift);
                }
                JsonObject giftData = new JsonObject();
                giftData.add("giftList", gifts);
                JsonObject result = new JsonObject();
                result.add("cacheInfo", cacheInfo);
                result.add("giftData", giftData);
                result.add("tips", data.get("tips"));
                return answer(200, "ok", result);
            }
        });
        // RewardSendTask: 401 unknown user, 405 no such gift, 402 price changed, 407 balance short;
        // the gift's month tickets go to bookId's count, and ticketBalance is the user's month tickets left.
        server.addEndpoint("/andapi/api/reward/gift/send", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                String userId = params.get("user_id");
                if (!server.knowsUser(userId)) {
                    return answer(401, "请先登录", null);
                }
                JsonObject gift = null;
                for (JsonElement item : server.readData(DATA).getAsJsonObject().getAsJsonArray("gifts")) {
                    if (item.getAsJsonObject().get("id").getAsString().equals(params.get("giftId"))) {
                        gift = item.getAsJsonObject();
                    }
                }
                if (gift == null) {
                    return answer(405, "礼物已下架", null);
                }
                float price = gift.get("price").getAsFloat();
                if (Float.parseFloat(params.get("price")) != price) {
                    return answer(402, "礼物价格已变动", null);
                }
                synchronized (state) {
                    if (!server.spend(userId, Math.round(price))) {
                        return answer(407, "余额不足", null);
                    }
                    String key = userId + "/" + params.get("bookId");
                    Integer fans = state.mFans.get(key);
                    state.mFans.put(key, (fans == null ? 0 : fans) + gift.get("fans").getAsInt());
                    // The gift's month tickets are voted for the book; the user's own are left as they were.
                    String bookId = params.get("bookId");
                    state.mVotedForBook.put(bookId, count(state.mVotedForBook, bookId) + gift.get("monthTickets").getAsInt());
                    JsonObject ticket = new JsonObject();
                    ticket.addProperty("code", 200);
                    ticket.addProperty("balance", state.balance(server, "month", userId));
                    JsonObject result = new JsonObject();
                    result.addProperty("balance", String.valueOf(server.getBalance(userId)));
                    result.addProperty("fansCount", state.mFans.get(key));
                    result.addProperty("logId", key + "/" + System.currentTimeMillis());
                    result.addProperty("giftId", gift.get("id").getAsString());
                    result.addProperty("giftPrice", price);
                    result.add("ticketBalance", ticket);
                    return answer(200, "ok", result);
                }
            }
        });
        // VoteMonthTicketTask: userId gives the num of month tickets of voteId ("v" + num) to
        // bookId; a guest must log in (2124003), a short balance is refused (2124103).
        server.addEndpoint("/andapi/andapi", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                return state.vote(server, params, "month", state.mVotedByUser, state.mVotedForBook, "月票不足");
            }
        });
        // VoteTicketUploadTask: userId gives the num of recommend tickets of voteId ("v" + num) to
        // bookId; a guest must log in (2124003), a short balance is refused (2124103).
        server.addEndpoint("/andapi/andapi/ticket/vote/upload", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                return state.vote(server, params, "recommend", state.mRecommendedByUser, state.mRecommendedForBook,
                        "推荐票不足");
            }
        });
        // MonthlyPayPatchModel: the monthly and super-monthly plans (data "monthly"), and whether
        // bookId is in the monthly offer; a guest must log in (304). M9-encoded, as the model decodes.
        server.addEndpoint("/spend/andapi/month/batchinfo", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                String userId = params.get("user_id");
                if (guest(userId)) {
                    return m9(304, "请先登录", null);
                }
                JsonObject monthly = server.readData(DATA).getAsJsonObject().getAsJsonObject("monthly");
                JsonObject data = new JsonObject();
                data.addProperty("monthId", monthly.get("monthId").getAsString());
                data.addProperty("privilegeUrl", monthly.get("privilegeUrl").getAsString());
                data.add("monthlyInfo", monthly.get("monthlyInfo"));
                data.add("superInfo", monthly.get("superInfo"));
                String bookId = params.get("bookId");
                if (bookId != null && !bookId.isEmpty()) {
                    JsonObject book = new JsonObject();
                    book.addProperty("bookId", bookId);
                    boolean inMonthly = false;
                    for (JsonElement id : monthly.getAsJsonArray("books")) {
                        inMonthly |= id.getAsString().equals(bookId);
                    }
                    book.addProperty("isMonthlyBook", inMonthly);
                    data.add("bookInfo", book);
                }
                return m9(200, "", data);
            }
        });
        // DouTicketListRequest: page pageIndex (from 1) of pageCount of the user's dou tickets; a
        // guest must log in (20001).
        server.addEndpoint("/andapi/andapi/douticket/list", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                String userId = params.get("user_id");
                if (guest(userId)) {
                    return m9(20001, "请先登录", null);
                }
                JsonObject all = server.readData(DATA).getAsJsonObject();
                JsonArray tickets = all.getAsJsonObject("douTickets").has(userId)
                        ? all.getAsJsonObject("douTickets").getAsJsonArray(userId) : new JsonArray();
                if (state.mClaimed.containsKey(userId)) {
                    tickets.addAll(state.mClaimed.get(userId));
                }
                int index = Integer.parseInt(params.get("pageIndex"));
                int count = Integer.parseInt(params.get("pageCount"));
                JsonArray page = new JsonArray();
                for (int i = (index - 1) * count; i < tickets.size() && i < index * count; i++) {
                    page.add(tickets.get(i));
                }
                JsonObject data = new JsonObject();
                data.addProperty("totalPage", String.valueOf(Math.max(1, (tickets.size() + count - 1) / count)));
                data.add("beanList", page);
                if (tickets.size() > 0) {
                    data.add("banner", all.get("douTicketBanner"));
                }
                return m9(200, "", data);
            }
        });
        // BatchReceiveRequest: userId claims the dou-ticket batches batchIds ("_"-joined); each
        // unknown or already claimed batch counts as failed. A batch may recommend a book.
        server.addEndpoint("/andapi/andapi/douticket/receive", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                String userId = params.get("user_id");
                if (guest(userId)) {
                    return m9(20001, "请先登录", null);
                }
                JsonObject batches = server.readData(DATA).getAsJsonObject().getAsJsonObject("douTicketBatches");
                int failed = 0;
                String bookId = null;
                synchronized (state) {
                    if (!state.mClaimed.containsKey(userId)) {
                        state.mClaimed.put(userId, new JsonArray());
                    }
                    JsonArray claimed = state.mClaimed.get(userId);
                    for (String id : String.valueOf(params.get("batchIds")).split("_")) {
                        JsonObject batch = batches.getAsJsonObject(id);
                        if (batch == null || state.mClaimedIds.contains(userId + "/" + id)) {
                            failed++;
                            continue;
                        }
                        state.mClaimedIds.add(userId + "/" + id);
                        long now = System.currentTimeMillis() / 1000;
                        JsonObject ticket = new JsonObject();
                        ticket.add("beanPrice", batch.get("beanPrice"));
                        ticket.add("scenario", batch.get("scenario"));
                        ticket.addProperty("states", "1");
                        ticket.addProperty("startTime", String.valueOf(now));
                        ticket.addProperty("expiredTime", String.valueOf(now + batch.get("days").getAsLong() * 86400));
                        ticket.add("comment", batch.get("comment"));
                        claimed.add(ticket);
                        bookId = batch.has("bookId") ? batch.get("bookId").getAsString() : bookId;
                    }
                }
                JsonObject data = new JsonObject();
                data.addProperty("failCount", failed);
                data.addProperty("rid", params.get("batchIds"));
                if (bookId != null && failed == 0) {
                    JsonObject book = new JsonObject();
                    JsonObject found = server.findById("books.json", "bookId", bookId);
                    if (found != null) {
                        book.addProperty("bookId", bookId);
                        book.add("bookName", found.get("bookName"));
                    }
                    JsonObject author = server.findById("book_authors.json", "bookId", bookId);
                    if (author != null) {
                        book.add("authorName", author.get("author"));
                    }
                    data.addProperty("title", "豆券已到账");
                    data.addProperty("promt", "用豆券读读这本书");
                    data.add("bookInfo", book);
                }
                return m9(200, "", data);
            }
        });
        // TicketUploadTask: the reading and sharing of uid on date ("trigger_N" = entries); each
        // trigger type with entries earns one recommend ticket that day.
        server.addEndpoint("/andapi/andapi/ticket/trigger/upload", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                String uid = params.get("uid");
                if (uid == null || uid.isEmpty()) {
                    return answer(401, "请先登录", null);
                }
                int earned = 0;
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getKey().startsWith("trigger_") && !entry.getValue().isEmpty()) {
                        earned++;
                    }
                }
                state.mEarned.put(uid + "/" + params.get("date"), earned);
                return answer(200, "ok", null);
            }
        });
        // RewardApi.submitReward: user_id gives sdou of the balance to bookId's
        // author; an unknown user must log in (304), a short balance pays again (410).
        server.addEndpoint("/spend/api/reward/submit", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                String userId = params.get("user_id");
                if (!server.knowsUser(userId)) {
                    return BackendServer.answer(304, "请先登录", null);
                }
                if (!server.spend(userId, Math.round(Float.parseFloat(params.get("sdou"))))) {
                    return BackendServer.answer(410, "余额不足", null);
                }
                JsonObject data = new JsonObject();
                data.addProperty("id", "r" + userId + "-" + params.get("bookId") + "-" + System.currentTimeMillis());
                return BackendServer.answer(200, "打赏成功", data);
            }
        });
        // RewardCommentModel.sendReplyReward: user_id replies text to the reward id; a reward of
        // data "rewards" or one sent while the server runs; an expired one is refused (410).
        server.addEndpoint("/spend/api/reward/reply", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                if (!server.knowsUser(params.get("user_id"))) {
                    return answer(401, "请先登录", null);
                }
                String id = params.get("id");
                JsonObject reward = null;
                for (JsonElement item : server.readData(DATA).getAsJsonObject().getAsJsonArray("rewards")) {
                    reward = item.getAsJsonObject().get("id").getAsString().equals(id) ? item.getAsJsonObject() : reward;
                }
                if (reward == null && (id == null || !id.startsWith("r"))) {
                    return answer(404, "打赏不存在", null);
                }
                if (reward != null && reward.get("expired").getAsBoolean()) {
                    return answer(410, "打赏已过期", null);
                }
                String text = params.get("text");
                if (text == null || text.trim().isEmpty()) {
                    return answer(400, "回复不能为空", null);
                }
                JsonObject data = new JsonObject();
                data.addProperty("mid", id + "-" + state.mReplies.incrementAndGet());
                data.addProperty("pubTime", String.valueOf(System.currentTimeMillis() / 1000));
                data.addProperty("comment", text);
                return answer(200, "回复成功", data);
            }
        });
        return state;
    }

    /** userId votes the num of kind's tickets of voteId ("v" + num) for bookId, from the data's and had. */
    private String vote(BackendServer server, Map<String, String> params, String kind,
            Map<String, Integer> byUser, Map<String, Integer> forBook, String shortMessage) throws IOException {
        String userId = params.get("userId");
        if (guest(userId)) {
            return answer(2124003, "请先登录", null);
        }
        if (!held(server, params.get("bookId"))) {
            return answer(404, "书籍不存在", null);
        }
        int num = Integer.parseInt(params.get("voteId").substring(1));
        int balance = balance(server, kind, userId);
        if (balance < num) {
            return answer(2124103, shortMessage, null);
        }
        byUser.put(userId, count(byUser, userId) + num);
        forBook.put(params.get("bookId"), count(forBook, params.get("bookId")) + num);
        JsonObject result = new JsonObject();
        result.addProperty("ticketBalance", balance - num);
        return answer(200, "ok", result);
    }

    /** No user, or the guest account. */
    private static boolean guest(String userId) {
        return userId == null || userId.isEmpty() || "8000000".equals(userId);
    }

    /**
     * The user's month or recommend tickets left: the data's, with those given by purchases (month) or
     * earned (recommend), less those already voted.
     */
    private int balance(BackendServer server, String kind, String userId) throws IOException {
        JsonObject user = server.readData(DATA).getAsJsonObject().getAsJsonObject("userTickets").getAsJsonObject(userId);
        int had = user == null ? 0 : user.get(kind).getAsInt();
        return "month".equals(kind) ? had + server.givenMonthTickets(userId) - count(mVotedByUser, userId)
                : had + granted(userId) - count(mRecommendedByUser, userId);
    }

    private int granted(String userId) {
        int sum = 0;
        for (Map.Entry<String, Integer> entry : mEarned.entrySet()) {
            sum += entry.getKey().startsWith(userId + "/") ? entry.getValue() : 0;
        }
        return sum;
    }

    private static String m9(int state, String message, JsonElement data) {
        return PaymentEndpoints.m9encode(BackendServer.answer(state, message, data));
    }

    private static int count(Map<String, Integer> counts, String key) {
        Integer value = key == null ? null : counts.get(key);
        return value == null ? 0 : value;
    }

    /** Whether the data holds the book: books.json, paid_books.json or comics.json. */
    private static boolean held(BackendServer server, String bookId) throws IOException {
        return BookshelfEndpoints.findBook(server, bookId) != null
                || server.findById("comics.json", "bookId", bookId) != null;
    }

    private static String answer(int status, String message, JsonElement data) {
        JsonObject json = new JsonObject();
        json.addProperty("status", status);
        json.addProperty("message", message);
        if (data != null) {
            json.add("data", data);
        }
        return new Gson().toJson(json);
    }
}
