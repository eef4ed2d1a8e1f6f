/*
 * Stand-in for the book server's social endpoints, added to BackendServer: a
 * book's share link (books.json), the message centre's replies and notices (msg_replies.json,
 * messages.json) and the actions on a reply, a user's extra info (accounts.json, with the user's
 * one balance) and store skins (skins.json; an unknown one answers state 404 and no skin id). Answers that BaseRequest reads are M9-encoded (Base64 of the JSON); the others
 * are plain JSON {"state", "message", "data"}.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SocialEndpoints {

    /** Adds the endpoints to the server. */
    public static void register(final BackendServer server) {
        // MsgReplyApi / NoticeApi: the user's replies or notices, PAGE a page from the offset pageKey.
        server.addEndpoint("/andapi/andapi/msg/reply", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                JsonArray mine = new JsonArray();
                for (JsonElement item : server.readData("msg_replies.json").getAsJsonArray()) {
                    JsonObject reply = item.getAsJsonObject().deepCopy();
                    if (reply.get("toUserId").getAsString().equals(params.get("user_id"))) {
                        reply.addProperty("messageId", reply.get("mid").getAsString());
                        JsonObject flags = sReplyFlags.get(reply.get("mid").getAsString());
                        if (flags != null) {
                            for (Map.Entry<String, JsonElement> flag : flags.entrySet()) {
                                reply.add(flag.getKey(), flag.getValue());
                            }
                        }
                        mine.add(reply);
                    }
                }
                return page(mine, params.get("pageKey"));
            }
        });
        server.addEndpoint("/andapi/andapi/msg/notice", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                JsonArray mine = new JsonArray();
                int index = 0;
                for (JsonElement item : server.readData("messages.json").getAsJsonArray()) {
                    JsonObject msg = item.getAsJsonObject();
                    index++;
                    if ("notice".equals(msg.get("type").getAsString())
                            && msg.get("userId").getAsString().equals(params.get("user_id"))) {
                        JsonObject notice = new JsonObject();
                        notice.addProperty("messageId", "n" + index);
                        notice.addProperty("text", msg.get("text").getAsString());
                        mine.add(notice);
                    }
                }
                return page(mine, params.get("pageKey"));
            }
        });
        // MsgReplyRequest: actionType 1 praise, 2 top, 3 essence, 4 highlight; status 1 sets, 0 clears.
        server.addEndpoint("/andapi/andapi/msg/reply/action", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                String mid = params.get("mid");
                int type = Integer.parseInt(params.get("actionType"));
                if (server.findById("msg_replies.json", "mid", mid) == null || type < 1 || type > 4) {
                    return state(404, "回复或操作不存在", null);
                }
                JsonObject flags = sReplyFlags.get(mid);
                if (flags == null) {
                    flags = new JsonObject();
                    sReplyFlags.put(mid, flags);
                }
                flags.addProperty(FLAGS[type - 1], "1".equals(params.get("status")));
                return state(200, "ok", null);
            }
        });
        // UserExtraInfoRequest: the account's balance as beans, its tickets and author state.
        server.addEndpoint("/andapi/andapi/user/extrainfo", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                JsonObject answer = new JsonObject();
                JsonObject account = server.findById("accounts.json", "userId", params.get("user_id"));
                if (account != null) {
                    JsonObject data = new JsonObject();
                    JsonObject bean = new JsonObject();
                    String balance = String.valueOf(server.getBalance(params.get("user_id")));
                    bean.addProperty("beanNum", balance);
                    bean.addProperty("beanTotal", balance);
                    bean.addProperty("expiringNum", "0");
                    data.add("beanInfo", bean);
                    JsonObject ticket = new JsonObject();
                    ticket.addProperty("monthTicketNum", "1".equals(account.get("newUser").getAsString()) ? "1" : "0");
                    ticket.addProperty("isShowRedDot", false);
                    data.add("ticketInfo", ticket);
                    JsonObject user = new JsonObject();
                    user.addProperty("isAuthor", "2".equals(account.get("userType").getAsString()) ? "1" : "2");
                    data.add("userInfo", user);
                    answer.add("data", data);
                }
                return m9(answer);
            }
        });
        // SkinInfoRequest: a store skin's info, with the URL of its package; no skin id when unknown.
        server.addEndpoint("/andapi/andapi/skin/info", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                JsonObject skin = server.findById("skins.json", "skinId", params.get("skinId"));
                JsonObject answer = new JsonObject();
                if (skin == null) {
                    answer.addProperty("state", 404);
                    answer.addProperty("message", "皮肤已下架");
                } else {
                    answer = skin.deepCopy();
                    answer.addProperty("downloadUrl", server.getUrl() + "/andapi/andapi/skin/package?skinId="
                            + skin.get("skinId").getAsString());
                }
                return m9(answer);
            }
        });
        // The skin's package: its description file (the app only keeps the package and checks it is there).
        server.addEndpoint("/andapi/andapi/skin/package", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                JsonObject skin = server.findById("skins.json", "skinId", params.get("skinId"));
                if (skin == null) {
                    throw new IllegalArgumentException("no such skin");
                }
                return skin.toString();
            }
        });
        // CheckPushAppRequest: the apps to suggest, each with the markets that may install it.
        server.addEndpoint("/andapi/andapi/pushapp/check", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                JsonArray list = new JsonArray();
                for (JsonElement item : server.readData("push_apps.json").getAsJsonArray()) {
                    JsonObject app = item.getAsJsonObject().deepCopy();
                    JsonObject entry = new JsonObject();
                    entry.add("markets", app.remove("markets"));
                    entry.add("notifyApp", app);
                    list.add(entry);
                }
                return m9(stateAnswer(200, "ok", list));
            }
        });
        // GenerAndBannerRequest: the general activities and the banners.
        server.addEndpoint("/andapi/andapi/activity/banner", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                JsonObject answer = new JsonObject();
                for (Map.Entry<String, JsonElement> kind : server.readData("banners.json").getAsJsonObject().entrySet()) {
                    JsonArray list = new JsonArray();
                    for (JsonElement item : kind.getValue().getAsJsonArray()) {
                        JsonObject entry = item.getAsJsonObject().deepCopy();
                        entry.addProperty("imgUrl", BookCoverEndpoints.coverImageUrl(server, entry.remove("bookId").getAsString()));
                        list.add(entry);
                    }
                    answer.add(kind.getKey(), list);
                }
                return m9(answer);
            }
        });
        // IpEventRequest: the client's IP and the region of its first matching prefix.
        server.addEndpoint("/andapi/andapi/ip/info", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                String ip = BackendServer.remoteAddress();
                JsonObject info = new JsonObject();
                info.addProperty("ip", ip);
                info.addProperty("region", "未知");
                for (JsonElement item : server.readData("ip_regions.json").getAsJsonArray()) {
                    if (ip.startsWith(item.getAsJsonObject().get("prefix").getAsString())) {
                        info.add("region", item.getAsJsonObject().get("region"));
                        break;
                    }
                }
                JsonObject answer = new JsonObject();
                answer.add("ipInfo", info);
                return m9(answer);
            }
        });
        // UpdateFontListTransaction: the fonts updated after "version", with their files' addresses.
        server.addEndpoint("/andapi/andapi/font/list", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                long version = params.get("version") == null ? 0 : Long.parseLong(params.get("version"));
                JsonArray list = new JsonArray();
                for (JsonElement item : server.readData("fonts.json").getAsJsonArray()) {
                    JsonObject font = item.getAsJsonObject().deepCopy();
                    if (font.get("updateTime").getAsLong() > version) {
                        font.addProperty("fontUrl", server.getUrl() + "/andapi/font/file?fontId=" + font.get("fontId").getAsString());
                        font.addProperty("fileSize", fontFile(font).getBytes(StandardCharsets.UTF_8).length);
                        list.add(font);
                    }
                }
                return stateAnswer(200, "ok", list).toString();
            }
        });
        server.addEndpoint("/andapi/font/file", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                JsonObject font = server.findById("fonts.json", "fontId", params.get("fontId"));
                if (font == null) {
                    throw new IllegalArgumentException("no such font");
                }
                return fontFile(font);
            }
        });
        // ShareUrlRequest: the book's share page, tagged with the platform's code.
        server.addEndpoint("/andapi/andapi/book/shareurl", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                String bookId = params.get("bookId");
                JsonObject answer = new JsonObject();
                if (server.findById("books.json", "bookId", bookId) != null) {
                    answer.addProperty("shareUrl", server.getUrl() + "/web/share/book?bookId="
                            + URLEncoder.encode(bookId, "UTF-8") + "&platform="
                            + URLEncoder.encode(String.valueOf(params.get("platform")), "UTF-8"));
                }
                return m9(answer);
            }
        });
    }

    private static final int PAGE = 10;
    private static final String[] FLAGS = {"praised", "topped", "essence", "highlighted"};
    /** The flags set on replies through the action endpoint, by reply id. */
    private static final Map<String, JsonObject> sReplyFlags = new ConcurrentHashMap<String, JsonObject>();

    /** A font's file: a placeholder that names the font and its version. */
    private static String fontFile(JsonObject font) {
        return font.get("fullName").getAsString() + " " + font.get("updateTime").getAsString() + "\n";
    }

    private static JsonObject stateAnswer(int state, String message, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("state", state);
        answer.addProperty("message", message);
        answer.add("data", data);
        return answer;
    }

    private static String m9(JsonObject answer) {
        return PaymentEndpoints.m9encode(answer.toString());
    }

    private static String state(int state, String message, JsonObject data) {
        return BackendServer.answer(state, message, data);
    }

    /** The items from the offset pageKey (empty: 0), at most PAGE of them. */
    private static String page(JsonArray items, String pageKey) {
        int from = pageKey == null || pageKey.isEmpty() ? 0 : Integer.parseInt(pageKey);
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(items.size(), from + PAGE); i++) {
            list.add(items.get(i));
        }
        JsonObject data = new JsonObject();
        data.addProperty("hasMore", from + PAGE < items.size());
        data.addProperty("nextPageKey", String.valueOf(from + PAGE));
        data.add("list", list);
        return state(200, "ok", data);
    }
}
