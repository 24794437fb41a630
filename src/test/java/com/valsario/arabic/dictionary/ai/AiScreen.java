package com.valsario.arabic.dictionary.ai;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valsario.arabic.dictionary.Activities.ai.AiActivity;
import com.valsario.arabic.dictionary.LocalServerRule;
import com.valsario.arabic.dictionary.Modules.UserSettings;
import com.valsario.arabic.dictionary.Wait;

import localserver.Accounts;

import org.junit.Rule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test helper for the AI tools: a user, AiActivity as the home tab's AI button opens it, its pages. */
public abstract class AiScreen {
    @Rule
    public LocalServerRule local = new LocalServerRule();

    protected ActivityController<AiActivity> controller;
    protected AiActivity ai;

    /** Signs a new user in, as the login screen would. */
    protected Accounts.User login() {
        Accounts.User user = local.server.accounts.create("13800138000", "secret");
        UserSettings.saveUserId(RuntimeEnvironment.getApplication(), user.id);
        return user;
    }

    protected AiActivity open() {
        controller = Robolectric.buildActivity(AiActivity.class, new Intent(RuntimeEnvironment.getApplication(), AiActivity.class)).setup();
        ai = controller.get();
        return ai;
    }

    /** A view of the page of the given type ("translate", "study" or "composition"). */
    @SuppressWarnings("unchecked")
    protected <T extends View> T view(String type, int id) {
        return (T) ai.getSupportFragmentManager().findFragmentByTag(type).getView().findViewById(id);
    }

    protected void click(String type, int id) {
        view(type, id).performClick();
        Wait.until(() -> true);
    }

    /** Types the text and presses the keyboard's Go key. */
    protected void send(String type, int editId, String text) {
        EditText et = view(type, editId);
        et.setText(text);
        et.onEditorAction(EditorInfo.IME_ACTION_GO);
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Waits until the view shows text, and returns it. */
    protected static String await(View view) {
        Wait.until(() -> text(view).length() > 0);
        return text(view);
    }

    /** A view in the popup shown last, null before any. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T popup(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup == null ? null : (T) popup.getContentView().findViewById(id);
    }

    /** Clicks a view in the popup shown last. */
    protected static void pick(int id) {
        popup(id).performClick();
        Wait.until(() -> true);
    }
}
