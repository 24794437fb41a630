/*
 * Part of the local server: the account endpoints of the app's backend (/arabic_dict/api/…):
 * verification codes (printed to the console, as the SMS a person would receive), a guest
 * identifier, registration, login by password or code, forgotten and changed passwords, linking a
 * phone, deleting an account; and the privacy policy page (data/yszc.html). Replies have the shape
 * the app's UserBean reads: {"data":{…}} or {"error":{"code":…,"msg":…}}; data always carries
 * linked_types as an array. Signed requests are checked as the app signs them: HMAC-SHA1, in
 * Base64, of the values sorted by key, under the built-in key or the user's secret key.
 */
package localserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class AccountApi {
    static final String SIGN_KEY = "YOUR_SIGN_KEY";
    private static final String API = "/arabic_dict/api/";

    private final LocalServer server;
    private final Accounts accounts;

    AccountApi(LocalServer server) {
        this.server = server;
        this.accounts = server.accounts;
    }

    void register() {
        server.route(API + "get_verification_code", this::verificationCode);
        server.route(API + "get_device_identifier", r -> data(null, "f_user_id", accounts.randomHex()));
        server.route(API + "regist_user", this::regist);
        server.route(API + "user_login", this::login);
        server.route(API + "forget_password", signed("phone_number", true, this::forgetPassword));
        server.route(API + "change_password", signed("user_id", false, this::changePassword));
        server.route(API + "link_account", signed("user_id", true, this::linkAccount));
        server.route(API + "delete_account", signed("user_id", false, this::deleteAccount));
        server.route("/app_policy/arabic_dict/yszc.html",
                r -> LocalServer.Reply.text("text/html; charset=UTF-8", String.join("\n", Lexicon.readData("yszc.html"))));
    }

    private LocalServer.Reply verificationCode(LocalServer.Request request) {
        String phone = field(body(request), "phone_number");
        if (!phone.matches("1\\d{10}")) {
            return error(10001, "手机号码有误");
        }
        String code = String.format("%06d", accounts.random.nextInt(1000000));
        accounts.codes.put(phone, code);
        LocalServer.log("SMS to " + phone + ": verification code " + code);
        return data(null);
    }

    private LocalServer.Reply regist(LocalServer.Request request) {
        JsonObject body = body(request);
        String phone = field(body, "name");
        String password = field(body, "pw");
        if (!signedWith(body, SIGN_KEY)) {
            return error(10002, "签名错误");
        }
        if (!phone.matches("1\\d{10}") || password.isEmpty()) {
            return error(10003, "手机号码或密码有误");
        }
        if (accounts.byPhone(phone) != null) {
            return error(10004, "该手机号已注册");
        }
        if (!useCode(phone, field(body, "verification_code"))) {
            return error(10005, "验证码错误");
        }
        Accounts.User user = accounts.create(phone, password);
        return data(user, "id", user.id, "name", phone, "secretkey", user.secretKey, "state", user.payState);
    }

    private LocalServer.Reply login(LocalServer.Request request) {
        JsonObject body = body(request);
        if (!signedWith(body, SIGN_KEY)) {
            return error(10002, "签名错误");
        }
        if (!"phone".equals(field(body, "login_type"))) {
            // A QQ, WeChat or Weibo token would be checked with that platform, which is not here.
            return error(10006, "暂不支持该登录方式");
        }
        Accounts.User user = accounts.byPhone(field(body, "user_name"));
        if (user == null) {
            return error(10007, "该手机号未注册");
        }
        if (body.has("verification_code")) {
            if (!useCode(user.phone, field(body, "verification_code"))) {
                return error(10005, "验证码错误");
            }
        } else if (!field(body, "pw").equals(user.password)) {
            return error(10008, "密码错误");
        }
        return data(user, "id", user.id, "state", user.payState, "secretkey", user.secretKey,
                "end_time", user.vipEndTime, "device_id", field(body, "device_id"));
    }

    private LocalServer.Reply forgetPassword(Accounts.User user, JsonObject body) {
        String password = field(body, "new_password");
        if (password.isEmpty()) {
            return error(10003, "手机号码或密码有误");
        }
        if (!useCode(user.phone, field(body, "verification_code"))) {
            return error(10005, "验证码错误");
        }
        user.password = password;
        return data(user);
    }

    private LocalServer.Reply changePassword(Accounts.User user, JsonObject body) {
        if (!field(body, "original_password").equals(user.password)) {
            return error(10010, "原密码错误");
        }
        String password = field(body, "new_password");
        if (password.isEmpty()) {
            return error(10003, "手机号码或密码有误");
        }
        user.password = password;
        return data(user);
    }

    private LocalServer.Reply linkAccount(Accounts.User user, JsonObject body) {
        if (!"phone".equals(field(body, "login_type"))) {
            return error(10006, "暂不支持该登录方式");
        }
        String phone = field(body, "type_number");
        Accounts.User owner = accounts.byPhone(phone);
        if (owner != null && owner != user) {
            return error(10011, "该手机号已关联其他账号");
        }
        if (!phone.matches("1\\d{10}") || field(body, "pw").isEmpty()) {
            return error(10003, "手机号码或密码有误");
        }
        if (!useCode(phone, field(body, "verification_code"))) {
            return error(10005, "验证码错误");
        }
        user.phone = phone;
        user.password = field(body, "pw");
        user.linkedTypes.add("phone");
        return data(user);
    }

    private LocalServer.Reply deleteAccount(Accounts.User user, JsonObject body) {
        accounts.byId.remove(user.id);
        LocalServer.log("account " + user.id + " deleted");
        return data(null);
    }

    private interface AccountAction {
        LocalServer.Reply handle(Accounts.User user, JsonObject body);
    }

    /**
     * A route for a request about one account, named by its user_id or phone_number field, and
     * signed with the account's key (or, where the app may sign with it, the built-in key).
     */
    private LocalServer.Route signed(String nameField, boolean builtInKey, AccountAction action) {
        return request -> {
            JsonObject body = body(request);
            String name = field(body, nameField);
            Accounts.User user = "user_id".equals(nameField) ? accounts.byId.get(name) : accounts.byPhone(name);
            if (user == null) {
                return "user_id".equals(nameField) ? error(10009, "用户不存在") : error(10007, "该手机号未注册");
            }
            if (!signedWith(body, user.secretKey) && !(builtInKey && signedWith(body, SIGN_KEY))) {
                return error(10002, "签名错误");
            }
            return action.handle(user, body);
        };
    }

    /** Whether the code is the one last sent to the phone; a right code is used up. */
    private boolean useCode(String phone, String code) {
        return !code.isEmpty() && accounts.codes.remove(phone, code);
    }

    /** The request's sign against HMAC-SHA1 (Base64) of its other values sorted by key. */
    static boolean signedWith(JsonObject body, String key) {
        if (key == null || key.isEmpty()) {
            return false;
        }
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (!"sign".equals(e.getKey())) {
                sorted.put(e.getKey(), e.getValue().getAsString());
            }
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] hmac = mac.doFinal(String.join("", sorted.values()).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(hmac).equals(field(body, "sign"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonObject body(LocalServer.Request request) {
        JsonElement body = JsonParser.parseString(request.text().isEmpty() ? "{}" : request.text());
        return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
    }

    static String field(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** {"data":{…}}: the given name/value pairs and the user's linked types (none without a user). */
    private static LocalServer.Reply data(Accounts.User user, Object... pairs) {
        Map<String, Object> data = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            data.put((String) pairs[i], pairs[i + 1]);
        }
        data.put("linked_types", user == null ? new String[0] : user.linkedTypes.toArray(new String[0]));
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("data", data);
        return LocalServer.Reply.json(reply);
    }

    static LocalServer.Reply error(int code, String msg) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("code", code);
        error.put("msg", msg);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("error", error);
        return LocalServer.Reply.json(reply);
    }
}
