/*
 * Drives ArabicSearchActivity under Robolectric while LocalServerRule serves the app's requests,
 * and checks what the search and detail screens show. The search helper types a keyword into the
 * search box, waits for the search to settle, then reads the o field of every result in adapter
 * order. The single test runs a voweled, an unvoweled and a Chinese query on one activity. It then
 * clicks the first result and builds WordDetailActivity from the started intent, checking its
 * header, part of speech, sense list and counter.
 */
package com.valsario.arabic.dictionary.Activities.Dictionary.level_3;

import static com.valsario.arabic.dictionary.Activities.Dictionary.level_3.DictionaryScreens.clickRow;
import static com.valsario.arabic.dictionary.Activities.Dictionary.level_3.DictionaryScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.valsario.arabic.dictionary.Activities.Dictionary.level_2.ArabicSearchActivity;
import com.valsario.arabic.dictionary.Beans.ArabicBean;
import com.valsario.arabic.dictionary.LocalServerRule;
import com.valsario.arabic.dictionary.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Word search over the encrypted offline word list, as the home tab opens it, into a word's detail. */
@RunWith(RobolectricTestRunner.class)
public class ArabicSearchTest {
    /**
     * JUnit applies the rule around each test in this class.
     */
    @Rule
    public LocalServerRule local = new LocalServerRule();

    /**
     * The adapter is cast to BaseQuickAdapter without a type check, so the list must hold
     * ArabicBean rows.
     */
    @SuppressWarnings("unchecked")
    private static List<String> search(ArabicSearchActivity search, String keyword) {
        RecyclerView list = search.findViewById(R.id.search_result_rv);
        ((EditText) search.findViewById(R.id.search_et)).setText(keyword);
        // Two ways out: the tip hidden, or at least one result. The first lets a search with zero
        // hits finish instead of waiting on a count that never rises.
        until(() -> !search.findViewById(R.id.search_tip_tv).isShown() || list.getAdapter().getItemCount() > 0);
        List<String> words = new ArrayList<>();
        // Results are copied in adapter order, so the list assertions check order as well as
        // content.
        for (ArabicBean bean : ((BaseQuickAdapter<ArabicBean, ?>) list.getAdapter()).getData()) {
            words.add(bean.getO());
        }
        return words;
    }

    @Test
    public void searchesArabicWithAndWithoutMarksAndChineseThenOpensTheDetail() {
        ArabicSearchActivity search = Robolectric.buildActivity(ArabicSearchActivity.class,
                new Intent().putExtra("arabicSearch", "word")).setup().get();

        // with marks: that very word; without: every entry with a form containing it
        assertEquals(Arrays.asList("كِتَاب"), search(search, "كِتَاب"));
        // The unvoweled spelling is expected to find the same single voweled entry.
        assertEquals(Arrays.asList("كِتَاب"), search(search, "كتاب"));
        assertTrue(search(search, "كتب").contains("كُتُب"));
        // Chinese: main entries whose meaning holds it, not a plural that points to its noun
        assertEquals(Arrays.asList("كِتَاب", "كَتَبَ"), search(search, "书"));

        // Row 0 is the first result of the last search, the Chinese one, so this opens the first
        // word that query returned.
        clickRow(search.findViewById(R.id.search_result_rv), 0);
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(WordDetailActivity.class.getName(), next.getComponent().getClassName());
        // The meaning travels to the detail screen as an intent extra.
        assertEquals("书；书籍", next.getStringExtra("request_word_meaning"));

        WordDetailActivity detail = Robolectric.buildActivity(WordDetailActivity.class, next).setup().get();
        // The scroll view turns visible once the detail has loaded, so the checks below wait for
        // it.
        until(() -> detail.scrollView.getVisibility() == View.VISIBLE);
        // The label wraps the word in U+200E left-to-right marks on both sides.
        assertEquals("\u200Eكِتَاب\u200E", ((TextView) detail.findViewById(R.id.word_label)).getText().toString());
        assertEquals("名词", ((TextView) detail.findViewById(R.id.word_property_label)).getText().toString());
        RecyclerView senses = detail.findViewById(R.id.base_ciyi_rv);
        assertEquals(2, senses.getAdapter().getItemCount());
        clickRow(senses, 0);
        // Clicking the first sense adds one row for its example, so the count goes from 2 to 3.
        assertEquals("expanded with its example", 3, senses.getAdapter().getItemCount());
        // This is the counter WordDetailErrorPathsTest sees as "1" after a first lookup.
        assertEquals("1", ((TextView) detail.findViewById(R.id.txt_times)).getText().toString());
    }
}
