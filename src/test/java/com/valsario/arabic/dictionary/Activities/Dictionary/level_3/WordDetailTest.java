/*
 * Exercises the word detail page through LocalServerRule and DictionaryScreens. Each test opens a
 * word's detail, triggers one action and follows the intent it starts with nextStarted. tapWord
 * finds a clickable span by its text and clicks it the way a link tap would. The tests cover the
 * popup card for a tapped word in the Arabic definition, the error report, the root dictionary
 * entry and the share board with its hidden share card.
 */
package com.valsario.arabic.dictionary.Activities.Dictionary.level_3;

import static com.valsario.arabic.dictionary.Activities.Dictionary.level_3.DictionaryScreens.openDetail;
import static com.valsario.arabic.dictionary.Activities.Dictionary.level_3.DictionaryScreens.shown;
import static com.valsario.arabic.dictionary.Activities.Dictionary.level_3.DictionaryScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Selection;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.valsario.arabic.dictionary.Beans.ArabicBean;
import com.valsario.arabic.dictionary.LocalServerRule;
import com.valsario.arabic.dictionary.Modules.ArabicSearchHelper;
import com.valsario.arabic.dictionary.Modules.WordRecordLoader;
import com.valsario.arabic.dictionary.R;
import com.valsario.arabic.dictionary.Wait;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The word detail page: popup card, error report, root dictionary, share card; then its error paths. */
@RunWith(RobolectricTestRunner.class)
public class WordDetailTest {
    @Rule
    public LocalServerRule local = new LocalServerRule();

