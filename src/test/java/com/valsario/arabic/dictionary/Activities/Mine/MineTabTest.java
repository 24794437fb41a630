/*
 * Drives the main screen's Mine tab through MineScreens against a fresh local server per test. It
 * checks the header and list rows when logged out and when logged in, and the screen, dialog or
 * toast that each row leads to. Login state is set up in one of two ways: loggedIn writes the
 * saved user fields directly, while the VIP test goes through the real login screen. Server
 * replies arrive off the main thread, so any assertion that depends on one goes through
 * Wait.until, which keeps idling the main looper until the expected toast or view appears.
 */
package com.valsario.arabic.dictionary.Activities.Mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valsario.arabic.dictionary.Activities.Mine.level_2.AboutActivity;
import com.valsario.arabic.dictionary.Activities.Mine.level_2.AccountSettingActivity;
import com.valsario.arabic.dictionary.Activities.Mine.level_2.DelAccountCommitActivity;
import com.valsario.arabic.dictionary.Activities.Mine.level_2.NewWordActivity;
import com.valsario.arabic.dictionary.Activities.Mine.level_2.SuggestionActivity;
import com.valsario.arabic.dictionary.Activities.Mine.level_3.AuthCodeActivationActivity;
import com.valsario.arabic.dictionary.Activities.User.Login.LoginActivity;
import com.valsario.arabic.dictionary.LocalServerRule;
import com.valsario.arabic.dictionary.Modules.UserSettings;
import com.valsario.arabic.dictionary.Modules.WordRecordLoader;
import com.valsario.arabic.dictionary.R;
import com.valsario.arabic.dictionary.Screens;
import com.valsario.arabic.dictionary.Wait;

import localserver.Accounts;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;

