/*
 * Part of the local server: the word list behind the translation stand-ins (data/words.tsv:
 * Arabic, Chinese, English). A translation is computed word by word from it; words it does not
 * hold are passed on as they are.
 */
package localserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Translates by replacing each word with its word-list entry and passing words the list lacks
 * through unchanged. For Chinese text it takes the longest listed word at each position. Unlike a
 * real translation service, it never reorders words or handles grammar. find and lang also back
 * DictionaryApi's lookup for words missing from dictionary.json.
 */
public class Lexicon {

    public static class Entry {
        public final String ar;
        public final List<String> zh;
        public final List<String> en;

        Entry(String ar, String zh, String en) {
            this.ar = ar;
            this.zh = split(zh);
            this.en = split(en);
        }

        private static List<String> split(String s) {
            List<String> out = new ArrayList<>();
            Collections.addAll(out, s.split("/"));
            return out;
        }

        /** The entry's word in a language: "ar", "zh…" or "en". */
        public String in(String lang) {
            return lang.equals("ar") ? ar : lang.equals("zh") ? zh.get(0) : en.get(0);
        }
    }

    public final List<Entry> entries = new ArrayList<>();

    public Lexicon() {
        for (String line : readData("words.tsv")) {
            String[] cols = line.split("\t");
            if (cols.length == 3 && !line.startsWith("#")) {
                entries.add(new Entry(cols[0], cols[1], cols[2]));
            }
        }
    }

    /** The lines of a seed data file in stubs/server/data. */
    public static List<String> readData(String name) {
        Path dir = Paths.get(System.getProperty("localserver.data", "stubs/server/data"));
        try {
            return Files.readAllLines(dir.resolve(name), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("seed data " + name, e);
        }
    }

    /** "ar", "zh" or "en" for a language code such as zh-CN or zh-Hans. */
    public static String lang(String code) {
        String c = code == null ? "" : code.toLowerCase();
        return c.startsWith("zh") ? "zh" : c.startsWith("ar") ? "ar" : "en";
    }

    /** Arabic without its marks (harakat, dagger alif, tatweel). */
    public static String plain(String arabic) {
        return arabic.replaceAll("[\\u064B-\\u065F\\u0670\\u0640]", "");
    }

    public Entry find(String word, String lang) {
        for (Entry e : entries) {
            if (lang.equals("ar") ? plain(e.ar).equals(plain(word))
                    : (lang.equals("zh") ? e.zh : e.en).stream().anyMatch(w -> w.equalsIgnoreCase(word))) {
                return e;
            }
        }
        return null;
    }

    private static final Pattern WORD = Pattern.compile("[\\p{L}\\p{M}']+");

    public String translate(String text, String from, String to) {
        from = lang(from);
        to = lang(to);
        List<String> pieces = new ArrayList<>();
        List<Boolean> isWord = new ArrayList<>();
        if (from.equals("zh")) {
            int i = 0;
            while (i < text.length()) {
                String match = null;
                Entry hit = null;
                for (Entry e : entries) {
                    for (String w : e.zh) {
                        if (text.startsWith(w, i) && (match == null || w.length() > match.length())) {
                            match = w;
                            hit = e;
                        }
                    }
                }
                if (hit != null) {
                    pieces.add(hit.in(to));
                    isWord.add(true);
                    i += match.length();
                } else {
                    pieces.add(text.substring(i, i + 1));
                    isWord.add(Character.isLetter(text.charAt(i)));
                    i++;
                }
            }
        } else {
            Matcher m = WORD.matcher(text);
            int last = 0;
            while (m.find()) {
                if (m.start() > last) {
                    pieces.add(text.substring(last, m.start()));
                    isWord.add(false);
                }
                Entry e = find(m.group(), from);
                pieces.add(e == null ? m.group() : e.in(to));
                isWord.add(true);
                last = m.end();
            }
            if (last < text.length()) {
                pieces.add(text.substring(last));
                isWord.add(false);
            }
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < pieces.size(); i++) {
            String piece = pieces.get(i);
            boolean space = piece.trim().isEmpty() && !isWord.get(i);
            if (to.equals("zh") && space) {
                continue;
            }
            if (!to.equals("zh") && from.equals("zh") && isWord.get(i) && i > 0 && isWord.get(i - 1)) {
                out.append(' ');
            }
            out.append(piece);
        }
        return out.toString();
    }
}
