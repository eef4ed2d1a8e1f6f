/*
 * Stand-in for the account (sign-in) server, added to BackendServer: it
 * registers, logs in and binds the accounts that it holds. The accounts start from
 * stubs/backend/data/account_logins.json and change in memory only. SMS codes are made at random
 * and kept in memory (no SMS is sent); a test reads them with getSmsCode. Answers are the M9 text
 * (Base64 of the JSON {status, message, data}) that AccountApi reads; the balance is the user's one
 * balance that BackendServer keeps. An e-mail for a lost password goes only to an address an
account holds; one for a binding (a signed-in user) only to one that no other account holds.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AccountEndpoints {
    private static final String ACCOUNT = "/account_v2/api/account";
    /** Failed password logins after which a login must pass the man-machine verification. */
    private static final int VERIFY_AFTER_FAILURES = 3;

    private final BackendServer mServer;
    private final List<JsonObject> mAccounts = new ArrayList<JsonObject>();
    private final Map<String, String> mSmsCodes = new HashMap<String, String>();
    private final Map<String, Integer> mFailures = new HashMap<String, Integer>();
    private final Random mRandom = new Random();
    private int mNextUserId = 8100000;

    /** Adds the endpoints to the server; the answer holds the accounts and SMS codes. */
    public static AccountEndpoints register(BackendServer server) throws IOException {
        AccountEndpoints endpoints = new AccountEndpoints(server);
        for (JsonElement item : server.readData("account_logins.json").getAsJsonArray()) {
            endpoints.mAccounts.add(item.getAsJsonObject());
        }
        endpoints.addTo(server);
        return endpoints;
    }

    private AccountEndpoints(BackendServer server) {
        mServer = server;
    }

    /** The last SMS code made for the mobile, or null. */
    public synchronized String getSmsCode(String mobile) {
        return mSmsCodes.get(mobile);
    }

    /** The account of the user id, mobile or e-mail, or null. */
    public synchronized JsonObject findAccount(String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        for (JsonObject account : mAccounts) {
            if (key.equals(account.get("userId").getAsString())
                    || key.equals(account.get("mobile").getAsString())
                    || key.equals(account.get("email").getAsString())) {
                return account;
            }
        }
        return null;
    }

    private void addTo(BackendServer server) {
        server.addEndpoint(ACCOUNT + "/sms/send", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) {
                String mobile = params.get("mobile");
                if (mobile == null || !mobile.matches("1\\d{10}")) {
                    return answer(2072003, "手机号格式不正确", null);
                }
                String code = String.valueOf(100000 + mRandom.nextInt(900000));
                synchronized (AccountEndpoints.this) {
                    mSmsCodes.put(mobile, code);
                }
                return answer(200, "验证码已发送", null);
            }
        });
        server.addEndpoint(ACCOUNT + "/sms/check", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) {
                return codeMatches(params.get("mobile"), params.get("vcode"))
                        ? answer(200, "验证通过", null) : answer(1002, "验证码错误", null);
            }
        });
        server.addEndpoint(ACCOUNT + "/login", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) {
                String username = params.get("username");
                synchronized (AccountEndpoints.this) {
                    Integer failures = mFailures.get(username);
                    if (failures != null && failures >= VERIFY_AFTER_FAILURES && !params.containsKey("vToken")) {
                        return answer(2072007, "请完成安全验证", null);
                    }
                    JsonObject account = findAccount(username);
                    if (account == null || account.get("password").getAsString().isEmpty()
                            || !account.get("password").getAsString().equals(plainPassword(params.get("password")))) {
                        mFailures.put(username, failures == null ? 1 : failures + 1);
                        return answer(2071004, "账号或密码错误", null);
                    }
                    mFailures.remove(username);
                    return answer(200, "登录成功", userData(account));
                }
            }
        });
        server.addEndpoint(ACCOUNT + "/login/mobile", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) {
                String mobile = params.get("mobile");
                if (!codeMatches(mobile, params.get("vcode"))) {
                    return answer(1002, "验证码错误", null);
                }
                synchronized (AccountEndpoints.this) {
                    JsonObject account = findAccount(mobile);
                    boolean newAccount = account == null;
                    if (newAccount) {
                        account = newAccount(mobile, "");
                    }
                    JsonObject data = userData(account);
                    data.addProperty("isNewReg", newAccount);
                    return answer(200, newAccount ? "注册成功" : "登录成功", data);
                }
            }
        });
        server.addEndpoint(ACCOUNT + "/register/mobile", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) {
                String mobile = params.get("mobile");
                if (!codeMatches(mobile, params.get("vcode"))) {
                    return answer(1002, "验证码错误", null);
                }
                synchronized (AccountEndpoints.this) {
                    if (findAccount(mobile) != null) {
                        return answer(1003, "手机号已注册", null);
                    }
                    return answer(200, "注册成功", userData(newAccount(mobile, plainPassword(params.get("password")))));
                }
            }
        });
        server.addEndpoint(ACCOUNT + "/phone/verify", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) {
                String phone = params.get("phone");
                if (!codeMatches(phone, params.get("vcode"))) {
                    return answer(1002, "验证码错误", null);
                }
                synchronized (AccountEndpoints.this) {
                    JsonObject owner = findAccount(phone);
                    if (owner != null && !owner.get("userId").getAsString().equals(params.get("userId"))) {
                        return answer(1003, "该手机号已绑定其他账号", null);
                    }
                    JsonObject account = accountOf(params.get("userId"));
                    account.addProperty("mobile", phone);
                    return answer(200, "绑定成功", userData(account));
                }
            }
        });
        server.addEndpoint(ACCOUNT + "/password/set", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) {
                return setPassword(params.get("mobile"), params.get("code"), params.get("password"));
            }
        });
        server.addEndpoint(ACCOUNT + "/password/reset", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) {
                return setPassword(params.get("phone"), params.get("vcode"), params.get("passwd"));
            }
        });
        server.addEndpoint(ACCOUNT + "/password/change", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) {
                synchronized (AccountEndpoints.this) {
                    JsonObject account = findAccount(params.get("userId"));
                    if (account == null || !account.get("password").getAsString()
                            .equals(plainPassword(params.get("oldPassword")))) {
                        return answer(2071004, "原密码错误", null);
                    }
                    account.addProperty("password", plainPassword(params.get("password")));
                    return answer(200, "密码修改成功", null);
                }
            }
        });
        server.addEndpoint(ACCOUNT + "/email/code", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) {
                String email = params.get("email");
                if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    return answer(1004, "邮箱格式不正确", null);
                }
                // A signed-in user (the request's user_id header) binds the address; else it is a
                // lost password, for an address that an account holds.
                String userId = BackendServer.header("user_id");
                JsonObject owner = findAccount(email);
                boolean binding = userId != null && !userId.isEmpty() && !"8000000".equals(userId);
                if (binding && owner != null && !owner.get("userId").getAsString().equals(userId)) {
                    return answer(1003, "该邮箱已绑定其他账号", null);
                }
                if (!binding && owner == null) {
                    return answer(1004, "该邮箱未绑定账号", null);
                }
                return answer(200, "邮件已发送至" + email, null);
            }
        });
        server.addEndpoint(ACCOUNT + "/profile/update", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) {
                synchronized (AccountEndpoints.this) {
                    JsonObject account = accountOf(params.get("userId"));
                    if (params.containsKey("nickName")) {
                        if (params.get("nickName").isEmpty()) {
                            return answer(1005, "昵称不能为空", null);
                        }
                        account.addProperty("nickName", params.get("nickName"));
                    }
                    if (params.containsKey("gender")) {
                        account.addProperty("gender", params.get("gender"));
                    }
                    return answer(200, "修改成功", userData(account));
                }
            }
        });
        server.addEndpoint(ACCOUNT + "/third/bind", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) {
                // Binds the third-party account key of the type (1 Sina); an empty key unbinds it.
                String key = params.get("tKey") == null ? "" : params.get("tKey");
                synchronized (AccountEndpoints.this) {
                    JsonObject account = accountOf(params.get("userId"));
                    account.addProperty("third" + params.get("tType"), key);
                    JsonObject data = userData(account);
                    if ("1".equals(params.get("tType"))) {
                        data.addProperty("sinaKey", key);
                    }
                    return answer(200, key.isEmpty() ? "解绑成功" : "绑定成功", data);
                }
            }
        });
        server.addEndpoint(ACCOUNT + "/third/login", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) {
                // Logs in the account bound to the third-party id of the type; a new id gets one.
                String key = "third" + params.get("thirdType");
                String thirdId = params.get("thirdId");
                if (thirdId == null || thirdId.isEmpty()) {
                    return answer(1006, "授权信息无效", null);
                }
                synchronized (AccountEndpoints.this) {
                    for (JsonObject account : mAccounts) {
                        if (account.has(key) && thirdId.equals(account.get(key).getAsString())) {
                            return answer(200, "登录成功", userData(account));
                        }
                    }
                    JsonObject account = newAccount("", "");
                    account.addProperty(key, thirdId);
                    if (params.get("nickname") != null && !params.get("nickname").isEmpty()) {
                        account.addProperty("nickName", params.get("nickname"));
                    }
                    return answer(200, "登录成功", userData(account));
                }
            }
        });
        server.addEndpoint(ACCOUNT + "/info/fetch", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) {
                JsonObject account = findAccount(params.get("userId"));
                return account == null ? answer(404, "用户不存在", null) : answer(200, "ok", userData(account));
            }
        });
        server.addEndpoint(ACCOUNT + "/status/query", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) {
                JsonObject account = findAccount(params.get("userId"));
                if (account == null) {
                    return answer(404, "用户不存在", null);
                }
                JsonObject data = userData(account);
                // A member (grade 1) has a mobile or e-mail; the login holds while one is bound.
                boolean bound = !account.get("mobile").getAsString().isEmpty()
                        || !account.get("email").getAsString().isEmpty();
                data.addProperty("userGrade", bound ? "1" : "2");
                data.addProperty("loginStatus", bound ? "1" : "0");
                data.addProperty("authorLoginStatus", "200");
                return answer(200, "ok", data);
            }
        });
    }

    private String setPassword(String mobile, String code, String password) {
        if (!codeMatches(mobile, code)) {
            return answer(1002, "验证码错误", null);
        }
        synchronized (this) {
            JsonObject account = findAccount(mobile);
            if (account == null) {
                return answer(1004, "该手机号未注册", null);
            }
            account.addProperty("password", plainPassword(password));
            return answer(200, "密码设置成功", userData(account));
        }
    }

    private synchronized boolean codeMatches(String mobile, String code) {
        return code != null && code.equals(mSmsCodes.get(mobile));
    }

    /** The account of the user id; a user the server has not seen yet (a guest) gets one. */
    private JsonObject accountOf(String userId) {
        JsonObject account = findAccount(userId);
        if (account == null) {
            account = newAccount("", "");
            account.addProperty("userId", userId);
            mServer.addUser(userId);
        }
        return account;
    }

    private JsonObject newAccount(String mobile, String password) {
        JsonObject account = new JsonObject();
        account.addProperty("userId", String.valueOf(mNextUserId++));
        account.addProperty("mobile", mobile);
        account.addProperty("email", "");
        account.addProperty("password", password);
        account.addProperty("nickName", "书友" + mobile.substring(Math.max(0, mobile.length() - 4)));
        account.addProperty("gender", "1");
        mAccounts.add(account);
        mServer.addUser(account.get("userId").getAsString());
        return account;
    }

    /** The data.userInfo that AccountApi.parseUserInfo reads. */
    private JsonObject userData(JsonObject account) {
        JsonObject user = new JsonObject();
        user.add("userid", account.get("userId"));
        user.add("nickname", account.get("nickName"));
        user.add("gender", account.get("gender"));
        user.add("mobile", account.get("mobile"));
        user.add("email", account.get("email"));
        user.addProperty("balance", String.valueOf(mServer.getBalance(account.get("userId").getAsString())));
        user.addProperty("session", "s-" + account.get("userId").getAsString());
        user.addProperty("mobileHasPwd", account.get("password").getAsString().isEmpty() ? "0" : "1");
        JsonArray thirds = new JsonArray();
        for (String type : new String[] {"1", "2", "3", "6", "8"}) {
            if (account.has("third" + type) && !account.get("third" + type).getAsString().isEmpty()) {
                JsonObject third = new JsonObject();
                third.addProperty("type", type);
                third.add("account", account.get("third" + type));
                third.add("name", account.get("nickName"));
                thirds.add(third);
            }
        }
        user.add("three_infos", thirds);
        JsonObject data = new JsonObject();
        data.add("userInfo", user);
        data.addProperty("session", "s-" + account.get("userId").getAsString());
        return data;
    }

    /** The password as typed: login and reset send it wrapped and M9-encoded. */
    private static String plainPassword(String sent) {
        if (sent == null) {
            return "";
        }
        try {
            String text = PaymentEndpoints.m9decode(sent);
            if (text.startsWith("pp-cn-begin") && text.endsWith("pp-cn-end")) {
                return text.substring("pp-cn-begin".length(), text.length() - "pp-cn-end".length());
            }
        } catch (IllegalArgumentException e) {
            // not M9 text: the password as typed
        }
        return sent;
    }

    private static String answer(int status, String message, JsonElement data) {
        JsonObject json = new JsonObject();
        json.addProperty("status", status);
        json.addProperty("message", message);
        // The app reads data on every answer, so a refusal carries an empty one.
        json.add("data", data != null ? data : new JsonObject());
        return PaymentEndpoints.m9encode(new Gson().toJson(json));
    }
}
