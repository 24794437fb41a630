/*
 * Checks the word detail page and the error report when there is nothing to show or send. Detail
 * pages are opened with DictionaryScreens.openDetail, which waits for the loading dialog to close,
 * and LocalServerRule answers the requests. Each test reads view visibility and texts directly
 * from the activity's fields.
 */
package com.valsario.arabic.dictionary.Activities.Dictionary.level_3;

import static com.valsario.arabic.dictionary.Activities.Dictionary.level_3.DictionaryScreens.openDetail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.valsario.arabic.dictionary.Activities.Mine.level_2.PayDetailPageActivity;
import com.valsario.arabic.dictionary.LocalServerRule;
import com.valsario.arabic.dictionary.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** What the word detail page and the error report show when there is nothing to show or send. */
@RunWith(RobolectricTestRunner.class)
public class WordDetailErrorPathsTest {
    @Rule
    public LocalServerRule local = new LocalServerRule();

    @Test
    public void unknownWordShowsNoResult() {
        // A word the test expects the server to have no entry for.
        WordDetailActivity detail = openDetail("زززز");
        // The no-result text shows, and neither the content nor the reload link does.
        assertEquals("没有查询结果", detail.emptyViewTv.getText().toString());
        assertEquals(View.GONE, detail.scrollView.getVisibility());
        assertEquals(View.GONE, detail.emptyViewReloadingTv.getVisibility());
        assertEquals(View.VISIBLE, detail.layout_vip_banner.getVisibility());
        assertEquals(View.GONE, detail.word_detail_empty_view.getVisibility());
    }

    @Test
    public void guestPastTheDaysSearchesIsToldTheyAreUsedUp() {
        // The counter reads 1 after the first lookup and 0 after the second, so the third finds
        // the day's lookups used up.
        assertEquals("1", openDetail("كِتَاب").txtTimes.getText().toString());
        assertEquals("0", openDetail("عِلْم").txtTimes.getText().toString());

        // With none left, the content stays hidden and the used-up view shows instead, while the
        // counter stays at 0.
        WordDetailActivity detail = openDetail("فِي");
        assertEquals(View.GONE, detail.scrollView.getVisibility());
        assertEquals(View.VISIBLE, detail.word_detail_empty_view.getVisibility());
        assertEquals(View.VISIBLE, detail.layout_vip_banner.getVisibility());
        assertEquals("0", detail.txtTimes.getText().toString());
        // The banner is the way out of the used-up state: it starts the pay page.
        detail.layout_vip_banner.performClick();
        assertEquals(PayDetailPageActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyReportIsNotSent() {
        WordErrorSubmitActivity report = Robolectric.buildActivity(WordErrorSubmitActivity.class,
                new Intent().putExtra("word", "كِتَاب").putExtra("word_id", "101")).setup().get();
        ((EditText) report.findViewById(R.id.user_submit_content)).setText("   ");
        // The box holds only spaces, which the test expects to count as empty.
        report.findViewById(R.id.submit_btn).performClick();
        // Runs the main looper's pending tasks so the toast is posted before it is read.
        shadowOf(report.getMainLooper()).idle();
        assertEquals("提交内容为空", ShadowToast.getTextOfLatestToast());
        // The refusal comes before any loading dialog opens, and the screen stays open.
        assertFalse(report.sweetAlertDialog.isShowing());
        assertFalse(report.isFinishing());
    }
}
