/*
 * Lets a signed-in user change their password over HTTPS. onCreate builds the connection and
 * request-parameter helpers, connectLayouts binds the three password fields and the submit button,
 * and bindActions wires the back button. modifyPassword validates the fields, shows the progress
 * dialog, installs a completion listener on the connection helper and then posts the old and new
 * passwords. The listener parses the reply into a UserBean and, on the UI thread, either shows
 * success and returns RESULT_OK to the caller, or re-enables the button and shows the server's
 * error message.
 */
package com.valsario.arabic.dictionary.Activities.User.ModifyPaw;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.Nullable;

import com.google.gson.Gson;

import com.valsario.arabic.dictionary.Activities.Basic.BaseActivity;
import com.valsario.arabic.dictionary.Beans.UserBean;
import com.valsario.arabic.dictionary.Interface.ConnectionHelperListener;
import com.valsario.arabic.dictionary.Modules.ConnectRequestParameterHelper;
import com.valsario.arabic.dictionary.Modules.ConnectionHttpsHelper;
import com.valsario.arabic.dictionary.Modules.ToastUtils;
import com.valsario.arabic.dictionary.R;

import org.json.JSONObject;

public class ModifyPasswordActivity extends BaseActivity {

    public static final String TAG = "ModifyPasswordActivity.";
    private ImageButton ibBack;
    private EditText originalPassword;
    private EditText newPassword;
    private EditText twicePassword;
    private Button modifyPasswordBtn;

    private ConnectionHttpsHelper conn;
    private ConnectRequestParameterHelper jsonDataHelper;

    @Override
    public void bindActions() {
        super.bindActions();
        ibBack.setOnClickListener((view) -> onBackPressed());

    }

    @Override
    public void connectLayouts(ViewGroup container) {
        super.connectLayouts(container);
        setContentView(R.layout.activity_modify_password);

        ibBack = findViewById(R.id.back_ib);
        originalPassword = findViewById(R.id.original_password);
        newPassword = findViewById(R.id.new_password);
        twicePassword = findViewById(R.id.twice_new_password);

        modifyPasswordBtn = findViewById(R.id.modify_password_btn);

    }

    /**
     * Takes a View so it can serve as a click handler. Nothing is sent unless validate passes. If
     * onCreate has not yet created conn or jsonDataHelper, the method returns without any request
     * or message.
     */
    public void modifyPassword(View v) {
        Log.d(TAG, "Login");
        if (!validate()) {
            onModifyFailed();
            return;
        }
        // Both passwords are trimmed before sending, matching the trimmed new-password check in
        // validate.
        String password_old = originalPassword.getText().toString().trim();
        String password_new = newPassword.getText().toString().trim();

        if (conn != null) {
            if (jsonDataHelper != null) {
                if (sweetAlertDialog != null) {
                    sweetAlertDialog.setTitleText("修改密码...");
                    sweetAlertDialog.show();
                }

                final String urlString = "https://dictionary-service.example/arabic_dict/api//change_password";
                // The listener must be assigned before postRequest, because the helper reports
                // through whatever listener it holds when the reply arrives.
                conn.completionListener = new ConnectionHelperListener() {
                    @Override
                    public void connectionGotData(JSONObject data) {
                        // The dialog is closed through runOnUiThread so it is only touched on the
                        // main thread, whichever thread delivers the callback.
                        runOnUiThread(() -> {
                            if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
                                sweetAlertDialog.dismiss();
                            }
                        });
                        Gson jsonParser = new Gson();
                        UserBean userBean = jsonParser.fromJson(data.toString(), UserBean.class);
                        final UserBean.Data dataObject = userBean.getData();
                        final UserBean.Error errorObject = userBean.getError();


                        // Success requires a data object and no error object. If both are null,
                        // neither branch runs, and the only visible effect is the dialog closing.
                        if (dataObject != null && errorObject == null) {
                            runOnUiThread(() -> onModifySuccess());
                        } else if (errorObject != null) {

                            runOnUiThread(() -> {
                                onModifyFailed();
                                ToastUtils.showToastShort(ModifyPasswordActivity.this, errorObject.getMsg());
                            });
                        }

                    }

                    @Override
                    public void connectionGotError(int errorCode) {
                        // 30500: request timed out
                        if (30500 == errorCode) {
                            ToastUtils.showToastShort(ModifyPasswordActivity.this, "网络超时，请重试");
                        }
                        runOnUiThread(() -> {
                            if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
                                sweetAlertDialog.dismiss();
                            }
                        });
                    }
                };
                conn.postRequest(urlString, jsonDataHelper.createRequestJsonDataForModifyPassword(password_old, password_new));
            }
        }


    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both helpers receive this activity as their context and stay null until onCreate runs,
        // which modifyPassword checks for.
        conn = new ConnectionHttpsHelper(this);
        jsonDataHelper = new ConnectRequestParameterHelper(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here prevents a still-showing dialog from outliving the activity's window.
        if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
            sweetAlertDialog.dismiss();
        }
    }

    public void onModifyFailed() {
        ToastUtils.showToastShort(this, "密码修改失败");
        modifyPasswordBtn.setEnabled(true);
    }

    /**
     * The button stays disabled so the password cannot be submitted a second time. setResult is
     * called before onBackPressed so the caller receives RESULT_OK when this screen closes.
     */
    public void onModifySuccess() {
        ToastUtils.showToastShort(this, "密码修改成功,请重新登录");
        modifyPasswordBtn.setEnabled(false);
        setResult(Activity.RESULT_OK);
        onBackPressed();
    }



    /**
     * All three checks run even after one fails, so every field gets its error shown or cleared in
     * a single pass.
     */
    public boolean validate() {
        boolean valid = true;

        // The original password is checked untrimmed, so spaces count toward its length. For
        // example, "  abcd" has 6 characters and passes, while a 5-character "abc12" fails.
        String original = originalPassword.getText().toString();
        String password = newPassword.getText().toString().trim();
        String twice = twicePassword.getText().toString().trim();


        if (original.isEmpty() || original.length() < 6 ) {
            originalPassword.setError("至少输入六位字符");
            valid = false;
        } else {
            originalPassword.setError(null);
        }

        if (password.isEmpty() || password.length() < 6 ) {
            newPassword.setError("至少输入六位字符");
            valid = false;
        } else {
            newPassword.setError(null);
        }

        // The confirmation is compared after trimming, so "abcdef " equals "abcdef". This check
        // runs even when the new password is too short.
        if (!twice.equals(password)) {
            twicePassword.setError("两次密码不一致，请重新输入");
            valid = false;
        } else {
            twicePassword.setError(null);
        }

        return valid;
    }


}
