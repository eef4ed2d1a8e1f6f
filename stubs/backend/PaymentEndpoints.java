/*
 * Stand-in for the pay ("spay") server of the app's back end (not the maker's server): recharge
 * modes and amounts computed from data/recharge.json, and recharge orders kept in memory with
 * their log (a QQ wallet order carries a JSON token). Orders are created unpaid; only a test's own
 * call to setPaid (or setOrdersPaid) marks one paid: its dou then go to the user's one balance and
 * the gift its bizData names is sent from it. Request and answer data are M9 text (standard Base64
 * of UTF-8), as the app's parsers read them. A Migu chapter purchase link (/migu/buy) is refused
 * (400) unless a test's own call to setMiguPaid lets it through. Recharge status reports are kept;
 * an order's state is read off the orders kept, in the form each caller reads.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PaymentEndpoints {

    /** An order: who made it, for which mode and amount item, and whether it was paid. */
    public static class Order {
        public final String orderId;
        public final String userId;
        public final String modeId;
        public final String itemId;
        public final String bizData;
        public final long created = System.currentTimeMillis();
        public volatile boolean paid;
        /** The gift that bizData names, once paid: the gift server's answer. */
        volatile JsonObject bizAnswer;

        Order(String orderId, String userId, String modeId, String itemId, String bizData) {
            this.orderId = orderId;
            this.userId = userId;
            this.modeId = modeId;
            this.itemId = itemId;
            this.bizData = bizData;
        }
    }

    private final BackendServer mServer;
    private final Map<String, Order> mOrders = new LinkedHashMap<String, Order>();
    private volatile boolean mMiguPaid;
    private volatile boolean mOrdersPaid;
    private final List<JsonObject> mReports = new java.util.concurrent.CopyOnWriteArrayList<JsonObject>();

    private PaymentEndpoints(BackendServer server) {
        mServer = server;
    }

    /** For a test's own call only: lets Migu purchase links succeed. */
    public void setMiguPaid(boolean paid) {
        mMiguPaid = paid;
    }

    public static PaymentEndpoints register(BackendServer server) {
        final PaymentEndpoints payments = new PaymentEndpoints(server);
        // BuyBookLoader: a Migu chapter purchase link; only a 2xx answer counts as bought.
        server.addEndpoint("/migu/buy", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) {
                if (!payments.mMiguPaid) {
                    throw new IllegalStateException("unpaid");
                }
                return "ok";
            }
        });
        server.addEndpoint("/spay/api/recharge/modes", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                return payments.modes();
            }
        });
        server.addEndpoint("/spay/api/recharge/prices", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                return payments.prices(request(params).get("modeId").getAsString());
            }
        });
        server.addEndpoint("/spay/api/android/charge", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                if ("orderCreate".equals(params.get("method"))) {
                    return payments.createOrder(request(params));
                }
                // QQWalletRechargeModel: a QQ wallet order (mode 8) of the amount item
                if ("qqWalletCreate".equals(params.get("method"))) {
                    JsonObject request = request(params);
                    request.addProperty("modeId", "8");
                    return payments.createOrder(request);
                }
                // RechargeController's poll after a payment (OrderQueryModel)
                if ("orderQuery".equals(params.get("method"))) {
                    return payments.queryOrder(request(params));
                }
                return reply("404", "不支持的支付方式", null);
            }
        });
        // OrderLogApi: the user's orders, newest first, ten a page.
        server.addEndpoint("/spay/api/android/info", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                if ("orderLog".equals(params.get("method"))) {
                    return payments.orderLog(request(params));
                }
                return reply("404", "不支持的支付方式", null);
            }
        });
        // ReportManager: a batch of recharge status records (a cancel, a failure), kept in order.
        server.addEndpoint("/spay/api/report/recharge", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) {
                for (JsonElement record : request(params).getAsJsonArray("list")) {
                    payments.mReports.add(record.getAsJsonObject());
                }
                return reply("200", "", null);
            }
        });
        // OrderStateModel (monthly, read by MonthlyPayView): an order's state, "8888" once paid
        // (with the spend result), "200" while unpaid, "2" for an order that isn't this user's.
        server.addEndpoint("/spay/api/recharge/order/state", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) {
                return payments.orderState(request(params));
            }
        });
        return payments;
    }

    private synchronized String orderState(JsonObject request) {
        Order order = mOrders.get(request.has("orderId") ? request.get("orderId").getAsString() : "");
        boolean known = order != null && order.userId.equals(request.get("userId").getAsString());
        JsonObject state = new JsonObject();
        state.addProperty("spayStatus", !known ? "2" : order.paid ? "8888" : "200");
        JsonObject data = new JsonObject();
        data.add("orderInfo", state);
        if (known && order.paid) {
            JsonObject spend = new JsonObject();
            spend.addProperty("state", 200);
            spend.addProperty("message", "");
            data.add("spendRes", spend);
        }
        return reply("200", known && !order.paid ? "订单未支付" : "", data);
    }

    /**
     * OrderQueryModel (RechargeController, RewardGiftPresenter): "2" for an unpaid order or one that
     * isn't this user's, "200" for a paid recharge, "8888" for a paid one with its business (the
     * gift of bizData) done: bizOrderInfo status 1 sent, 2 refused, bizResult the gift's result.
     */
    private synchronized String queryOrder(JsonObject request) {
        Order order = mOrders.get(request.has("orderId") ? request.get("orderId").getAsString() : "");
        boolean paid = order != null && order.paid && order.userId.equals(request.get("userId").getAsString());
        JsonObject state = new JsonObject();
        state.addProperty("spayStatus", !paid ? "2" : order.bizAnswer == null ? "200" : "8888");
        JsonObject data = new JsonObject();
        data.add("orderInfo", state);
        if (paid && order.bizAnswer != null) {
            boolean sent = order.bizAnswer.get("status").getAsInt() == 200;
            JsonObject biz = new JsonObject();
            biz.addProperty("bizOrderId", order.orderId);
            biz.addProperty("bizCode", 3);
            biz.addProperty("status", sent ? 1 : 2);
            biz.addProperty("bizResult", sent ? order.bizAnswer.get("data").toString() : "");
            data.add("bizOrderInfo", biz);
        }
        return reply("200", paid ? "" : "订单未支付", data);
    }

    /** The recharge status records uploaded so far. */
    public List<JsonObject> getReports() {
        return mReports;
    }

    /** The orders made so far, by id. */
    public synchronized Map<String, Order> getOrders() {
        return new LinkedHashMap<String, Order>(mOrders);
    }

    /** For tests only: marks the order paid. */
    public synchronized void setPaid(String orderId) {
        try {
            settle(mOrders.get(orderId));
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** For tests only: orders made from now on are paid. */
    public void setOrdersPaid(boolean paid) {
        mOrdersPaid = paid;
    }

    /** A paid order: its dou go to the user's balance, then the gift its bizData names is sent. */
    private void settle(Order order) throws IOException {
        if (order.paid) {
            return;
        }
        order.paid = true;
        mServer.setBalance(order.userId, mServer.getBalance(order.userId) + dou(order));
        JsonObject biz = order.bizData == null ? null : new JsonParser().parse(order.bizData).getAsJsonObject();
        if (biz != null && biz.has("giftId")) {
            Map<String, String> params = new LinkedHashMap<String, String>();
            for (Map.Entry<String, JsonElement> entry : biz.entrySet()) {
                params.put(entry.getKey(), entry.getValue().getAsString());
            }
            order.bizAnswer = new JsonParser().parse(mServer.call("/andapi/api/reward/gift/send", params))
                    .getAsJsonObject();
        }
    }

    /** The dou that the order's amount item (or amount) buys: money x the mode's rate. */
    private int dou(Order order) throws IOException {
        JsonObject config = mServer.readData("recharge.json").getAsJsonObject();
        int rate = 10;
        for (JsonElement mode : config.getAsJsonArray("modes")) {
            if (mode.getAsJsonObject().get("modeId").getAsString().equals(order.modeId)) {
                rate = mode.getAsJsonObject().get("rate").getAsInt();
            }
        }
        JsonElement cards = config.getAsJsonObject("prices").get(order.modeId);
        for (JsonElement card : cards == null ? new JsonArray() : cards.getAsJsonArray()) {
            for (JsonElement pair : card.getAsJsonObject().getAsJsonArray("items")) {
                if (pair.getAsJsonArray().get(0).getAsString().equals(order.itemId)) {
                    return pair.getAsJsonArray().get(1).getAsInt() * rate;
                }
            }
        }
        // the payment dialog's recharge names its amount (yuan) in place of an item
        return order.itemId.matches("\\d+(\\.\\d+)?") ? Math.round(Float.parseFloat(order.itemId) * rate) : 0;
    }

    private String modes() throws IOException {
        JsonObject config = mServer.readData("recharge.json").getAsJsonObject();
        JsonObject data = new JsonObject();
        data.add("version", config.get("version"));
        data.add("banner", config.get("banner"));
        JsonArray modes = new JsonArray();
        for (JsonElement element : config.getAsJsonArray("modes")) {
            JsonObject mode = element.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.add("modeId", mode.get("modeId"));
            item.add("name", mode.get("name"));
            item.add("prompt", mode.get("prompt"));
            item.add("rate", mode.get("rate"));
            modes.add(item);
        }
        data.add("payModes", modes);
        JsonObject hints = new JsonObject();
        hints.add("hints", config.get("hints"));
        hints.add("FBHintTop", config.get("failReasons"));
        hints.add("FBHintBottom", config.get("failTips"));
        data.add("hints", hints);
        return reply("200", "", data);
    }

    /** Each amount of the mode's cards: item id, money and the dou it buys (money x rate). */
    private String prices(String modeId) throws IOException {
        JsonObject config = mServer.readData("recharge.json").getAsJsonObject();
        JsonElement cards = config.getAsJsonObject("prices").get(modeId);
        if (cards == null) {
            return reply("404", "没有这种充值方式", null);
        }
        int rate = 10;
        for (JsonElement mode : config.getAsJsonArray("modes")) {
            if (mode.getAsJsonObject().get("modeId").getAsString().equals(modeId)) {
                rate = mode.getAsJsonObject().get("rate").getAsInt();
            }
        }
        JsonArray out = new JsonArray();
        for (JsonElement element : cards.getAsJsonArray()) {
            JsonObject card = element.getAsJsonObject();
            JsonArray prices = new JsonArray();
            for (JsonElement pair : card.getAsJsonArray("items")) {
                int amount = pair.getAsJsonArray().get(1).getAsInt();
                JsonObject price = new JsonObject();
                price.add("itemId", pair.getAsJsonArray().get(0));
                price.addProperty("amount", amount);
                price.addProperty("dou", amount * rate);
                prices.add(price);
            }
            JsonObject item = new JsonObject();
            item.add("typeId", card.get("typeId"));
            item.add("prices", prices);
            item.add("tips", card.get("tips"));
            item.add("hints", card.get("hints"));
            out.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("cards", out);
        return reply("200", "", data);
    }

    private synchronized String createOrder(JsonObject request) throws IOException {
        if (!request.has("userId") || request.get("userId").getAsString().isEmpty()) {
            return reply("20001", "请先登录", null);
        }
        String orderId = "R" + (100001 + mOrders.size());
        Order order = new Order(orderId, request.get("userId").getAsString(), request.get("modeId").getAsString(),
                request.get("itemId").getAsString(), request.has("bizData") ? request.get("bizData").getAsString() : null);
        mOrders.put(orderId, order);
        if (mOrdersPaid) {
            settle(order);
        }
        JsonObject data = new JsonObject();
        data.addProperty("orderId", orderId);
        if ("8".equals(order.modeId)) {
            // QQ wallet takes its order as a JSON token
            JsonObject token = new JsonObject();
            token.addProperty("appId", "spay-qq");
            token.addProperty("serialNumber", orderId);
            token.addProperty("tokenId", orderId);
            token.addProperty("nonce", Long.toHexString(order.created));
            token.addProperty("timeStamp", order.created / 1000);
            token.addProperty("bargainorId", "spay");
            token.addProperty("sig", Integer.toHexString((orderId + order.itemId).hashCode()));
            token.addProperty("sigType", "HMAC-SHA1");
            data.addProperty("payInfo", token.toString());
        } else {
            data.addProperty("payInfo", "out_trade_no=" + orderId + "&item_id=" + order.itemId);
        }
        return reply("200", "", data);
    }

    private synchronized String orderLog(JsonObject request) throws IOException {
        String userId = request.get("userId").getAsString();
        List<Order> orders = new ArrayList<Order>();
        for (Order order : mOrders.values()) {
            if (order.userId.equals(userId)) {
                orders.add(0, order);
            }
        }
        int page = request.has("pageIndex") ? request.get("pageIndex").getAsInt() : 1;
        JsonObject prices = mServer.readData("recharge.json").getAsJsonObject().getAsJsonObject("prices");
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * 10; i < Math.min(page * 10, orders.size()); i++) {
            Order order = orders.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("orderId", order.orderId);
            item.addProperty("type", order.modeId);
            for (JsonElement card : prices.getAsJsonArray(order.modeId)) {
                for (JsonElement pair : card.getAsJsonObject().getAsJsonArray("items")) {
                    if (pair.getAsJsonArray().get(0).getAsString().equals(order.itemId)) {
                        item.addProperty("amount", pair.getAsJsonArray().get(1).getAsString());
                        // the record's icon: Alipay 301, WeChat 401, QQ 8, a card its own type
                        item.addProperty("typeId", "1".equals(order.modeId) ? "301" : "4".equals(order.modeId)
                                ? "401" : "8".equals(order.modeId) ? "8" : card.getAsJsonObject().get("typeId").getAsString());
                    }
                }
            }
            item.addProperty("code", order.paid ? "1" : "2");
            item.addProperty("status", order.paid ? "充值成功" : "未支付");
            item.addProperty("date", String.valueOf(order.created));
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("totalPage", (orders.size() + 9) / 10);
        data.add("list", list);
        return reply("200", "", data);
    }

    /** The request's JSON, which the app sends M9-encoded as the "data" parameter. */
    static JsonObject request(Map<String, String> params) {
        return new JsonParser().parse(m9decode(params.get("data"))).getAsJsonObject();
    }

    static String reply(String status, String message, JsonObject data) {
        JsonObject json = new JsonObject();
        json.addProperty("status", status);
        json.addProperty("message", message);
        if (data != null) {
            json.addProperty("data", m9encode(data.toString()));
        }
        return json.toString();
    }

    static String m9encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    static String m9decode(String text) {
        return new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
    }
}
