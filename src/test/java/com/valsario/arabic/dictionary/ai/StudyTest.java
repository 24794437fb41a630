/*
 * Checks the study chat page of AiActivity: prompt and reply rows, reading a reply aloud, settings
 * sent with each request, and history. It also checks a reply still pending when history opens or
 * when the page is destroyed. Tests send by pressing Go on the input and read rows from the chat
 * RecyclerView by adapter position. The last aiHistory entry on the server shows what a request
 * carried. Holding the lock on that list delays the server's answer in two tests, as their
 * comments say.
 */
package com.valsario.arabic.dictionary.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.valsario.arabic.dictionary.R;
import com.valsario.arabic.dictionary.Wait;

import localserver.Accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** The AI study chat, the second page of the AI tools. */
@RunWith(RobolectricTestRunner.class)
public class StudyTest extends AiScreen {
    /**
     * Fragment tag of the study page, passed to view, click and send.
     */
    private static final String S = "study";

    private RecyclerView openStudy() {
        open();
        ai.findViewById(R.id.tab_study).performClick();
        return view(S, R.id.study_rv);
    }

    /** Row i of the chat, once it is shown. */
    private View row(RecyclerView rv, int i) {
        // Scrolling makes the list bind the row; until it is laid out,
        // findViewHolderForAdapterPosition returns null, hence the wait.
        rv.scrollToPosition(i);
        Wait.until(() -> rv.findViewHolderForAdapterPosition(i) != null);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * The record of the newest request on the server; it throws if the user has made none.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> lastRecord(Accounts.User user) {
        return (Map<String, Object>) user.aiHistory.get(user.aiHistory.size() - 1).get("record");
    }

    @Test
    public void chatShowsPromptThenReplyAndReadsTheReplyAloud() {
        login();
        RecyclerView rv = openStudy();
        send(S, R.id.et_content, "كتاب جديد");
        assertEquals("كتاب جديد", text(row(rv, 0).findViewById(R.id.tv_chatgpt_content)));
        // Only reply rows carry the bottom bar with the sound button; the prompt row has it
        // hidden.
        assertFalse(row(rv, 0).findViewById(R.id.ll_bottom).isShown());
        View reply = row(rv, 1);
        assertEquals("书新的", text(reply.findViewById(R.id.tv_chatgpt_content)));
        assertTrue(reply.findViewById(R.id.ll_bottom).isShown());
        assertTrue(Speech.plays("书新的", () -> reply.findViewById(R.id.iv_sound).performClick()));
    }

    /**
     * Rows run as follows: 0 and 1 for the first exchange, 2 and 3 for the exchange history adds
     * back, then 4 for the new prompt and 5 for its reply.
     */
    @Test
    public void settingsChangeWhatIsSentAlsoAfterHistory() {
        Accounts.User user = login();
        RecyclerView rv = openStudy();
        click(S, R.id.tv_setting);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_english).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_level).performClick();
        // Picking expert shows up as level 2 in the record checked below.
        pick(R.id.tv_expert);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_commit).performClick();
        send(S, R.id.et_content, "كتاب جديد");
        // With English and expert chosen, the reply holds the translation line plus one gloss line
        // per word.
        assertEquals("book new\nكتاب: book\nجديد: new", text(row(rv, 1).findViewById(R.id.tv_chatgpt_content)));
        assertEquals("en", lastRecord(user).get("lang"));
        assertEquals(2, lastRecord(user).get("level"));

        // History adds the past exchange again; settings chosen afterwards still count.
        click(S, R.id.iv_history);
        Wait.until(() -> popup(R.id.translate_rv) != null && ((RecyclerView) popup(R.id.translate_rv)).getChildCount() == 1);
        ((RecyclerView) popup(R.id.translate_rv)).getChildAt(0).performClick();
        assertEquals("كتاب جديد", text(row(rv, 2).findViewById(R.id.tv_chatgpt_content)));
        click(S, R.id.tv_setting);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_chinese).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_commit).performClick();
        send(S, R.id.et_content, "كتاب");
        assertEquals("书", text(row(rv, 5).findViewById(R.id.tv_chatgpt_content)).split("\n")[0]);
        assertEquals("zh", lastRecord(user).get("lang"));
    }

    /**
     * The prompt is sent and history opened while the server is held, so its reply must still land
     * as chat row 1 and not be lost to the popup.
     */
    @Test
    public void historyOpenedWhileAPromptIsPendingLeavesTheReplyToTheChat() {
        Accounts.User user = login();
        RecyclerView rv = openStudy();
        synchronized (user.aiHistory) { // the server answers both only once this block ends
            send(S, R.id.et_content, "كتاب");
            click(S, R.id.iv_history);
        }
        assertEquals("书", text(row(rv, 1).findViewById(R.id.tv_chatgpt_content)));
        Wait.until(() -> popup(R.id.translate_rv) != null);
    }

    /**
     * Destroys the page while its request is held, then watches for up to 2 seconds for any
     * uncaught exception.
     */
    @Test
    public void leavingBeforeTheReplyComesIsNoCrash() {
        Accounts.User user = login();
        openStudy();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] crash = {null};
        // Any uncaught exception on any thread is stored here instead of ending the run; the
        // finally block puts back the previous handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            synchronized (user.aiHistory) { // the server answers only once the page is left
                send(S, R.id.et_content, "كتاب");
                controller.pause().stop().destroy();
            }
            // Waits until the server has recorded the request, so its reply is on its way before
            // the crash watch starts.
            Wait.until(() -> user.aiHistory.size() == 1);
            long end = System.currentTimeMillis() + 2000;
            Wait.until(() -> crash[0] != null || System.currentTimeMillis() > end);
            assertNull(crash[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void voiceInputFillsTheText() {
        login();
        openStudy();
        Speech.say("كتاب");
        click(S, R.id.iv_record);
        Wait.until(() -> "كتاب".equals(text(view(S, R.id.et_content))));
        // The second iv_record tap stops listening and shows the stop panel; tv_stop then hides
        // it.
        click(S, R.id.iv_record);
        assertTrue(view(S, R.id.stop_rel).isShown());
        click(S, R.id.tv_stop);
        assertFalse(view(S, R.id.stop_rel).isShown());
    }
}
