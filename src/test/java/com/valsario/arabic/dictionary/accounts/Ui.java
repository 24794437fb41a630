package com.valsario.arabic.dictionary.accounts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.valsario.arabic.dictionary.Activities.User.Login.LoginActivity;
import com.valsario.arabic.dictionary.Activities.User.Regist.RegistActivity;
import com.valsario.arabic.dictionary.R;
import com.valsario.arabic.dictionary.Screens;
import com.valsario.arabic.dictionary.Wait;

import localserver.Accounts;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Test helper for the account screens: open, type, tap, and follow one screen to the next. */
final class Ui {
    private Ui() {
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The login screen, as the Mine tab opens it. */
    static LoginActivity openLogin() {
        return open(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    /** The screen the given one started last, opened with the intent it used. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** Waits for the callee to finish and hands its result to the caller that started it. */
    static void returnTo(Activity caller, Activity callee) {
        Wait.until(callee::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(callee).getResultCode());
        shadowOf(caller).receiveResult(callee.getIntent(), Activity.RESULT_OK, shadowOf(callee).getResultIntent());
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void tick(Activity activity, int id) {
        ((CheckBox) activity.findViewById(id)).setChecked(true);
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Taps the button (while enabled) until done: a reply the screen waits for may not be in yet. */
    static void tapUntil(Activity activity, int id, BooleanSupplier done) {
        View button = activity.findViewById(id);
        Wait.until(() -> {
            if (!done.getAsBoolean() && button.isEnabled()) {
                button.performClick();
            }
            return done.getAsBoolean();
        });
    }

    /** Waits until a toast has shown the text, then forgets the toasts shown. */
    static void waitForToast(String text) {
        Wait.until(() -> ShadowToast.showedToast(text));
        ShadowToast.reset();
    }

    /** Taps the row showing the text in the dialog on top (an action sheet). */
    static void tapInDialog(String text) {
        Screens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
    }

    /** Asks for a code on the screen and types what the server sent to the phone. */
    static void typeSentCode(Activity screen, Accounts server, String phone, int codeField) {
        tap(screen, R.id.get_verify_code_btn);
        Wait.until(() -> server.codes.containsKey(phone));
        type(screen, codeField, server.codes.get(phone));
    }

    /** The register screen (any mode): phone and code, next, the password twice, confirm. */
    static void fillPhoneCodeAndPassword(RegistActivity regist, Accounts server, String phone, String password) {
        type(regist, R.id.username, phone);
        typeSentCode(regist, server, phone, R.id.password);
        tapUntil(regist, R.id.regist_btn, () -> regist.findViewById(R.id.add_password_container).isShown());
        type(regist, R.id.new_password, password);
        type(regist, R.id.twice_password, password);
        tap(regist, R.id.regist_btn);
    }

    /** Logs in on the login screen with phone and password, agreement ticked. */
    static LoginActivity logIn(String phone, String password) {
        LoginActivity login = openLogin();
        type(login, R.id.username, phone);
        type(login, R.id.password, password);
        tick(login, R.id.xy_check);
        tap(login, R.id.login_btn);
        Wait.until(login::isFinishing);
        return login;
    }
}
