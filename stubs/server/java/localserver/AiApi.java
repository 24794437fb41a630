/*
 * Part of the local server: stand-in for the app backend's AI endpoints (word_api/api_v3/…) that
 * the AI tools call: translation by three engines, the study chat ("teach"), composition (scenes
 * writing, polish and summary), each user's history of these, and error reports. Replies are
 * computed from the request with the server's word list. A request needs a user Accounts knows,
 * signed as the app signs (HMAC-SHA1 of device_id + ts + user_id); each user has 10 AI requests a
 * day, 200 as VIP, as the app tells them.
 */
package localserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class AiApi {
    private static final String PREFIX = "/word_api/api_v3/";
    /** The keys the app signs these requests with, one for each host it names. */
    private static final List<String> KEYS = Arrays.asList("YOUR_SIGN_KEY", "HMAC_KEY_PLACEHOLDER", "HMAC_SECRET_PLACEHOLDER");
    private static final List<String> LEXICON_LANGS = Arrays.asList("ar", "zh", "en");

    private final LocalServer server;

    AiApi(LocalServer server) {
        this.server = server;
    }

    void register() {
        server.route(PREFIX + "chat/access/trans", r -> access(r, this::translate));
        server.route(PREFIX + "chat/access/teach", r -> access(r, this::teach));
        server.route(PREFIX + "chat/access/composition", r -> access(r, this::compose));
        server.route(PREFIX + "chat/history/query", this::history);
        server.route(PREFIX + "user_report", this::report);
    }

    private static LocalServer.Reply reply(int code, String message, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("message", message);
        if (data != null) {
            reply.put("data", data);
        }
        return LocalServer.Reply.json(reply);
    }

    private static String text(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : "";
    }

    /** The signed-in user the request comes from, or null. */
    private Accounts.User user(JsonObject body) throws Exception {
        Accounts.User user = server.accounts.byId.get(text(body, "user_id"));
        if (user == null) {
            return null;
        }
        String signed = text(body, "device_id") + text(body, "ts") + text(body, "user_id");
        for (String key : KEYS) {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String sign = Base64.getUrlEncoder().encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)));
            if (sign.equals(text(body, "sign"))) {
                return user;
            }
        }
        return null;
    }

    /** An AI request: checks user and quota, computes the record (request and reply) and keeps it. */
    private LocalServer.Reply access(LocalServer.Request request, BiFunction<JsonObject, String, Map<String, Object>> answer) throws Exception {
        JsonObject body = request.json(JsonObject.class);
        Accounts.User user = user(body);
        if (user == null) {
            return reply(1, "用户未登录或签名错误", null);
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        int used = 0;
        synchronized (user.aiHistory) {
            for (Map<String, Object> row : user.aiHistory) {
                used += ((String) row.get("createdAt")).startsWith(now.substring(0, 10)) ? 1 : 0;
            }
        }
        if (used >= (user.payState >= 2 ? 200 : 10)) {
            return reply(2, "今日次数已用完", null);
        }
        String scene = text(body, "scene");
        Map<String, Object> record = answer.apply(body, scene);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", user.aiHistory.size() + 1);
        row.put("createdAt", now);
        row.put("scene", scene);
        row.put("user_id", user.id);
        row.put("record", record);
        user.aiHistory.add(row);
        return reply(0, "success", record);
    }

    /** The language a text is written in, as far as the word list tells: its script. */
    private static String detect(String text) {
        return text.matches("(?s).*[\\u0600-\\u06FF].*") ? "ar" : text.matches("(?s).*[\\u4E00-\\u9FFF].*") ? "zh" : "en";
    }

    /** Word by word through the word list; languages it does not hold pass the text on as it is. */
    private String translate(String text, String from, String to) {
        return LEXICON_LANGS.contains(from) && LEXICON_LANGS.contains(to) ? server.lexicon.translate(text, from, to) : text;
    }

    private Map<String, Object> translate(JsonObject body, String scene) {
        String prompt = text(body, "prompt");
        List<Map<String, Object>> result = new ArrayList<>();
        for (String engine : Arrays.asList("chatgpt", "google", "baidu")) {
            Map<String, Object> one = new LinkedHashMap<>();
            one.put("engine", engine);
            one.put("prompt", prompt);
            one.put("reply", translate(prompt, text(body, "from"), text(body, "to")));
            result.add(one);
        }
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("from", text(body, "from"));
        record.put("to", text(body, "to"));
        record.put("result", result);
        return record;
    }

    /** The prompt's meaning in the chosen language; from level 2 on, each word's meaning too. */
    private Map<String, Object> teach(JsonObject body, String scene) {
        String prompt = text(body, "prompt");
        String lang = text(body, "lang");
        StringBuilder reply = new StringBuilder(translate(prompt, detect(prompt), lang));
        if (body.get("level").getAsInt() > 1) {
            for (String word : prompt.trim().split("\\s+")) {
                reply.append('\n').append(word).append(": ").append(translate(word, detect(word), lang));
            }
        }
        return record(body, prompt, reply.toString());
    }

    /** writing: the prompt in the chosen language; polish: the prompt tidied; summary: its first sentence. */
    private Map<String, Object> compose(JsonObject body, String scene) {
        String prompt = text(body, "prompt").trim().replaceAll("\\s+", " ");
        String reply;
        if (scene.equals("writing")) {
            reply = translate(prompt, detect(prompt), text(body, "lang"));
        } else if (scene.equals("polish")) {
            reply = prompt.substring(0, 1).toUpperCase() + prompt.substring(1)
                    + (prompt.matches(".*[.!?。！？]$") ? "" : detect(prompt).equals("zh") ? "。" : ".");
        } else {
            reply = prompt.split("(?<=[.!?。！？])")[0];
        }
        int length = body.get("length").getAsInt();
        return record(body, prompt, reply.length() > length ? reply.substring(0, length) : reply);
    }

    private static Map<String, Object> record(JsonObject body, String prompt, String reply) {
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("prompt", prompt);
        record.put("reply", reply);
        record.put("lang", text(body, "lang"));
        record.put("level", body.get("level").getAsInt());
        record.put("length", body.has("length") ? body.get("length").getAsInt() : 0);
        record.put("rules", text(body, "rules"));
        return record;
    }

    /** The user's past requests of one scene, newest first. */
    private LocalServer.Reply history(LocalServer.Request request) throws Exception {
        JsonObject body = request.json(JsonObject.class);
        Accounts.User user = user(body);
        if (user == null) {
            return reply(1, "用户未登录或签名错误", null);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        synchronized (user.aiHistory) {
            for (Map<String, Object> row : user.aiHistory) {
                if (row.get("scene").equals(text(body, "scene"))) {
                    rows.add(row);
                }
            }
        }
        Collections.reverse(rows);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("rows", rows);
        data.put("total", rows.size());
        return reply(0, "success", data);
    }

    private LocalServer.Reply report(LocalServer.Request request) throws Exception {
        JsonObject body = request.json(JsonObject.class);
        Accounts.User user = user(body);
        if (user == null) {
            return reply(1, "用户未登录或签名错误", null);
        }
        user.reports.add(text(body, "report_text"));
        LocalServer.log("report from user " + user.id + ": " + text(body, "report_text"));
        return reply(0, "感谢您的反馈", null);
    }
}
