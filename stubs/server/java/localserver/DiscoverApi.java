/*
 * Part of the local server: the Discover tab's feed. tuwen/get_information answers `length` items
 * from `offset` of the articles (type 0) or the pushed words (type 1) in data/discover.json, newest
 * first; from past the last item it answers error 10061 (no more). It also serves what an article's
 * item points to: its page (tuwen/article?id=) and its picture (tuwen/image/<file>, from
 * data/discover/).
 */
package localserver;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class DiscoverApi {
    static final String BASE = "https://api.wordbook.example/tuwen/";

    private final LocalServer server;
    private final Feed feed;

    /** The seed data: articles with their title, date, picture file and text; pushed words as the app reads them. */
    static class Feed {
        List<Map<String, String>> articles;
        List<Map<String, String>> words;
    }

    DiscoverApi(LocalServer server) {
        this.server = server;
        feed = LocalServer.GSON.fromJson(String.join("\n", Lexicon.readData("discover.json")), Feed.class);
    }

    void register() {
        server.route("/tuwen/get_information", this::information);
        server.route("/tuwen/article", this::article);
        Path images = Paths.get(System.getProperty("localserver.data", "stubs/server/data"), "discover");
        for (Map<String, String> article : feed.articles) {
            Path file = images.resolve(article.get("image"));
            server.route("/tuwen/image/" + article.get("image"),
                    request -> new LocalServer.Reply(200, "image/png", Files.readAllBytes(file)));
        }
    }

    private LocalServer.Reply information(LocalServer.Request request) {
        int type = Integer.parseInt(request.query.get("type"));
        int offset = Integer.parseInt(request.query.get("offset"));
        int length = Integer.parseInt(request.query.get("length"));
        List<Map<String, String>> all = type == 1 ? feed.words : feed.articles;
        if (offset >= all.size()) {
            LocalServer.log("get_information type " + type + " from " + offset + ": no more");
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("code", 10061);
            error.put("msg", "no more");
            return LocalServer.Reply.json(Collections.singletonMap("error", error));
        }
        List<Map<String, String>> items = new ArrayList<>();
        for (int i = offset; i < Math.min(all.size(), offset + length); i++) {
            items.add(type == 1 ? all.get(i) : articleItem(i));
        }
        LocalServer.log("get_information type " + type + " from " + offset + ": " + items.size() + " items");
        return LocalServer.Reply.json(Collections.singletonMap("data", Collections.singletonMap("items", items)));
    }

    private Map<String, String> articleItem(int id) {
        Map<String, String> article = feed.articles.get(id);
        Map<String, String> item = new LinkedHashMap<>();
        item.put("title", article.get("title"));
        item.put("publish_date", article.get("publish_date"));
        item.put("content_url", BASE + "article?id=" + id);
        item.put("image_url", BASE + "image/" + article.get("image"));
        return item;
    }

    private LocalServer.Reply article(LocalServer.Request request) {
        int id = Integer.parseInt(request.query.getOrDefault("id", "-1"));
        if (id < 0 || id >= feed.articles.size()) {
            return LocalServer.Reply.status(404);
        }
        Map<String, String> article = feed.articles.get(id);
        return LocalServer.Reply.text("text/html; charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + article.get("title") + "</title></head><body><h1>" + article.get("title") + "</h1><p>"
                + article.get("publish_date") + "</p><p>" + article.get("text") + "</p></body></html>");
    }
}
