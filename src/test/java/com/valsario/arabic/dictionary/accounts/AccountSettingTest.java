/*
 * Exercises the account settings screen against a fresh local server, using the Ui helpers to open
 * screens, type, tap and return results. Each test starts from a login, then drives one path:
 * changing the password and logging in with it, logging out, deleting the account through a
 * confirm screen, or linking a phone number to an account signed in through QQ. Outcomes are
 * checked on both sides: in the server's Accounts record and in the values left in UserSettings.
 */
package com.valsario.arabic.dictionary.accounts;

import static com.valsario.arabic.dictionary.accounts.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.valsario.arabic.dictionary.Activities.MainActivity;
import com.valsario.arabic.dictionary.Activities.Mine.level_2.AccountSettingActivity;
import com.valsario.arabic.dictionary.Activities.Mine.level_2.DelAccountCommitActivity;
import com.valsario.arabic.dictionary.Activities.User.ModifyPaw.ModifyPasswordActivity;
import com.valsario.arabic.dictionary.Activities.User.Regist.RegistActivity;
import com.valsario.arabic.dictionary.LocalServerRule;
import com.valsario.arabic.dictionary.Modules.UserSettings;
import com.valsario.arabic.dictionary.R;
import com.valsario.arabic.dictionary.Wait;

import localserver.Accounts;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The account settings screen: change password, log out, delete the account, link a phone. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingTest {
    @Rule
    public LocalServerRule local = new LocalServerRule();

    private final Context app = RuntimeEnvironment.getApplication();

    /** The settings screen, as the Mine tab opens it. */
    private AccountSettingActivity openSettings() {
        Intent intent = new Intent(app, AccountSettingActivity.class);
        intent.putExtra("isLogined", true);
        return open(AccountSettingActivity.class, intent);
    }

    private Accounts.User loggedIn() {
        Accounts.User user = local.server.accounts.create("13900000001", "secret1");
        // The account must exist on the server before logIn can use it.
        logIn("13900000001", "secret1");
        return user;
    }

    /**
     * Logging out shows as the screen finishing with RESULT_OK, the saved user id and secret key
     * cleared to empty, and the pay state reset to -1.
     */
    private void assertLoggedOut(Activity settings) {
        Wait.until(settings::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals("", UserSettings.getUserId(app));
        assertEquals("", UserSettings.getSecretKey(app));
        assertEquals(-1, UserSettings.getPayState(app));
    }

    @Test
    public void changePasswordThenLogInWithTheNewOne() {
        Accounts.User user = loggedIn();
        AccountSettingActivity settings = openSettings();
        tap(settings, R.id.account_type_container_rl);
        ModifyPasswordActivity modify = next(settings, ModifyPasswordActivity.class);
        type(modify, R.id.original_password, "secret1");
        type(modify, R.id.new_password, "secret2");
        type(modify, R.id.twice_new_password, "secret2");
        tap(modify, R.id.modify_password_btn);
        // After the change the settings screen logs the user out, so the new password is then
        // proved by a fresh logIn that brings back the same user id.
        returnTo(settings, modify);
        assertEquals("secret2", user.password);
        assertLoggedOut(settings);

        logIn("13900000001", "secret2");
        assertEquals(user.id, UserSettings.getUserId(app));
    }

    @Test
    public void logOut() {
        loggedIn();
        AccountSettingActivity settings = openSettings();
        tap(settings, R.id.logout_btn);
        tapInDialog("退出登录");
        waitForToast("退出成功");
        assertLoggedOut(settings);
    }

    @Test
    public void deleteAccount() {
        Accounts.User user = loggedIn();
        AccountSettingActivity settings = openSettings();
        tap(settings, R.id.delete_account_btn);
        tapInDialog("确定");
        DelAccountCommitActivity commit = next(settings, DelAccountCommitActivity.class);
        tap(commit, R.id.del_account_commit_btn);
        // Waits for the commit screen to finish, then checks that the account is gone from the
        // server, the saved id is cleared, and the main screen was started.
        Wait.until(commit::isFinishing);
        assertFalse(local.server.accounts.byId.containsKey(user.id));
        assertEquals("", UserSettings.getUserId(app));
        // Intent does not compare by value, so the two intents are compared through their URI
        // form, which includes component and flags; CLEAR_TOP with SINGLE_TOP returns to an
        // existing main screen instead of stacking a new one.
        assertEquals(new Intent(app, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).toUri(0),
                shadowOf(commit).getNextStartedActivity().toUri(0));
    }

    @Test
    public void linkAPhoneToAQqAccount() {
        // signed in with QQ, as the login screen saves it
        Accounts.User user = local.server.accounts.create(null, null);
        // The account has no phone and no password; the server lists qq as linked, and the saved
        // linked types use the same comma-ended form.
        user.linkedTypes.add("qq");
        UserSettings.saveUserId(app, user.id);
        UserSettings.saveSecretKey(app, user.secretKey);
        UserSettings.saveUserLoginType(app, "QQ");
        UserSettings.saveLinkedTypes(app, "qq,");

        AccountSettingActivity settings = openSettings();
        ListView list = settings.findViewById(R.id.listView);
        // Row 0 of the settings list is the phone row; tapping it opens the registration screen,
        // titled for binding an account.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        RegistActivity link = next(settings, RegistActivity.class);
        assertEquals("绑定账号", text(link, R.id.title_lable));
        fillPhoneCodeAndPassword(link, local.server.accounts, "13900000002", "phonepass");
        returnTo(settings, link);

        // The server links the phone to the existing account, so the same user record now holds
        // the phone and lists it as linked.
        waitForToast("关联成功");
        assertEquals("13900000002", user.phone);
        assertTrue(user.linkedTypes.contains("phone"));
        // The row is built again from the adapter to reflect the state after linking; a visible
        // link_state marks the phone as linked.
        View phoneRow = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, phoneRow.findViewById(R.id.link_state).getVisibility());
    }
}
