/*
 * Part of the local server: the endpoints of the Mine tab and of buying VIP.
 * - word_api/api_v3/user_medal (GET user_id, device_id, ts, sign: HMAC-SHA1 in URL-safe Base64 of
 *   the values sorted by key, under the built-in key): code 0 when the user holds the medal, which
 *   goes with a VIP membership; 1 when not; 10009 for an unknown user; 10002 for a bad signature.
 * - arabic_dict/api/activation_dict, verify_invitation: the licence server, which refuses every
 *   activation or invitation code (error 10057).
 * - apk/lastver.json: the newest version of the app (data/lastver.json, in XUpdate's format).
 * - arabic_dict/api/wechat_pay_order, alipay_order: opens an order for a product (order_type) for a
 *   user (user_id, signed with the user's key or the built-in key) or a guest (f_user_id, built-in
 *   key), answering its number and what the payment app takes: WeChat's PayReq fields, Alipay's
 *   order string. wechat_vertify_payment, alipay_vertify_payment: whether an order is paid. This is
 *   a billing stand-in: nothing pays here, so no order is ever paid (order_result false).
 */
package localserver;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

class MineApi {
    private static final String API = "/arabic_dict/api/";
    /** The merchant key WeChat Pay orders are signed with, known to this server and WeChat only. */
    private static final String MERCHANT_KEY = "LOCAL_MERCHANT_KEY";

    private final LocalServer server;
    private final Accounts accounts;
    /** Open orders: order number → order_type. */
    private final Map<String, Integer> orders = new ConcurrentHashMap<>();
    private final AtomicInteger nextOrder = new AtomicInteger(1);

    MineApi(LocalServer server) {
        this.server = server;
        this.accounts = server.accounts;
    }

    void register() {
        server.route("/word_api/api_v3/user_medal", this::medal);
        server.route(API + "activation_dict", r -> refuse(r, "激活码无效"));
        server.route(API + "verify_invitation", r -> refuse(r, "邀请码无效"));
        server.route("/apk/lastver.json",
                r -> LocalServer.Reply.text("application/json; charset=UTF-8", String.join("\n", Lexicon.readData("lastver.json"))));
        server.route(API + "wechat_pay_order", r -> order(r, true));
        server.route(API + "alipay_order", r -> order(r, false));
        server.route(API + "wechat_vertify_payment", this::verify);
        server.route(API + "alipay_vertify_payment", this::verify);
    }

    private LocalServer.Reply medal(LocalServer.Request request) {
        JsonObject signed = new JsonObject();
        request.query.forEach(signed::addProperty);
        signed.addProperty("sign", request.query.getOrDefault("sign", "").replace('-', '+').replace('_', '/'));
        if (!AccountApi.signedWith(signed, AccountApi.SIGN_KEY)) {
            return code(10002);
        }
        Accounts.User user = accounts.byId.get(request.query.getOrDefault("user_id", ""));
        return code(user == null ? 10009 : user.payState >= 2 ? 0 : 1);
    }

    private static LocalServer.Reply code(int code) {
        return LocalServer.Reply.json(Collections.singletonMap("code", code));
    }

    private LocalServer.Reply refuse(LocalServer.Request request, String msg) {
        JsonObject body = AccountApi.body(request);
        LocalServer.log("licence: code " + AccountApi.field(body, "activation_code") + " of user "
                + AccountApi.field(body, "user_id") + " refused");
        return AccountApi.error(10057, msg);
    }

    private LocalServer.Reply order(LocalServer.Request request, boolean wechat) throws Exception {
        JsonObject body = AccountApi.body(request);
        String userId = AccountApi.field(body, "user_id");
        Accounts.User user = accounts.byId.get(userId);
        if (!userId.isEmpty() && user == null) {
            return AccountApi.error(10009, "用户不存在");
        }
        boolean signed = AccountApi.signedWith(body, AccountApi.SIGN_KEY) || user != null && AccountApi.signedWith(body, user.secretKey);
        if (!signed || userId.isEmpty() && AccountApi.field(body, "f_user_id").isEmpty()) {
            return AccountApi.error(10002, "签名错误");
        }
        int type = Integer.parseInt(AccountApi.field(body, "order_type"));
        String number = String.format("%s%d%04d", wechat ? "WX" : "ALI", System.currentTimeMillis(), nextOrder.getAndIncrement());
        orders.put(number, type);
        LocalServer.log("order " + number + " (order_type " + type + ") opened for "
                + (userId.isEmpty() ? "guest " + AccountApi.field(body, "f_user_id") : "user " + userId));
        Map<String, Object> data = new TreeMap<>();
        if (wechat) {
            data.put("appid", "YOUR_WECHAT_APP_ID");
            data.put("partnerid", "local");
            data.put("prepayid", "wx" + accounts.randomHex());
            data.put("noncestr", accounts.randomHex());
            data.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            data.put("package", "Sign=WXPay");
            // WeChat's app-side signature: MD5 of the sorted k=v pairs and the merchant key
            StringBuilder text = new StringBuilder();
            data.forEach((k, v) -> text.append(k).append('=').append(v).append('&'));
            byte[] md5 = MessageDigest.getInstance("MD5").digest((text + "key=" + MERCHANT_KEY).getBytes(StandardCharsets.UTF_8));
            data.put("sign", String.format("%032X", new BigInteger(1, md5)));
        } else {
            data.put("order_info", "out_trade_no=" + number + "&subject=VIP&order_type=" + type);
        }
        data.put("order_number", number);
        return LocalServer.Reply.json(Collections.singletonMap("data", data));
    }

    private LocalServer.Reply verify(LocalServer.Request request) {
        String number = AccountApi.field(AccountApi.body(request), "order_number");
        Integer type = orders.get(number);
        if (type == null) {
            return AccountApi.error(10020, "订单不存在");
        }
        LocalServer.log("order " + number + ": not paid");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("order_result", false);
        data.put("order_type", type);
        data.put("end_time", "");
        return LocalServer.Reply.json(Collections.singletonMap("data", data));
    }
}
