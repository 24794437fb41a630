/*
 * Handles the final confirmation of account deletion. A tap on the commit button sends a signed
 * request to delete_account and, on a successful reply, wipes the stored login and returns to
 * MainActivity. onCreate creates the HTTPS helper that deleteAccount posts through. Each call to
 * deleteAccount gives that helper a fresh completion listener before posting. Both of the
 * listener's callbacks move to the UI thread, close the shared progress dialog and turn the button
 * back on.
 */
package com.valsario.arabic.dictionary.Activities.Mine.level_2;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.Nullable;

import com.google.gson.Gson;

import com.valsario.arabic.dictionary.Activities.Basic.BaseActivity;
import com.valsario.arabic.dictionary.Activities.MainActivity;
import com.valsario.arabic.dictionary.Beans.UserBean;
import com.valsario.arabic.dictionary.Interface.ConnectionHelperListener;
import com.valsario.arabic.dictionary.Modules.ConnectRequestParameterHelper;
import com.valsario.arabic.dictionary.Modules.ConnectionHttpsHelper;
import com.valsario.arabic.dictionary.Modules.HmacSHA1Utils;
import com.valsario.arabic.dictionary.Modules.ToastUtils;
import com.valsario.arabic.dictionary.Modules.UserSettings;
import com.valsario.arabic.dictionary.R;

import org.json.JSONObject;

/**
 * Last step of deleting the account: tells what goes, and on confirmation deletes the account on
 * the server (user_id and ts, signed with the user's secret key), then clears the local login and
 * goes back to the main screen.
 */
public class DelAccountCommitActivity extends BaseActivity {

    private ImageButton ibBack;
    private Button commitBtn;
    /**
     * Created in onCreate, and only used once the button is tapped. deleteAccount replaces its
     * completionListener on every tap.
     */
    private ConnectionHttpsHelper conn;

    @Override
    public void connectLayouts(ViewGroup container) {
        super.connectLayouts(container);
        setContentView(R.layout.activity_del_account_commit);
        ibBack = findViewById(R.id.back_ib);
        commitBtn = findViewById(R.id.del_account_commit_btn);
    }

    @Override
    public void bindActions() {
        super.bindActions();
        ibBack.setOnClickListener(v -> onBackPressed());
        commitBtn.setOnClickListener(v -> deleteAccount());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        conn = new ConnectionHttpsHelper(this);
    }

    private void deleteAccount() {
        JSONObject body = new JSONObject();
        try {
            body.put("user_id", UserSettings.getUserId(this));
            body.put("ts", String.valueOf(System.currentTimeMillis()));
            // The signature covers only user_id and ts, because sign is put after them. It must
            // stay the last field added. The user's secret key is the HMAC-SHA1 key.
            body.put("sign", HmacSHA1Utils.getHmacSHA1(ConnectRequestParameterHelper.getOrderSign1(body), UserSettings.getSecretKey(this)));
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while building or signing the body returns here, before the button is
            // disabled or the dialog shown, so nothing is sent and the screen stays usable.
            return;
        }
        // Kept off until a reply or an error comes back, so a second tap cannot post a second
        // request.
        commitBtn.setEnabled(false);
        sweetAlertDialog.setTitleText("正在注销...");
        sweetAlertDialog.show();
        conn.completionListener = new ConnectionHelperListener() {
            @Override
            public void connectionGotData(JSONObject jsonData) {
                UserBean bean = new Gson().fromJson(jsonData.toString(), UserBean.class);
                // The view work runs on the UI thread, since the dialog, button and toast are
                // touched here.
                runOnUiThread(() -> {
                    sweetAlertDialog.dismiss();
                    commitBtn.setEnabled(true);
                    // Success needs data to be present and error to be absent. A reply with
                    // neither only closes the dialog and turns the button back on, with no
                    // message.
                    if (bean.getData() != null && bean.getError() == null) {
                        // The stored login is wiped before MainActivity is started.
                        clearUserDatas();
                        ToastUtils.showToastShort(DelAccountCommitActivity.this, getString(R.string.del_account_succeed));
                        // back to the main screen's Mine tab, closing the screens of the deleted account
                        startActivity(new Intent(DelAccountCommitActivity.this, MainActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        // Closes this screen as well, so going back cannot return to the
                        // confirmation.
                        finish();
                    } else if (bean.getError() != null) {
                        ToastUtils.showToastShort(DelAccountCommitActivity.this, bean.getError().getMsg());
                    }
                });
            }

            @Override
            public void connectionGotError(int errorCode) {
                runOnUiThread(() -> {
                    sweetAlertDialog.dismiss();
                    commitBtn.setEnabled(true);
                    ToastUtils.showToastShort(DelAccountCommitActivity.this, getString(R.string.netError));
                });
            }
        };
        // The listener is assigned above, before the post, so the reply to this request reaches
        // it.
        conn.postRequest("https://api.example/arabic_dict/api/delete_account", body);
    }

    /** The local login goes, as on logging out. */
    private void clearUserDatas() {
        UserSettings.saveUsername(this, "");
        UserSettings.saveUserAvatarLink(this, "");
        UserSettings.saveUserId(this, "");
        UserSettings.saveSecretKey(this, "");
        UserSettings.saveLinkedTypes(this, "");
        UserSettings.savePhoneNumber(this, "");
        // The pay state is stored as a number, so it is reset to -1 rather than to an empty string
        // like the other values.
        UserSettings.savePayState(this, -1);
        UserSettings.saveVipEndTime(this, "");
    }
}
