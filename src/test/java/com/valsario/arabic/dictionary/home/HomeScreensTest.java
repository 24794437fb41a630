/*
 * Drives the screens reached past the home tab under Robolectric: the reciting screens chained by
 * their buttons, the score share screen with its share board, and the consent dialog a fresh main
 * screen shows. Each test builds its own main screen through Home, whose click helper presses a
 * view, checks the class of the next started screen and builds that screen from the same intent,
 * so each step hands a live screen to the next. The consent tests read the first-start flag in
 * UserSettings after agreeing or refusing. A LocalServerRule is applied by JUnit around every
 * test.
 */
package com.valsario.arabic.dictionary.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.valsario.arabic.dictionary.Activities.MainActivity;
import com.valsario.arabic.dictionary.Activities.Mine.XyAcitvity;
import com.valsario.arabic.dictionary.Activities.ShareActivity;
import com.valsario.arabic.dictionary.Activities.reciting.RecitingDetailStudyActivity;
import com.valsario.arabic.dictionary.Activities.reciting.RecitingDetailStudySettingActivity;
import com.valsario.arabic.dictionary.Activities.reciting.RecitingLearningActivity;
import com.valsario.arabic.dictionary.Activities.reciting.RecitingWordActivity;
import com.valsario.arabic.dictionary.Activities.reciting.RecitingWordDetailActivity;
import com.valsario.arabic.dictionary.Activities.reciting.RecitingWordDetailOnceFinishActivity;
import com.valsario.arabic.dictionary.LocalServerRule;
import com.valsario.arabic.dictionary.Modules.UserSettings;
import com.valsario.arabic.dictionary.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

/** The screens beyond the home tab: reciting, the score share, and the consent on first start. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {
    @Rule
    public LocalServerRule local = new LocalServerRule();

    @Test
    public void recitingScreensOpenFromTheirButtons() {
        // The chain goes home, reciting, study, then the once-finish screen; each Home.click
        // asserts the started class, so a button that starts a different screen fails at that step
        // rather than later.
        RecitingWordActivity reciting = Home.click(new Home().main, R.id.imgReciting, RecitingWordActivity.class);
        RecitingWordDetailActivity study = Home.click(reciting, R.id.study_ll, RecitingWordDetailActivity.class);
        RecitingWordDetailOnceFinishActivity done = Home.click(study, R.id.next_tv, RecitingWordDetailOnceFinishActivity.class);
        // Finishing is seen only through isFinishing; the next clicks go back to the reciting
        // screen held in a variable, which stays usable.
        done.findViewById(R.id.finish_tv).performClick();
        assertTrue(done.isFinishing());
        // Review starts the same detail screen class as study; only the class is checked, not what
        // its intent carries.
        Home.click(reciting, R.id.review_ll, RecitingWordDetailActivity.class);

        // The statistics screen is expected to have six tabs and five rows in the list of its
        // first page.
        RecitingDetailStudyActivity lists = Home.click(reciting, R.id.study_statistics_ll, RecitingDetailStudyActivity.class);
        assertEquals(6, ((TabLayout) lists.findViewById(R.id.tabLayout)).getTabCount());
        ViewPager pages = lists.findViewById(R.id.viewpager);
        // getChildAt(0) needs the ViewPager to have laid out its first page during setup, or this
        // throws before the count is read.
        assertEquals(5, ((RecyclerView) pages.getChildAt(0).findViewById(R.id.tittle_rv)).getAdapter().getItemCount());

        // The settings screen is checked only by its class; closing the reciting screen afterwards
        // is its last use in this test.
        Home.click(reciting, R.id.study_setting_ll, RecitingDetailStudySettingActivity.class);
        reciting.findViewById(R.id.iv_close).performClick();
        assertTrue(reciting.isFinishing());

        // no button opens the learning screen: it stands as the code has it
        RecitingLearningActivity learning = Robolectric.buildActivity(RecitingLearningActivity.class).setup().get();
        // The back image is the only exit of the learning screen checked here.
        learning.findViewById(R.id.imgBack).performClick();
        assertTrue(learning.isFinishing());
    }

    @Test
    public void scoreShareShowsTheScoreAndOpensTheShareBoard() {
        // The storage permissions are granted on the application before the share screen is built,
        // so its setup runs with them held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The score comes in as an int extra under "score" and must be shown as its decimal text:
        // 87 becomes "87".
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                new Intent().putExtra("score", 87)).setup().get();
        assertEquals("87", ((TextView) share.findViewById(R.id.txtScore)).getText().toString());

        // The board is looked for only after the main looper has advanced 500 ms of simulated
        // time, which runs work posted with a delay up to that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(board.isShowing());
        // The six item labels must match in this exact order; a reordered or renamed target fails
        // the list equality.
        assertEquals(Arrays.asList("WEIXIN", "WEIXIN_CIRCLE", "WEIXIN_FAVORITE", "SINA", "QQ", "QZONE"),
                Arrays.asList(shadowOf(board).getItems()));
        // After dismissing the board, the share text is expected to bring one up again; only that
        // the latest alert dialog is showing is checked.
        board.dismiss();
        share.findViewById(R.id.txtShare).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void consentShowsOnFirstStartOnlyAndLinksTheAgreements() {
        // Building the main screen on a fresh start is expected to show the consent, taken as the
        // latest dialog of any kind.
        MainActivity main = new Home().main;
        android.app.Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        TextView text = consent.findViewById(R.id.content_tv);
        // links[0] and links[1] must cover the two bracketed agreement titles, in that order.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("《服务协议》", spanned(text, links[0]));
        assertEquals("《隐私政策》", spanned(text, links[1]));
        // Both links start the same agreement screen and differ only by the int extra "type": 0
        // for the first link, 1 for the second; the default of -1 makes a missing extra fail.
        links[0].onClick(text);
        assertEquals(0, Home.started(main, XyAcitvity.class).getIntExtra("type", -1));
        links[1].onClick(text);
        assertEquals(1, Home.started(main, XyAcitvity.class).getIntExtra("type", -1));

        // Agreeing must close the dialog, clear the first-start flag and leave the main screen
        // running.
        consent.findViewById(R.id.btn_agree).performClick();
        assertFalse(consent.isShowing());
        assertFalse(UserSettings.getIsFirst(main));
        assertFalse(main.isFinishing());

        // A second main screen built after agreeing shows no new dialog, so the latest dialog is
        // still the earlier consent.
        new Home();
        assertEquals(consent, ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusingConsentLeavesTheAppAndAsksAgainNextStart() {
        // Cancelling must finish the main screen and keep the first-start flag set, so the next
        // start would ask again.
        MainActivity main = new Home().main;
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertTrue(main.isFinishing());
        assertTrue(UserSettings.getIsFirst(main));
    }

    /**
     * Returns the characters a span covers, cut from its start to its end offset in the TextView's
     * Spanned text.
     */
    private static String spanned(TextView text, Object span) {
        Spanned s = (Spanned) text.getText();
        return s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString();
    }
}
