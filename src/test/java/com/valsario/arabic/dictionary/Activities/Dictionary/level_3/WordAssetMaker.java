/*
 * Turns two seed sources into one list of string maps with keys o, r, f, p, m and b, then
 * serialises it with Gson, encrypts it and writes the asset. Each dictionary.json entry adds its
 * own row, and each noun with a derivative adds a plural row after it. Lexicon words come last,
 * added only when their symbol-stripped spelling is not already in the set of stripped
 * dictionary.json headwords. Plurals never go into that set, so a Lexicon word spelled like a
 * plural still gets its own row.
 */
package com.valsario.arabic.dictionary.Activities.Dictionary.level_3;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valsario.arabic.dictionary.Modules.AESEncryptTools;
import com.valsario.arabic.dictionary.Modules.ArabicRemoveSymbolHelper;
import com.valsario.arabic.dictionary.Modules.DecryptFactory;

import localserver.Lexicon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A tool, not a test (surefire does not pick it up by name): writes src/main/assets/word_json_zh.nm,
 * the offline word list ArabicSearchHelper loads, from the server's seed data (dictionary.json, then
 * the other words of words.tsv), encrypted with the key DecryptFactory.getKey builds from the
 * app's key-part resources. Run: mvn -q test -Dtest=WordAssetMaker -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class WordAssetMaker {

    /**
     * A LinkedHashMap keeps the keys in this order in the JSON. r is always the symbol-stripped o,
     * so callers never pass it.
     */
    private static Map<String, String> bean(String o, String f, String p, String m, String b) {
        Map<String, String> bean = new LinkedHashMap<>();
        bean.put("o", o);
        bean.put("r", ArabicRemoveSymbolHelper.removeSymbol(o));
        bean.put("f", f);
        bean.put("p", p);
        bean.put("m", m);
        bean.put("b", b);
        return bean;
    }

    @Test
    public void write() throws Exception {
        // The seed file's lines are joined back into one JSON text. The TypeToken makes Gson
        // return a list of maps, which gives Boolean values for JSON booleans.
        List<Map<String, Object>> entries = new Gson().fromJson(String.join("\n", Lexicon.readData("dictionary.json")),
                new TypeToken<List<Map<String, Object>>>() {}.getType());
        List<Map<String, String>> beans = new ArrayList<>();
        Set<String> plain = new HashSet<>();
        for (Map<String, Object> e : entries) {
            String word = (String) e.get("word");
            StringBuilder forms = new StringBuilder();
            // Each present form is stripped and joined with a single space. Missing fields are
            // skipped, so an entry with only a word yields just that word.
            for (String field : new String[]{"word", "present_tense", "imperative"}) {
                if (e.get(field) != null) {
                    forms.append(forms.length() > 0 ? " " : "").append(ArabicRemoveSymbolHelper.removeSymbol((String) e.get(field)));
                }
            }
            // Main entries leave b empty; only plural rows point elsewhere.
            beans.add(bean(word, forms.toString(), (String) e.get("sound_mark"), (String) e.get("meaning"), ""));
            plain.add(ArabicRemoveSymbolHelper.removeSymbol(word));
            // Boolean.TRUE.equals is false when is_noun is missing or not a boolean, so those
            // entries get no plural.
            if (Boolean.TRUE.equals(e.get("is_noun")) && e.get("derivative") != null) {
                // a noun's first derived form is its plural
                String plural = ((String) e.get("derivative")).split("/")[0];
                // A plural row uses its stripped spelling as its only form, has no sound mark,
                // appends a marker to the noun's meaning, and names its noun's voweled word in b.
                beans.add(bean(plural, ArabicRemoveSymbolHelper.removeSymbol(plural), "", e.get("meaning") + "（复数）", word));
            }
        }
        for (Lexicon.Entry e : new Lexicon().entries) {
            // Set.add returns false for a spelling already seen, so the first occurrence wins.
            if (plain.add(ArabicRemoveSymbolHelper.removeSymbol(e.ar))) {
                // A Lexicon word's several Chinese senses are joined with a full-width semicolon
                // into one meaning.
                beans.add(bean(e.ar, ArabicRemoveSymbolHelper.removeSymbol(e.ar), "", String.join("；", e.zh), ""));
            }
        }
        // Robolectric's application supplies the resources the key is built from.
        String key = DecryptFactory.getInstance().getKey(RuntimeEnvironment.getApplication());
        byte[] data = AESEncryptTools.encrypt(new Gson().toJson(beans).getBytes(StandardCharsets.UTF_8), key.getBytes());
        // The path is relative, so it resolves against the working directory and the tool must run
        // from the module root.
        Files.write(Paths.get("src/main/assets/word_json_zh.nm"), data);
        System.out.println("word_json_zh.nm: " + beans.size() + " words, " + data.length + " bytes");
    }
}
