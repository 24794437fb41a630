/*
 * Part of the local server: stand-in for the Google translate endpoint the Translation tab calls
 * (translate_a/single?client=gtx&sl=&tl=&dt=t&q=). The translation is computed word by word from
 * the server's word list. Like the service, it answers an array, or with dj=1 a JSON object with
 * the sentences.
 */
package localserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class TranslateApi {
    private final LocalServer server;

    TranslateApi(LocalServer server) {
        this.server = server;
    }

    void register() {
        server.route("/translate_a/single", this::single);
    }

    private LocalServer.Reply single(LocalServer.Request request) {
        String q = request.query.getOrDefault("q", "");
        String sl = request.query.getOrDefault("sl", "auto");
        String tl = request.query.getOrDefault("tl", "en");
        String trans = server.lexicon.translate(q, sl, tl);
        if ("1".equals(request.query.get("dj"))) {
            Map<String, Object> sentence = new LinkedHashMap<>();
            sentence.put("trans", trans);
            sentence.put("orig", q);
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("sentences", Collections.singletonList(sentence));
            reply.put("src", sl);
            return LocalServer.Reply.json(reply);
        }
        List<Object> reply = new ArrayList<>();
        reply.add(Collections.singletonList(Arrays.asList(trans, q, null, null, 1)));
        reply.add(null);
        reply.add(sl);
        return LocalServer.Reply.json(reply);
    }
}
