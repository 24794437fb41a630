/*
 * Part of the local server: the dictionary backend the word detail page and the error report call.
 * word_search answers a word's entries in the app's WordDetailBean shape from data/dictionary.json
 * (the full entries; a word also matches the entry of one of its forms) and, for other words, from
 * the server's word list (data/words.tsv). Guests get GUEST_SEARCHES searches a day, counted by
 * their guest id, as the app's own default search allowance; past that the reply is error 10002.
 * word_report takes a user's correction of an entry.
 */
package localserver;

import com.google.gson.reflect.TypeToken;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class DictionaryApi {
    /** Searches a day for a guest (the app's maxSearchNumber default). */
    static final int GUEST_SEARCHES = 2;

    private final LocalServer server;
    private final List<Map<String, Object>> entries;
    /** Guest id + date → searches made that day. */
    private final Map<String, Integer> guestSearches = new ConcurrentHashMap<>();
    private final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<>());

    DictionaryApi(LocalServer server) {
        this.server = server;
        entries = LocalServer.GSON.fromJson(String.join("\n", Lexicon.readData("dictionary.json")),
                new TypeToken<List<Map<String, Object>>>() {}.getType());
    }

    void register() {
        server.route("/arabic_dict/api/word_search", this::wordSearch);
        server.route("/arabic_dict/api/word_report", this::wordReport);
    }

    private static Map<String, Object> error(int code, String msg) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("code", code);
        error.put("msg", msg);
        return Collections.singletonMap("error", error);
    }

    private LocalServer.Reply wordSearch(LocalServer.Request request) {
        Map<String, String> body = request.json(Map.class);
        String word = body.getOrDefault("word", "").trim();
        String guest = body.get("user_id") == null ? body.get("f_user_id") : null;
        int left = -1;
        if (guest != null) {
            String key = guest + "/" + LocalDate.now();
            int used = guestSearches.getOrDefault(key, 0);
            if (used >= GUEST_SEARCHES) {
                LocalServer.log("word_search: guest " + guest + " has no searches left today");
                return LocalServer.Reply.json(error(10002, "今日查询次数已用完"));
            }
            guestSearches.put(key, used + 1);
            left = GUEST_SEARCHES - used - 1;
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> entry : entries) {
            if (matches(entry, word, false)) {
                found.add(new LinkedHashMap<>(entry));
            }
        }
        // the word as written first (headword or form), then the headword without marks, then the other forms
        found.sort(Comparator.comparingInt(entry -> matches(entry, word, true) ? 0
                : Lexicon.plain(word).equals(Lexicon.plain((String) entry.get("word"))) ? 1 : 2));
        if (found.isEmpty()) {
            Lexicon.Entry e = server.lexicon.find(word, Lexicon.lang(word.matches(".*\\p{IsHan}.*") ? "zh" : "ar"));
            if (e != null) {
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("word_id", 1000 + server.lexicon.entries.indexOf(e));
                entry.put("word", e.ar);
                entry.put("meaning", String.join("；", e.zh));
                found.add(entry);
            }
        }
        for (Map<String, Object> entry : found) {
            entry.remove("sound_mark");
            entry.put("search_times", Math.max(left, 0));
        }
        LocalServer.log("word_search " + word + ": " + found.size() + " entries" + (left >= 0 ? ", " + left + " searches left" : ""));
        return LocalServer.Reply.json(Collections.singletonMap("data", found));
    }

    /** The entry's word or one of its forms, exactly as written or marks aside. */
    private static boolean matches(Map<String, Object> entry, String word, boolean exact) {
        String plain = Lexicon.plain(word);
        for (String field : new String[]{"word", "derivative", "present_tense", "imperative"}) {
            Object forms = entry.get(field);
            if (forms != null) {
                for (String form : forms.toString().split("/")) {
                    if (!plain.isEmpty() && (exact ? form.equals(word) : Lexicon.plain(form).equals(plain))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private LocalServer.Reply wordReport(LocalServer.Request request) {
        Map<String, String> body = request.json(Map.class);
        String text = body.get("report_text");
        if (text == null || text.trim().isEmpty() || body.get("word") == null) {
            return LocalServer.Reply.json(error(10001, "report_text is empty"));
        }
        reports.add(body);
        LocalServer.log("word_report #" + reports.size() + " on " + body.get("word") + " (" + body.get("word_id") + "): " + text);
        return LocalServer.Reply.json(Collections.singletonMap("data", Collections.singletonMap("report_id", reports.size())));
    }
}
