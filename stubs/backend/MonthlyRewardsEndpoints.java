/*
 * Stand-in for the book server's ticket and gift endpoints (part 10-monthly-rewards), added to
 * BackendServer: a book's month/recommend ticket standing and the vote-rank tabs, the gift list
 * and a gift sent from the user's balance (accounts.json). Counts, ranks and gifts come from
 * data/monthly_rewards.json; what is spent and given is kept while the server runs. Answers are
 * plain JSON {"status", "message", "data"}.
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

    /** Balance spent per user, fans and month tickets given per user and book. */
    private final Map<String, Float> mSpent = new ConcurrentHashMap<String, Float>();
    private final Map<String, Integer> mFans = new ConcurrentHashMap<String, Integer>();
    private final Map<String, Integer> mGivenTickets = new ConcurrentHashMap<String, Integer>();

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
                JsonObject book = null;
                int rank = 1;
                int above = -1;
                for (JsonElement item : data.getAsJsonArray("tickets")) {
                    if (item.getAsJsonObject().get("bookId").getAsString().equals(bookId)) {
                        book = item.getAsJsonObject();
                    }
                }
                if (book == null) {
                    return answer(404, "book not found", null);
                }
                int count = book.get(kind).getAsInt();
                for (JsonElement item : data.getAsJsonArray("tickets")) {
                    int other = item.getAsJsonObject().get(kind).getAsInt();
                    if (other > count) {
                        rank++;
                        above = above < 0 ? other : Math.min(above, other);
                    }
                }
                JsonObject user = data.getAsJsonObject("userTickets").getAsJsonObject(params.get("user_id"));
                int balance = user == null ? 0 : user.get(kind).getAsInt();
                if ("month".equals(kind)) {
                    balance += state.given(params.get("user_id"));
                }
                JsonObject result = new JsonObject();
                result.addProperty("rank", String.valueOf(rank));
                result.addProperty("ticketNum", String.valueOf(count));
                result.addProperty("rankInfo", above < 0 ? "" : String.valueOf(above - count + 1));
                result.addProperty("ticketBalance", balance);
                result.addProperty("insterest", book.get("interest").getAsString());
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
        // RewardSendTask: 401 unknown user, 405 no such gift, 402 price changed, 407 balance short.
        server.addEndpoint("/andapi/api/reward/gift/send", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                String userId = params.get("user_id");
                JsonObject account = null;
                for (JsonElement item : server.readData("accounts.json").getAsJsonArray()) {
                    if (item.getAsJsonObject().get("userId").getAsString().equals(userId)) {
                        account = item.getAsJsonObject();
                    }
                }
                if (account == null) {
                    return answer(401, "login needed", null);
                }
                JsonObject gift = null;
                for (JsonElement item : server.readData(DATA).getAsJsonObject().getAsJsonArray("gifts")) {
                    if (item.getAsJsonObject().get("id").getAsString().equals(params.get("giftId"))) {
                        gift = item.getAsJsonObject();
                    }
                }
                if (gift == null) {
                    return answer(405, "gift removed", null);
                }
                float price = gift.get("price").getAsFloat();
                if (Float.parseFloat(params.get("price")) != price) {
                    return answer(402, "price changed", null);
                }
                synchronized (state) {
                    Float spent = state.mSpent.get(userId);
                    float balance = account.get("balance").getAsFloat() - (spent == null ? 0 : spent);
                    if (balance < price) {
                        return answer(407, "balance not enough", null);
                    }
                    state.mSpent.put(userId, (spent == null ? 0 : spent) + price);
                    String key = userId + "/" + params.get("bookId");
                    Integer fans = state.mFans.get(key);
                    state.mFans.put(key, (fans == null ? 0 : fans) + gift.get("fans").getAsInt());
                    state.mGivenTickets.put(userId, state.given(userId) + gift.get("monthTickets").getAsInt());
                    JsonObject user = server.readData(DATA).getAsJsonObject().getAsJsonObject("userTickets")
                            .getAsJsonObject(userId);
                    JsonObject ticket = new JsonObject();
                    ticket.addProperty("code", 200);
                    ticket.addProperty("balance", (user == null ? 0 : user.get("month").getAsInt())
                            + state.given(userId));
                    JsonObject result = new JsonObject();
                    result.addProperty("balance", String.valueOf(Math.round(balance - price)));
                    result.addProperty("fansCount", state.mFans.get(key));
                    result.addProperty("logId", key + "/" + System.currentTimeMillis());
                    result.addProperty("giftId", gift.get("id").getAsString());
                    result.addProperty("giftPrice", price);
                    result.add("ticketBalance", ticket);
                    return answer(200, "ok", result);
                }
            }
        });
        return state;
    }

    private int given(String userId) {
        Integer given = mGivenTickets.get(userId);
        return given == null ? 0 : given;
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
