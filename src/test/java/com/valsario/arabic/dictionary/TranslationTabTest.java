/*
 * Switches the main screen to its translation tab and sends three inputs through the local server:
 * one before the language pair is swapped and two after.
 */
package com.valsario.arabic.dictionary;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.valsario.arabic.dictionary.Activities.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Translation tab as MainActivity shows it, translating through the local server. */
@RunWith(RobolectricTestRunner.class)
public class TranslationTabTest {
    @Rule
    public LocalServerRule local = new LocalServerRule();

    private String translate(MainActivity main, String text) {
        TextView result = main.findViewById(R.id.translation_content);
        // Clearing the result first makes the wait below end on this reply, not on text left over
        // from the previous translation.
        result.setText("");
        ((EditText) main.findViewById(R.id.et)).setText(text);
        main.findViewById(R.id.btn).performClick();
        Wait.until(() -> result.getText().length() > 0);
        return result.getText().toString();
    }

    @Test
    public void translatesArabicToChineseThenSwappedChineseToArabic() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_translation).performClick();
        assertEquals("书新的", translate(main, "كتاب جديد"));

        main.findViewById(R.id.language_switch_iv).performClick();
        assertEquals("中文(简体)", ((TextView) main.findViewById(R.id.original_language_tv)).getText().toString());
        assertEquals("أَنَا أُحِبُّ قَامُوس", translate(main, "我喜欢词典"));
        // The input holds an ampersand; the expected reply includes the part after it, showing
        // that the whole text reached the server.
        assertEquals("the text after & reaches the server", "كِتَاب&قَلَم", translate(main, "书&笔"));
    }
}
