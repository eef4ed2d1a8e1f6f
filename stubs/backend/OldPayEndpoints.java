/*
 * Stand-in for the pay and spend servers' older recharge endpoints (not the maker's server), as
 * the older recharge screens (PayHelper, the recharge history, the recharge-failed feedback) read
 * them: modes, pay types and amounts computed from data/recharge.json, the user's one balance
 * (BackendServer), orders and feedback kept in memory. Whole answers are M9 text (Base64 of
 * UTF-8 JSON); the history and the feedback answer are XML. Orders and card recharges are unpaid;
 * only a test's own call to setPaid marks them paid, and a paid one adds its dou to the balance.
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

public class OldPayEndpoints {

    private final BackendServer mServer;
    /** Recharges made: user id, amount, mode, paid, time made. */
    private final List<String[]> mOrders = new ArrayList<String[]>();
    private volatile boolean mPaid;
    /** Recharge feedback received: content, contact. */
    private final List<String[]> mFeedback = new ArrayList<String[]>();

    private OldPayEndpoints(BackendServer server) {
        mServer = server;
    }

    public static OldPayEndpoints register(BackendServer server) {
        final OldPayEndpoints pay = new OldPayEndpoints(server);
        server.addEndpoint("/spay/api/pay/info", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                return pay.info(params.get("user_id"));
            }
        });
        server.addEndpoint("/spay/api/pay/types", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                return pay.types(params.get("modeId"));
            }
        });
        server.addEndpoint("/spay/api/pay/order", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                return pay.order(params, "orderInfo", "state");
            }
        });
        server.addEndpoint("/spay/api/pay/card", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                return pay.order(params, "payState", "state");
            }
        });
        server.addEndpoint("/norveza/api/recharge/info", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) {
                return "submit".equals(params.get("action")) ? pay.feedback(params)
                        : pay.history(params.get("user_id"));
            }
        });
        return pay;
    }

    /** For tests only: orders and card recharges made from now on are paid. */
    public void setPaid(boolean paid) {
        mPaid = paid;
    }

    private String info(String userId) throws IOException {
        JsonObject json = new JsonObject();
        boolean known = mServer.knowsUser(userId);
        json.addProperty("state", known ? "200" : "201");
        json.addProperty("balance", String.valueOf(known ? mServer.getBalance(userId) : 0));
        JsonObject recharge = mServer.readData("recharge.json").getAsJsonObject();
        JsonArray modes = new JsonArray();
        for (JsonElement element : recharge.getAsJsonArray("modes")) {
            JsonObject mode = element.getAsJsonObject();
            String id = mode.get("modeId").getAsString();
            if ("1".equals(id) || "2".equals(id) || "3".equals(id)) {
                JsonObject out = new JsonObject();
                out.addProperty("modeId", id);
                out.addProperty("modeName", mode.get("name").getAsString());
                out.addProperty("flag", mode.get("prompt").getAsString().isEmpty() ? "0" : "1");
                modes.add(out);
            }
        }
        json.add("payModes", modes);
        json.add("hints", recharge.get("hints"));
        return m9(json);
    }

    private String types(String modeId) throws IOException {
        JsonObject recharge = mServer.readData("recharge.json").getAsJsonObject();
        int rate = 10;
        String modeName = "";
        for (JsonElement element : recharge.getAsJsonArray("modes")) {
            if (element.getAsJsonObject().get("modeId").getAsString().equals(modeId)) {
                rate = element.getAsJsonObject().get("rate").getAsInt();
                modeName = element.getAsJsonObject().get("name").getAsString();
            }
        }
        JsonArray groups = new JsonArray();
        JsonElement prices = recharge.getAsJsonObject("prices").get(modeId);
        for (JsonElement element : prices == null ? new JsonArray() : prices.getAsJsonArray()) {
            JsonObject type = element.getAsJsonObject();
            JsonArray hints = type.getAsJsonArray("hints");
            JsonObject group = new JsonObject();
            group.addProperty("id", type.get("typeId").getAsString());
            group.addProperty("typeId", type.get("typeId").getAsString());
            group.addProperty("name", "1".equals(modeId) || hints.size() == 0 ? modeName : hints.get(0).getAsString());
            group.add("hints", type.get("tips"));
            JsonArray items = new JsonArray();
            for (JsonElement pair : type.getAsJsonArray("items")) {
                int yuan = pair.getAsJsonArray().get(1).getAsInt();
                JsonObject item = new JsonObject();
                item.addProperty("amount", String.valueOf(yuan));
                item.addProperty("price", yuan + "元");
                item.addProperty("ppDou", String.valueOf(yuan * rate));
                item.addProperty("ppName", "豆");
                item.addProperty("privilege", "");
                items.add(item);
            }
            group.add("items", items);
            groups.add(group);
        }
        JsonObject json = new JsonObject();
        json.addProperty("1".equals(modeId) ? "state" : "code", prices == null ? "404" : "200");
        json.addProperty("message", prices == null ? "没有这种充值方式" : "");
        json.add("payGroups", groups);
        return m9(json);
    }

    /** Makes an order (unpaid unless a test said otherwise); the answer names it in field. */
    private synchronized String order(Map<String, String> params, String field, String stateName) throws IOException {
        JsonObject json = new JsonObject();
        boolean known = params.get("user_id") != null && !params.get("user_id").isEmpty();
        json.addProperty(stateName, known ? "200" : "201");
        if (known) {
            String orderId = "old-" + (mOrders.size() + 1);
            mOrders.add(new String[] {params.get("user_id"), params.get("amount"), params.get("modeId"),
                    String.valueOf(mPaid), new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())});
            if (mPaid && params.get("amount") != null && params.get("amount").matches("\\d+")) {
                mServer.setBalance(params.get("user_id"), mServer.getBalance(params.get("user_id"))
                        + Integer.parseInt(params.get("amount")) * rate(params.get("modeId")));
            }
            json.addProperty(field, "orderInfo".equals(field)
                    ? "out_trade_no=\"" + orderId + "\"&total_fee=\"" + params.get("amount") + "\""
                    : mPaid ? "200" : "0");
            json.addProperty("message", mPaid ? "" : "充值未到账");
        }
        return m9(json);
    }

    /** The feedback sent from the recharge-failed page so far. */
    public synchronized List<String[]> getFeedback() {
        return new ArrayList<String[]>(mFeedback);
    }

    private synchronized String feedback(Map<String, String> params) {
        String content = params.get("content");
        if (content == null || content.trim().isEmpty()) {
            return "<recharge code=\"400\" message=\"内容不能为空\"/>";
        }
        mFeedback.add(new String[] {content, params.get("contact")});
        return "<recharge code=\"200\" message=\"反馈已提交\"/>";
    }

    private synchronized String history(String userId) {
        StringBuilder xml = new StringBuilder("<recharge code=\"200\" message=\"\" pageCount=\"1\" hint=\"\">");
        for (String[] order : mOrders) {
            if (order[0].equals(userId)) {
                xml.append("<item money=\"").append(order[1]).append("\" date=\"").append(order[4]).append("\" status=\"")
                        .append("true".equals(order[3]) ? "成功" : "未支付").append("\" type=\"")
                        .append(order[2]).append("\"/>");
            }
        }
        return xml.append("</recharge>").toString();
    }

    /** The dou that one yuan of the mode buys (recharge.json). */
    private int rate(String modeId) throws IOException {
        for (JsonElement element : mServer.readData("recharge.json").getAsJsonObject().getAsJsonArray("modes")) {
            if (element.getAsJsonObject().get("modeId").getAsString().equals(modeId)) {
                return element.getAsJsonObject().get("rate").getAsInt();
            }
        }
        return 10;
    }

    private static String m9(JsonObject json) {
        return PaymentEndpoints.m9encode(json.toString());
    }
}