    /**
     * Reads a TextView's text under root; it fails if the id is missing or is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the word of a tappable text as LinkMovementMethod does: selects its span, then clicks it. */
    private static void tapWord(TextView view, String word) {
        // The cast only holds once the text carries spans, which is what makes its words tappable.
        Spannable text = (Spannable) view.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            // Matches on the exact text a span covers, so word must include its marks. The first
            // matching span is the one clicked.
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(word)) {
                Selection.setSelection(text, text.getSpanStart(span), text.getSpanEnd(span));
                span.onClick(view);
                return;
            }
        }
        // No span covers exactly word.
        throw new AssertionError(word + " is not tappable in " + text);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees the next one.
     */
    private static Intent nextStarted(WordDetailActivity detail, Class<?> screen) {
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void tappedWordOpensItsPopupWhichCollectsItAndLeadsToItsDetail() {
        // Waits until ArabicSearchHelper answers a symbol-free query, so the offline word list is
        // ready before a word is tapped.
        Wait.until(() -> new ArabicSearchHelper().getSearchResult("كلمة", true, false) != null);
        WordDetailActivity detail = openDetail("كِتَاب");
        TextView dictText = detail.findViewById(R.id.dict_2_meaning_label);
        // The collapsed definition ends with a space and a horizontal ellipsis.
        assertTrue(dictText.getText().toString().endsWith(" \u2026"));
        // Clicking the content block expands the definition to its full text.
        detail.word_detail_page_content_3_2.performClick();
        assertEquals("صُحُفٌ مَجْمُوعَةٌ فِيهَا كَلِمَةٌ بَعْدَ كَلِمَةٍ", dictText.getText().toString());
        // Measuring gives the text a layout: at most 1000 px wide, any height.
        dictText.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED);
        tapWord(dictText, "كَلِمَةٌ");

        // The popup is fetched through the application's shadow as the latest one shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View card = popup.getContentView();
        assertEquals("\u200Eكَلِمَةٌ\u200E", text(card, R.id.word_label));
        // The meaning is wrapped in the same left-to-right marks as the word.
        assertEquals("\u200E词；单词\u200E", text(card, R.id.popupWindow_content_meaning_label));

        card.findViewById(R.id.popupWindow_content_collect_iv).performClick();
        // The collected word is expected first in the new-word list with both its text and its
        // meaning.
        ArabicBean saved = new WordRecordLoader(detail).getNewWordList(true, "new_word").get(0);
        assertEquals(Arrays.asList("كَلِمَةٌ", "词；单词"), Arrays.asList(saved.getO(), saved.getM()));
        assertEquals("已加入生词本", ShadowToast.getTextOfLatestToast());
        // The card's collect label changes in place after saving.
        assertEquals("已收藏", text(card, R.id.popupWindow_content_collect_tv));

        // The more-detail row closes the popup and opens a new detail page for the tapped word.
        card.findViewById(R.id.more_detail_ll).performClick();
        assertFalse(popup.isShowing());
        assertEquals("كَلِمَةٌ", nextStarted(detail, WordDetailActivity.class).getStringExtra("request_word"));
    }

    @Test
    public void reportsAnErrorOnTheWord() {
        WordDetailActivity detail = openDetail("كِتَاب");
        detail.findViewById(R.id.error_report_btn).performClick();
        Intent next = nextStarted(detail, WordErrorSubmitActivity.class);
        // The report carries the word's id, which this test expects to be 101.
        assertEquals("101", next.getStringExtra("word_id"));

        WordErrorSubmitActivity report = Robolectric.buildActivity(WordErrorSubmitActivity.class, next).setup().get();
        // The report screen shows the word's meaning, read from the report window's decor view.
        assertEquals("书；书籍", text(report.getWindow().getDecorView(), R.id.error_text_translation));
        ((EditText) report.findViewById(R.id.user_submit_content)).setText("复数还有 أَكْتُب");
        report.findViewById(R.id.submit_btn).performClick();
        // A successful submit finishes the screen, so the test waits for that before checking the
        // toast.
        until(report::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void opensTheRootDictionaryEntryOfAVerbNotOfTheNounSpelledAlike() {
        // This verb shares its stripped spelling with the noun كِتَاب, so the entry opened must be
        // the verb's own.
        WordDetailActivity detail = openDetail("كَتَبَ");
        assertEquals("\u200Eكَتَبَ\u200E", text(detail.getWindow().getDecorView(), R.id.word_label));
        detail.findViewById(R.id.word_root_label).performClick();

        RootDictWordDetailActivity root = Robolectric.buildActivity(RootDictWordDetailActivity.class,
                nextStarted(detail, RootDictWordDetailActivity.class)).setup().get();
        // The toolbar title is the stripped root followed by a dictionary name in parentheses.
        assertEquals("كتب(لسان العرب)", ((CollapsingToolbarLayout) root.findViewById(R.id.collapsing_toolbar)).getTitle().toString());
        assertTrue(text(root.getWindow().getDecorView(), R.id.root_dict_detail_label).startsWith("كَتَبَ يَكْتُبُ كِتَابَةً"));
    }

    @Test
    public void sharesTheWordCardThroughTheShareBoard() {
        // Storage permissions are granted first so the share flow is not stopped by a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Opening a plural shows its noun's page, but the share card still shows the plural.
        WordDetailActivity detail = openDetail("كُتُب");
        assertEquals("a plural opens its noun", "\u200Eكِتَاب\u200E", text(detail.getWindow().getDecorView(), R.id.word_label));
        detail.findViewById(R.id.share_btn).performClick();
        // The share board is an AlertDialog that may appear after delayed work, hence the wait.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(board.isShowing());
        // Six platform items, in this order.
        assertEquals(Arrays.asList("WEIXIN", "WEIXIN_CIRCLE", "WEIXIN_FAVORITE", "SINA", "QQ", "QZONE"),
                Arrays.asList(shadowOf(board).getItems()));
        assertEquals("名词", text(detail.shareWordView, R.id.share_word_property));
        assertTrue(shown(detail.shareWordView, R.id.plural_container));
        assertEquals("\u200Eكُتُب\u200E", text(detail.shareWordView, R.id.plural_label));
    }
}
