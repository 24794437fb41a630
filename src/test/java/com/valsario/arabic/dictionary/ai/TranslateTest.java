/*
 * Checks the translate page of AiActivity: each direction and engine, language choice, history,
 * copy, read aloud, full screen, voice input, share, error reports and the refusals before
 * sending. Each test signs a user in, opens the activity on this first page, and sends text by
 * pressing Go on the input. Popups and dialogs are reached through AiScreen's popup and pick and
 * through Robolectric's dialog shadows. The server's aiHistory and reports lists for the user
 * confirm what was sent.
 */
package com.valsario.arabic.dictionary.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valsario.arabic.dictionary.Activities.ai.ContentActivity;
import com.valsario.arabic.dictionary.R;
import com.valsario.arabic.dictionary.Screens;
import com.valsario.arabic.dictionary.Wait;

import localserver.Accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** AI translation, the first page of the AI tools. */
@RunWith(RobolectricTestRunner.class)
public class TranslateTest extends AiScreen {
    private static final String T = "translate";
    /**
     * The reply every engine is expected to give for the Chinese input used in these tests.
     */
    private static final String AR = "أَنَا أُحِبُّ قَامُوس";

    /**
     * Clears the AI reply view first so await waits for the new reply, not the one left over from
     * an earlier send.
     */
    private String translate(String text) {
        TextView chat = view(T, R.id.tv_chat);
        chat.setText("");
        send(T, R.id.et_content, text);
        return await(chat);
    }

    @Test
    public void translatesEachWayByEachEngineAndShowsTheChosenEngine() {
        login();
        open();
        assertEquals(AR, translate("我喜欢词典"));
        // The same reply is expected from all three engines while all are shown.
        assertEquals(AR, text(view(T, R.id.tv_google)));
        assertEquals(AR, text(view(T, R.id.tv_baidu)));

        click(T, R.id.iv_interchange);
        assertEquals("阿文", text(view(T, R.id.source_language_tv)));
        assertEquals("中文", text(view(T, R.id.target_language_tv)));
        assertEquals("书新的", translate("كتاب جديد"));

        click(T, R.id.tv_translator);
        // Choosing one engine hides the other two result panels; choosing ll_all shows them again.
        pick(R.id.ll_google);
        assertFalse(view(T, R.id.ll_chat).isShown());
        assertTrue(view(T, R.id.ll_google).isShown());
        assertFalse(view(T, R.id.ll_baidu).isShown());
        click(T, R.id.tv_translator);
        pick(R.id.ll_all);
        assertTrue(view(T, R.id.ll_chat).isShown() && view(T, R.id.ll_baidu).isShown());
    }

    /**
     * Picking the language already on the other side leaves this side unchanged; the popup stays
     * open between picks.
     */
    @Test
    public void choosesLanguagesButNeverTheSameOnBothSides() {
        login();
        open();
        click(T, R.id.source_language_tv);
        // Arabic is already the target, so the source stays Chinese.
        pick(R.id.ll_awen);
        assertEquals("中文", text(view(T, R.id.source_language_tv)));
        pick(R.id.ll_english);
        assertEquals("英语", text(view(T, R.id.source_language_tv)));
        click(T, R.id.target_language_tv);
        pick(R.id.ll_english);
        assertEquals("阿文", text(view(T, R.id.target_language_tv)));
        pick(R.id.ll_chinese);
        assertEquals("中文", text(view(T, R.id.target_language_tv)));
        assertEquals("书", translate("book"));

        // Urdu has no voice input, even after the keyboard closes.
        click(T, R.id.source_language_tv);
        pick(R.id.ll_urdu);
        assertTrue(view(T, R.id.not_supported_tv).isShown());
        View root = view(T, R.id.root_rel);
        // Shrinking the root to a third of its height and then growing it back stands in for the
        // keyboard opening and closing.
        root.layout(0, 0, root.getWidth(), root.getHeight() / 3);
        root.layout(0, 0, root.getWidth(), root.getHeight() * 3);
        assertFalse(view(T, R.id.iv_record).isEnabled());
    }