/** The Mine tab as the main screen shows it: its header, logged out and in, and what each row does. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {
    /**
     * Each test gets its own started server, stopped afterwards, so accounts made in one test
     * never reach another.
     */
    @Rule
    public LocalServerRule local = new LocalServerRule();

    private final Context app = RuntimeEnvironment.getApplication();

    /** A user logged in earlier, as the login screen leaves the saved state. */
    private Accounts.User loggedIn() {
        // The account is created on the server first so that the saved id matches one the server
        // knows; only id, username and login type are written, with no secret key.
        Accounts.User user = local.server.accounts.create("13900000002", "secret2");
        UserSettings.saveUserId(app, user.id);
        UserSettings.saveUsername(app, user.phone);
        UserSettings.saveUserLoginType(app, "phone");
        return user;
    }

    @Test
    public void loggedOutHeaderOpensLogin() {
        MineScreens mine = new MineScreens();
        assertEquals("点击登录", mine.text(R.id.username));
        assertFalse(mine.shown(R.id.link_account_rl));
        assertFalse(mine.shown(R.id.heart_iv));
        // Seven rows while logged out, against eight once logged in, as the VIP test checks.
        assertEquals(7, mine.rows().getCount());

        // Row 4 is the activation-code row used in activationCodeIsRefused; while logged out,
        // tapping it gives the toast checked next.
        mine.tapRow(4);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // The header's login view is what opens LoginActivity; next asserts the class of the
        // started intent and opens it.
        mine.main.findViewById(R.id.login).performClick();
        mine.next(LoginActivity.class);
    }

    @Test
    public void loggedInHeaderShowsVipMedalAndAccountRows() {
        Accounts.User user = local.server.accounts.create("13900000003", "secret3");
        // test code only: the server's account is made VIP
        user.payState = 2;
        // The VIP end is stored as a string of epoch milliseconds at the start of a day in the
        // system zone, so formatting it back in that same zone lands on that calendar day and not
        // the one before or after.
        long end = LocalDate.of(2030, 1, 1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        user.vipEndTime = String.valueOf(end);

        MineScreens mine = new MineScreens();
        mine.main.findViewById(R.id.login).performClick();
        LoginActivity login = mine.next(LoginActivity.class);
        ((EditText) login.findViewById(R.id.username)).setText("13900000003");
        ((EditText) login.findViewById(R.id.password)).setText("secret3");
        login.findViewById(R.id.xy_check).performClick();
        login.findViewById(R.id.login_btn).performClick();
        // Login talks to the local server off the main thread; the login screen finishing marks
        // that it is done.
        Wait.until(login::isFinishing);
        // Pausing and resuming the main screen runs its resume path again, which is where the
        // header is expected to pick up the new login.
        mine.controller.pause().resume();

        // The label masks an eleven-digit phone number, keeping the first three and last four
        // digits with four stars between them.
        assertEquals("139****0003", mine.text(R.id.username_label));
        assertEquals("VIP会员", mine.text(R.id.vip_text_tag_tv));
        assertEquals("(有效期至:2030-01-01)", mine.text(R.id.vip_end_time_tv));
        assertFalse(mine.shown(R.id.username));
        // The medal is waited for rather than asserted at once, because it shows only after a
        // later server reply.
        Wait.until(() -> mine.shown(R.id.heart_iv));

        mine.main.findViewById(R.id.link_account_rl).performClick();
        mine.next(AccountSettingActivity.class);
        // Logged in, the list has eight rows, and the last one, position 7, starts account
        // deletion after a confirm dialog.
        assertEquals(8, mine.rows().getCount());
        mine.tapRow(7);
        MineScreens.tapInDialog(ShadowDialog.getLatestDialog(), "确定");
        mine.next(DelAccountCommitActivity.class);
    }

    @Test
    public void medalWithTheServerDownSaysSo() {
        // The login is saved before the server stops, so the main screen starts logged in and its
        // request to the server fails.
        loggedIn();
        local.server.stop();
        new MineScreens();
        Wait.until(() -> ShadowToast.showedToast("网络超时，请重试"));
    }

    @Test
    public void wordBookListsTheSavedWords() {
        // as the word popup's collect button saves a word
        new WordRecordLoader(app).saveNewWordList("كِتَابٌ", "书", "kitābun", "new_word");
        MineScreens mine = new MineScreens();
        mine.tapRow(0);
        NewWordActivity book = mine.next(NewWordActivity.class);
        ListView words = book.findViewById(R.id.new_word_list_view);
        assertEquals(1, words.getCount());
        // LocalDate.now() gives yyyy-MM-dd, so characters 5 to 6 are the month and 0 to 3 the
        // year, and the row's first text reads MM/yyyy; the word and its meaning each come wrapped
        // in left-to-right marks, and the third saved value is not among the row's texts.
        String today = LocalDate.now().toString();
        assertEquals(Arrays.asList(today.substring(5, 7) + "/" + today.substring(0, 4), "\u200Eكِتَابٌ\u200E", "\u200E书\u200E"),
                Screens.texts(words.getAdapter().getView(0, null, words)));
    }

    @Test
    public void shareShowsTheBoardWhichFindsNoWeChat() {
        // Both storage permissions are granted before the share row is tapped; the board is then
        // the latest alert dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new MineScreens().tapRow(1);
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(6, board.getListView().getCount());
        // Item 0 is clicked with a null view; with no WeChat client under Robolectric, the app
        // answers with a toast.
        board.getListView().performItemClick(null, 0, 0);
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackCopiesTheUserId() {
        // The id that loggedIn saves is the one the feedback screen shows and copies when its
        // label is tapped.
        Accounts.User user = loggedIn();
        MineScreens mine = new MineScreens();
        mine.tapRow(2);
        SuggestionActivity feedback = mine.next(SuggestionActivity.class);
        feedback.findViewById(R.id.user_id_tv).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(user.id, clipboard.getText().toString());
        assertEquals("内容已复制到剪切板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsTheVersionAndTheServersNewerOne() {
        MineScreens mine = new MineScreens();
        mine.tapRow(3);
        AboutActivity about = mine.next(AboutActivity.class);
        assertEquals("版本号：1.0", ((TextView) about.findViewById(R.id.version_code)).getText().toString());
        // The update check asks the local server, whose reply offers a newer version; the alert is
        // matched by scanning its texts.
        about.findViewById(R.id.btn_check_update).performClick();
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(Screens.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView())
                .contains("是否升级到1.1.0版本？"));
    }

    @Test
    public void activationCodeIsRefused() {
        // A saved login is needed for the code to go to the server; the server refuses it, the
        // error tip appears, and the saved pay state stays -1.
        loggedIn();
        MineScreens mine = new MineScreens();
        mine.tapRow(4);
        AuthCodeActivationActivity activation = mine.next(AuthCodeActivationActivity.class);
        ((EditText) activation.findViewById(R.id.auth_code_activation_et)).setText("ABCD1234EFGH5678");
        activation.findViewById(R.id.auth_code_activation_btn).performClick();
        Wait.until(() -> activation.findViewById(R.id.auth_code_error_tip_container).isShown());
        assertEquals("激活码错误", ((TextView) activation.findViewById(R.id.auth_code_error_tip_label)).getText().toString());
        assertEquals(-1, UserSettings.getPayState(app));
    }

    @Test
    public void agreementRowsOpenTheirPages() {
        MineScreens mine = new MineScreens();
        mine.tapRow(5);
        // Rows 5 and 6 start pages told apart only by the int extra type, 1 and 0; the -1 default
        // would show if the extra were missing.
        assertEquals(1, shadowOf(mine.main).getNextStartedActivity().getIntExtra("type", -1));
        mine.tapRow(6);
        assertEquals(0, shadowOf(mine.main).getNextStartedActivity().getIntExtra("type", -1));
    }
}
