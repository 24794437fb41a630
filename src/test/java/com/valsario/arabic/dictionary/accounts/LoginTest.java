/*
 * Drives the login screen and the register screen it opens, in both register and
 * forgotten-password modes, under Robolectric against the local server behind the rule. The tests
 * then check what that server's accounts store now holds and what UserSettings saved. Each test
 * opens a fresh LoginActivity through Ui and types and taps on it. Screens it starts are followed
 * with next, and returnTo hands their result back so the login screen receives it as it would from
 * a real finished activity. Verification codes are read from the server's codes map, and
 * Wait.until covers replies that arrive off the main thread.
 */
package com.valsario.arabic.dictionary.accounts;

import static com.valsario.arabic.dictionary.accounts.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.InputType;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.valsario.arabic.dictionary.Activities.Mine.XyAcitvity;
import com.valsario.arabic.dictionary.Activities.User.Login.LoginActivity;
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

import java.time.Duration;

/** Logging in, registering and a forgotten password, through the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The rule's server field is the accounts store each test seeds and inspects; JUnit builds a
     * new test instance for every method, so each test has its own rule object.
     */
    @Rule
    public LocalServerRule local = new LocalServerRule();

    /**
     * The application context that UserSettings is read from, the same one Ui passes when it opens
     * the login screen.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Registers through the UI, checks the stored account, then logs in with the new password and
     * checks every value saved on success.
     */
    @Test
    public void registerThenLogInWithPassword() {
        LoginActivity login = openLogin();
        tap(login, R.id.to_regist_lable);
        RegistActivity regist = next(login, RegistActivity.class);
        // Without this tick the register screen refuses to send a code, as
        // untickedAgreementStopsLoginAndCode shows.
        tick(regist, R.id.regist_protocol_checkbox);
        fillPhoneCodeAndPassword(regist, local.server.accounts, "13800000001", "secret1");
        // Fails unless the register screen finished with RESULT_OK; the delivered result is what
        // the username assertion below depends on.
        returnTo(login, regist);

        Accounts.User user = local.server.accounts.byPhone("13800000001");
        assertEquals("secret1", user.password);
        assertEquals(0, user.payState);
        // the registered phone comes back into the login screen's phone field
        assertEquals("13800000001", text(login, R.id.username));

        type(login, R.id.password, "secret1");
        // The login screen also needs its own agreement box ticked, separate from the one on the
        // register screen.
        tick(login, R.id.xy_check);
        tap(login, R.id.login_btn);
        // Success shows only as the screen finishing itself once the server's reply is handled, so
        // the test waits instead of checking at once.
        Wait.until(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(user.id, UserSettings.getUserId(app));
        assertEquals(user.secretKey, UserSettings.getSecretKey(app));
        assertEquals("phone", UserSettings.getUserLoginType(app));
        // The linked types value ends with a comma even when it holds a single type.
        assertEquals("phone,", UserSettings.getLinkedTypes(app));
        assertEquals(0, UserSettings.getPayState(app));
    }

    /**
     * Logs in by SMS code, checking the mode switch, the resend countdown and that the server
     * drops the used code.
     */
    @Test
    public void logInWithSmsCode() {
        // Seeds the account straight into the server, so no register flow is needed first.
        Accounts.User user = local.server.accounts.create("13800000002", "secret2");
        LoginActivity login = openLogin();
        EditText password = login.findViewById(R.id.password);
        // Two taps switch to code mode and back, which checks that leaving code mode restores the
        // masked password input type.
        tap(login, R.id.switch_login_type_label);
        tap(login, R.id.switch_login_type_label);
        // back in password mode, the field masks again
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());

        // The third tap stays in code mode; the code then goes into the same password field, as
        // the codeField argument below shows.
        tap(login, R.id.switch_login_type_label);
        assertTrue(login.findViewById(R.id.get_verify_code_btn).isShown());
        type(login, R.id.username, "13800000002");
        tick(login, R.id.xy_check);
        typeSentCode(login, local.server.accounts, "13800000002", R.id.password);
        // a minute before another code can be asked for
        assertEquals("60秒", text(login, R.id.get_verify_code_btn));
        assertFalse(login.findViewById(R.id.get_verify_code_btn).isEnabled());
        // Advances the paused main looper's clock by 61 seconds, one more than the 60 shown, so
        // the countdown has passed its end before the button is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取", text(login, R.id.get_verify_code_btn));
        assertTrue(login.findViewById(R.id.get_verify_code_btn).isEnabled());
        // tapUntil taps again only while the button is enabled and the screen has not finished,
        // because the code request's reply may still be pending.
        tapUntil(login, R.id.login_btn, login::isFinishing);
        waitForToast("登录成功");
        assertEquals(user.id, UserSettings.getUserId(app));
        assertFalse(local.server.accounts.codes.containsKey("13800000002"));
    }

    /**
     * RegistActivity doubles as the forgotten-password screen, told apart by its title and the
     * hidden agreement row.
     */
    @Test
    public void forgotPasswordThenLogInWithTheNewOne() {
        local.server.accounts.create("13800000003", "oldpass");
        LoginActivity login = openLogin();
        tap(login, R.id.forgot_password_label);
        RegistActivity forgot = next(login, RegistActivity.class);
        assertEquals("忘记密码", text(forgot, R.id.title_lable));
        // This mode hides the agreement row, so unlike registration no tick comes before asking
        // for a code.
        assertFalse(forgot.findViewById(R.id.regist_protocol_contailer).isShown());
        fillPhoneCodeAndPassword(forgot, local.server.accounts, "13800000003", "newpass");
        returnTo(login, forgot);
        assertEquals("newpass", local.server.accounts.byPhone("13800000003").password);
        assertEquals("13800000003", text(login, R.id.username));

        type(login, R.id.password, "newpass");
        tick(login, R.id.xy_check);
        tap(login, R.id.login_btn);
        Wait.until(login::isFinishing);
    }

    /**
     * Opens each agreement page from the login screen and once from the register screen's
     * agreement line.
     */
    @Test
    public void agreementPagesOpen() {
        LoginActivity login = openLogin();
        tap(login, R.id.fwxy_tv);
        XyAcitvity service = next(login, XyAcitvity.class);
        assertEquals("服务协议", text(service, R.id.title_lable));
        assertEquals("file:///android_asset/html/fwxy.html", shadowOf(service.<WebView>findViewById(R.id.webView)).getLastLoadedUrl());

        tap(login, R.id.yszc_tv);
        XyAcitvity policy = next(login, XyAcitvity.class);
        assertEquals("隐私政策", text(policy, R.id.title_lable));
        assertEquals("https://dict.app.example/app_policy/arabic_dict/yszc.html", shadowOf(policy.<WebView>findViewById(R.id.webView)).getLastLoadedUrl());

        // the link inside the register screen's agreement line
        tap(login, R.id.to_regist_lable);
        RegistActivity regist = next(login, RegistActivity.class);
        TextView label = regist.findViewById(R.id.regist_protocol_content_label);
        ((Spanned) label.getText()).getSpans(0, label.length(), ClickableSpan.class)[0].onClick(label);
        XyAcitvity fromRegist = next(regist, XyAcitvity.class);
        assertEquals("服务协议", text(fromRegist, R.id.title_lable));
        assertEquals("file:///android_asset/html/fwxy.html", shadowOf(fromRegist.<WebView>findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /**
     * A wrong password shows its toast, leaves the button usable again and saves no user id.
     */
    @Test
    public void wrongPasswordIsRefused() {
        local.server.accounts.create("13800000004", "rightpass");
        LoginActivity login = openLogin();
        type(login, R.id.username, "13800000004");
        type(login, R.id.password, "wrongpass");
        tick(login, R.id.xy_check);
        tap(login, R.id.login_btn);
        waitForToast("密码错误");
        // The button comes back enabled only once the failed reply is handled, so the test waits
        // for it.
        Wait.until(() -> login.findViewById(R.id.login_btn).isEnabled());
        assertFalse(login.isFinishing());
        assertEquals("", UserSettings.getUserId(app));
    }

    @Test
    public void serverDownEndsTheLoginWithATimeout() {
        LoginActivity login = openLogin();
        type(login, R.id.username, "13800000007");
        type(login, R.id.password, "secret7");
        tick(login, R.id.xy_check);
        // Stopping the server before the tap means the login request cannot be answered, and the
        // test expects the timeout toast it names.
        local.server.stop();
        tap(login, R.id.login_btn);
        waitForToast("网络超时，请重试");
        Wait.until(() -> login.findViewById(R.id.login_btn).isEnabled());
    }

    @Test
    public void emptyOrMalformedPhoneIsRefused() {
        LoginActivity login = openLogin();
        type(login, R.id.password, "secret1");
        tick(login, R.id.xy_check);
        // Covers an empty field, eleven digits starting with 2, and ten digits; waitForToast
        // clears the toasts, so each pass must see its own toast.
        for (String phone : new String[]{"", "23800000000", "1380000000"}) {
            type(login, R.id.username, phone);
            tap(login, R.id.login_btn);
            waitForToast("请输入有效的手机号码");
            assertFalse(login.isFinishing());
        }
        // In code mode the last, ten-digit number is still in the field, and asking for a code
        // gives a different toast from the login check.
        tap(login, R.id.switch_login_type_label);
        tap(login, R.id.get_verify_code_btn);
        waitForToast("手机号码输入有误");

        tap(login, R.id.to_regist_lable);
        RegistActivity regist = next(login, RegistActivity.class);
        tick(regist, R.id.regist_protocol_checkbox);
        // A six-digit number is refused for a code; tapping register afterwards must not reach the
        // password step, and the server must hold no code at all.
        type(regist, R.id.username, "138000");
        tap(regist, R.id.get_verify_code_btn);
        waitForToast("手机号码输入有误");
        type(regist, R.id.password, "123456");
        tap(regist, R.id.regist_btn);
        assertFalse(regist.findViewById(R.id.add_password_container).isShown());
        assertTrue(local.server.accounts.codes.isEmpty());
    }

    /**
     * With the agreement unticked, neither a login nor a code request gets through.
     */
    @Test
    public void untickedAgreementStopsLoginAndCode() {
        local.server.accounts.create("13800000005", "secret5");
        LoginActivity login = openLogin();
        type(login, R.id.username, "13800000005");
        type(login, R.id.password, "secret5");
        tap(login, R.id.login_btn);
        waitForToast("请勾选同意《麦阿尼服务协议》《麦阿尼隐私政策》");
        // The button stays enabled, because the refusal comes before any request is sent.
        assertTrue(login.findViewById(R.id.login_btn).isEnabled());

        tap(login, R.id.to_regist_lable);
        RegistActivity regist = next(login, RegistActivity.class);
        type(regist, R.id.username, "13800000006");
        tap(regist, R.id.get_verify_code_btn);
        waitForToast("请先同意用户协议");
        assertTrue(local.server.accounts.codes.isEmpty());
        // Registration never got past asking for a code, so the server has no account for the
        // number and no id is saved.
        assertNull(local.server.accounts.byPhone("13800000006"));
        assertEquals("", UserSettings.getUserId(app));
    }
}