    @Test
    public void historyRestoresAPastTranslation() {
        login();
        open();
        translate("我喜欢词典");
        click(T, R.id.iv_interchange);
        translate("كتاب جديد");

        click(T, R.id.iv_history);
        // Both translations are listed, newest first, so row 1 is the Chinese one.
        Wait.until(() -> popup(R.id.translate_rv) != null && ((RecyclerView) popup(R.id.translate_rv)).getChildCount() == 2);
        RecyclerView rows = popup(R.id.translate_rv);
        assertEquals("كتاب جديد", text(rows.getChildAt(0).findViewById(R.id.tv_content)));
        rows.getChildAt(1).performClick();
        // Restoring an entry brings back its input, its source language and its reply.
        assertEquals("我喜欢词典", text(view(T, R.id.et_content)));
        assertEquals("中文", text(view(T, R.id.source_language_tv)));
        assertEquals(AR, text(view(T, R.id.tv_chat)));
    }

    @Test
    public void copiesOpensFullScreenAndReadsAloudTheReply() {
        login();
        open();
        translate("我喜欢词典");
        click(T, R.id.iv_chat_copy);
        ClipboardManager clipboard = (ClipboardManager) ai.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(AR, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        assertTrue(Speech.plays(AR, () -> click(T, R.id.iv_chat_sound)));

        click(T, R.id.iv_chat_open);
        // The full-screen page is started with an intent, which is taken from the shadow and used
        // to build that activity by hand.
        Intent intent = shadowOf(ai).getNextStartedActivity();
        ContentActivity content = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
        assertTrue(Screens.texts(content.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("AI翻译", "我喜欢词典", AR)));
        assertTrue(Speech.plays(AR, () -> content.findViewById(R.id.content_sound_iv).performClick()));
        content.findViewById(R.id.content_share_iv).performClick();
        // The share dialog is expected to offer 6 entries.
        assertEquals(6, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
    }

    @Test
    public void voiceInputFillsTheTextThenStopTranslatesIt() {
        login();
        open();
        // Opening the page is expected to have asked for the microphone permission already.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(ai).getLastRequestedPermission().requestedPermissions[0]);
        Speech.say("我喜欢词典");
        click(T, R.id.iv_record);
        click(T, R.id.rel_start_record);
        Wait.until(() -> "我喜欢词典".equals(text(view(T, R.id.et_content))));
        click(T, R.id.rel_start_record);
        click(T, R.id.tv_stop_recording_and_translate);
        assertEquals(AR, await(view(T, R.id.tv_chat)));
        Wait.until(() -> !view(T, R.id.ll_record_bg).isShown());
    }

    @Test
    public void sharesOnceStorageIsGranted() {
        login();
        open();
        translate("我喜欢词典");
        click(T, R.id.iv_google_share);
        // Sharing first asks for storage permission; the grant is then delivered by hand and the
        // main looper idled 300 milliseconds before the share view is read.
        String[] storage = shadowOf(ai).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, storage[0]);
        ai.onRequestPermissionsResult(1028, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(AR, text(view(T, R.id.trans_tv)));
        assertEquals(6, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
    }

    @Test
    public void reportsAnError() {
        Accounts.User user = login();
        open();
        click(T, R.id.report_iv);
        ShadowDialog.getLatestDialog().<EditText>findViewById(R.id.et_content).setText("译文不对");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_commit).performClick();
        Wait.until(() -> "感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("译文不对", user.reports.get(0));
    }

    /**
     * Refuses a send when logged out, when the input is empty, and when the daily quota is used
     * up.
     */
    @Test
    public void refusesLoggedOutEmptyAndOverQuota() {
        open();
        send(T, R.id.et_content, "书");
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        // The user is signed in after the page is open, and later sends get past the login check,
        // so the sign-in state is read at send time.
        Accounts.User user = login();
        send(T, R.id.et_content, "");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

        translate("书");
        // One real request plus 9 copies make 10 history entries, and the next send is expected to
        // get the quota toast.
        for (int i = 0; i < 9; i++) {
            user.aiHistory.add(user.aiHistory.get(0));
        }
        send(T, R.id.et_content, "书");
        Wait.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("当天免费次数已用完"));
    }
}
