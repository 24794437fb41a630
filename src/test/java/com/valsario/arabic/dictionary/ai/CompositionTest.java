/*
 * Checks the composition page of AiActivity: the reply in each mode, the settings sent with a
 * request, restoring from history, voice input and the daily quota. Each test signs a user in
 * through AiScreen.login, opens the activity, switches to the composition tab and sends text by
 * pressing Go on the input. The server's aiHistory list for the user shows what each request
 * carried. Appending to that list pushes the user to the quota.
 */
package com.valsario.arabic.dictionary.ai;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valsario.arabic.dictionary.R;
import com.valsario.arabic.dictionary.Wait;

import localserver.Accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** AI composition (polish, write, summarize), the third page of the AI tools. */
@RunWith(RobolectricTestRunner.class)
public class CompositionTest extends AiScreen {
    /**
     * Fragment tag of the composition page, passed to view, click and send to find its views.
     */
    private static final String C = "composition";

    private void openComposition() {
        open();
        ai.findViewById(R.id.tab_composition).performClick();
    }

    /**
     * Clears the reply view first, because await returns as soon as the view holds any text and
     * would otherwise return the previous reply.
     */
    private String compose(String text) {
        TextView reply = view(C, R.id.tv_chatgpt_content);
        reply.setText("");
        send(C, R.id.et_content, text);
        return await(reply);
    }

    @Test
    public void polishesWritesAndSummarizes() {
        login();
        openComposition();
        // No mode has been tapped yet, so this reply comes from the page's starting mode.
        assertEquals("The book is new.", compose("the  book is new"));
        click(C, R.id.tv_write);
        assertEquals("书新的", compose("كتاب جديد"));
        click(C, R.id.tv_summarize);
        assertEquals("The house is big.", compose("The house is big. The school is new."));
    }

    /**
     * Settings picked in the dialog are sent again on confirm, and confirming still sends after a
     * past composition is restored from history.
     */
    @Test
    public void settingsAreSentOnConfirmAlsoAfterHistory() {
        Accounts.User user = login();
        openComposition();
        click(C, R.id.tv_write);
        assertEquals("书新的", compose("كتاب جديد"));
        click(C, R.id.tv_setting);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_english).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_num).performClick();
        // tv_2 in the length popup gives a length of 500 in the record, as the joined string below
        // shows: en, 500, formal.
        pick(R.id.tv_2);
        ShadowDialog.getLatestDialog().<TextView>findViewById(R.id.et_content).setText("formal");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_commit).performClick();
        Wait.until(() -> "book new".equals(text(view(C, R.id.tv_chatgpt_content))));
        // Index 1 is the second request, the one the settings confirm sent after the first
        // composition.
        Map<?, ?> record = (Map<?, ?>) user.aiHistory.get(1).get("record");
        assertEquals("en 500 formal", record.get("lang") + " " + record.get("length") + " " + record.get("rules"));

        // The first composition comes back from history; confirming settings then sends again.
        click(C, R.id.iv_history);
        // The history popup lists newest first, so of its two rows, child 1 is the first
        // composition.
        Wait.until(() -> popup(R.id.translate_rv) != null && ((RecyclerView) popup(R.id.translate_rv)).getChildCount() == 2);
        ((RecyclerView) popup(R.id.translate_rv)).getChildAt(1).performClick();
        assertEquals("书新的", text(view(C, R.id.tv_chatgpt_content)));
        click(C, R.id.tv_setting);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_commit).performClick();
        // Confirming after the history pick adds a third request; it carries zh, not the en chosen
        // before the pick.
        Wait.until(() -> user.aiHistory.size() == 3);
        assertEquals("zh", ((Map<?, ?>) user.aiHistory.get(2).get("record")).get("lang"));
    }

    @Test
    public void voiceInputThenStopSubmitsIt() {
        login();
        openComposition();
        // The microphone is fed the text before recording starts; the second rel_start_record tap
        // ends recording and the stop button submits what was heard.
        Speech.say("the book");
        click(C, R.id.iv_record);
        click(C, R.id.rel_start_record);
        Wait.until(() -> "the book".equals(text(view(C, R.id.et_content))));
        click(C, R.id.rel_start_record);
        click(C, R.id.tv_stop_recording_and_translate);
        assertEquals("The book.", await(view(C, R.id.tv_chatgpt_content)));
    }

    /**
     * One real request plus 9 copied history entries make 10 for the user, and the next send is
     * expected to get the quota toast.
     */
    @Test
    public void tellsWhenTheDailyQuotaIsUsedUp() {
        Accounts.User user = login();
        openComposition();
        compose("book");
        for (int i = 0; i < 9; i++) {
            user.aiHistory.add(user.aiHistory.get(0));
        }
        send(C, R.id.et_content, "book");
        Wait.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("当天免费次数已用完"));
    }
}
