/*
 * Screen where the user enters an activation code or an invitation code and sends it to the server
 * to unlock paid access. The "auth_type" intent extra picks the mode in onCreate, which sets the
 * required code length: 16 for an activation code and 6 for an invitation code. The text watcher
 * enables the button only when the trimmed input has that exact length, storing it in
 * activationCode. The button click shows the shared progress dialog and dispatches on that length
 * to one of two POST methods. Each method parses the reply into UserBean and either saves pay
 * state and closes the screen, or shows the server's error under the input.
 */
package com.valsario.arabic.dictionary.Activities.Mine.level_3;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;

import com.valsario.arabic.dictionary.Activities.Basic.BaseActivity;
import com.valsario.arabic.dictionary.Beans.UserBean;
import com.valsario.arabic.dictionary.Interface.ConnectionHelperListener;
import com.valsario.arabic.dictionary.Modules.ConnectRequestParameterHelper;
import com.valsario.arabic.dictionary.Modules.ConnectionHttpsHelper;
import com.valsario.arabic.dictionary.Modules.ToastUtils;
import com.valsario.arabic.dictionary.Modules.UserSettings;
import com.valsario.arabic.dictionary.Modules.WindowSoftInputModeHelper;
import com.valsario.arabic.dictionary.R;

import org.json.JSONObject;

/**
 * Views are bound in connectLayouts and their listeners are attached in bindActions; onCreate
 * reads titleLabel and authCodeTipLabel, so they must already be bound when it runs.
 */
public class AuthCodeActivationActivity extends BaseActivity {
    private ImageButton ibBack;
    private TextView titleLabel;
    private TextView authCodeTipLabel;
    EditText et;
    private ImageView deleteIv;
    private Button btn;
    RelativeLayout authCodeErrorTipContainer;
    TextView authCodeErrorTipLabel;

    /**
     * Required trimmed input length, 16 or 6, set once in onCreate; the button click also uses it
     * to choose which request to send.
     */
    private int authCodeLenth;
    /**
     * Last input whose trimmed length matched authCodeLenth; it is only written when the button
     * becomes enabled, so it is what both request methods send.
     */
    private String activationCode;

    private ConnectionHttpsHelper conn; //网络请求
    private ConnectRequestParameterHelper jsonDataHelper; //json数据的构建者


    /**
     * Created on the thread that builds the activity, so posted runnables run on the UI thread; it
     * delays closing the screen until the keyboard has been hidden.
     */
    Handler mhandler = new Handler();
    /**
     * Hides the keyboard for whichever view currently has focus, skipping when nothing is focused
     * or the focused view has no window token.
     */
    private void hintKbTwo() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm.isActive()&&getCurrentFocus()!=null){
            if (getCurrentFocus().getWindowToken()!=null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Sends the invitation code and handles the reply. If the request body cannot be built, it
     * only dismisses the progress dialog, so the user is not left waiting.
     */
    private void inviteCodeActivation() {
        JSONObject json = jsonDataHelper.createRequestJsonDataForInviteDict(activationCode);
        if (json == null) {
            if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
                sweetAlertDialog.dismiss();
            }
            return;
        }

        if (conn != null) {
            String path = "https://dict.example/arabic_dict/api/verify_invitation";
            conn.postRequest(path, json);
            // The listener is replaced on every call, so only the most recent request's callbacks
            // run through this activity. Callbacks may arrive off the UI thread, which is why view
            // changes are wrapped in runOnUiThread.
            conn.completionListener = new ConnectionHelperListener() {
                @Override
                public void connectionGotData(JSONObject d) {
                    runOnUiThread(() -> {
                        if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
                            sweetAlertDialog.dismiss();
                        }
                    });

                    Gson gson = new Gson();
                    // The whole response object is mapped onto UserBean; a populated data field
                    // means success, and otherwise a populated error field carries code and msg.
                    UserBean userBean = gson.fromJson(d.toString(), UserBean.class);
                    if (userBean != null) {
                        UserBean.Data data = userBean.getData();
                        UserBean.Error error = userBean.getError();
                        if (data != null) {
                            //data有值，激活成功
                            String tip = data.getStatus();
                            // Pay state 2 is stored locally before the screen closes, so screens
                            // shown afterwards read the updated state.
                            UserSettings.savePayState(AuthCodeActivationActivity.this, 2);
                            ToastUtils.showToastShort(AuthCodeActivationActivity.this, tip);
                            runOnUiThread(() -> {
                                ToastUtils.showToastShort(AuthCodeActivationActivity.this, "激活成功");
                                AuthCodeActivationActivity.this.onBackPressed();
                            });
                        } else if (error != null) {
                            //data为null，error有值
                            runOnUiThread(() -> {
                                int errorCode = error.getCode();
                                // Error code 10057 gets a fixed message; any other code shows the
                                // server-supplied msg in the same label.
                                if (errorCode == 10057) {
                                    authCodeErrorTipLabel.setText("您已经购买过");
                                } else {
                                    String errorMsg = error.getMsg();
                                    authCodeErrorTipLabel.setText(errorMsg);
                                }
                                authCodeErrorTipContainer.setVisibility(View.VISIBLE);
                            });
                        }
                    } else {
                        //解析结果为空，服务器访问失败
                        ToastUtils.showToastShort(AuthCodeActivationActivity.this, "服务器访问失败，请重试");
                    }

                }

                @Override
                public void connectionGotError(int code) {
                    runOnUiThread(() -> {
                        if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
                            sweetAlertDialog.dismiss();
                            ToastUtils.showToastShort(AuthCodeActivationActivity.this, "服务器访问失败，请重试");
                        }
                    });
                }
            };
        }
    }
    /**
     * Same flow as inviteCodeActivation but for the 16-character activation code. On success it
     * also stores an empty VIP end time and waits 200 ms after hiding the keyboard before leaving.
     */
    private void authCodeActivation() {
        JSONObject json = jsonDataHelper.createRequestJsonDataForActivationDict(activationCode);
        if (json == null) {
            if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
                sweetAlertDialog.dismiss();
            }
            return;
        }

        if (conn != null) {
            String path = "https://dict.example/arabic_dict/api/activation_dict";
            conn.postRequest(path, json);
            conn.completionListener = new ConnectionHelperListener() {
                @Override
                public void connectionGotData(JSONObject d) {
                    runOnUiThread(() -> {
                        if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
                            sweetAlertDialog.dismiss();
                        }
                    });

                    Gson gson = new Gson();
                    UserBean userBean = gson.fromJson(d.toString(), UserBean.class);
                    if (userBean != null) {
                        UserBean.Data data = userBean.getData();
                        UserBean.Error error = userBean.getError();
                        if (data != null) {
                            //data有值，激活成功
                            UserSettings.savePayState(AuthCodeActivationActivity.this, 2);
                            // Cleared to an empty string alongside pay state 2, so no earlier VIP
                            // end time stays stored after activation by code.
                            UserSettings.saveVipEndTime(AuthCodeActivationActivity.this, "");

                            runOnUiThread(() -> {
                                ToastUtils.showToastShort(AuthCodeActivationActivity.this, "激活成功");
                                WindowSoftInputModeHelper.hintKbTwo(AuthCodeActivationActivity.this, et);
                                // The 200 ms delay lets the keyboard finish hiding before
                                // onBackPressed pops the screen.
                                mhandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        AuthCodeActivationActivity.this.onBackPressed();
                                    }
                                },200);
                            });
                        } else if (error != null) {
                            //data为null，error有值
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on the UI thread because it writes to the error label
                                    // and makes its container visible.
                                    int errorCode = error.getCode();
                                    if (errorCode == 10057) {
                                        //激活码错误
                                        authCodeErrorTipLabel.setText("激活码错误");
                                    } else {
                                        String errorMsg = error.getMsg();
                                        authCodeErrorTipLabel.setText(errorMsg);
                                    }
                                    authCodeErrorTipContainer.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    } else {
                        //解析结果为空，服务器访问失败
                        ToastUtils.showToastShort(AuthCodeActivationActivity.this, "服务器访问失败，请重试");
                    }

                }

                @Override
                public void connectionGotError(int code) {
                    runOnUiThread(() -> {
                        if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
                            sweetAlertDialog.dismiss();
                            ToastUtils.showToastShort(AuthCodeActivationActivity.this, "服务器访问失败，请重试");
                        }
                    });

                }
            };
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        conn = new ConnectionHttpsHelper(this);
        jsonDataHelper = new ConnectRequestParameterHelper(this);
        // Any value other than "authCode", including a missing extra, falls into invitation mode
        // with length 6.
        if ("authCode".equals(getIntent().getStringExtra("auth_type"))) {
            titleLabel.setText("激活码激活");
            authCodeTipLabel.setText("请输入激活码:");
            authCodeLenth = 16;

        } else {
            titleLabel.setText("邀请码激活");
            authCodeTipLabel.setText("请输入邀请码:");
            authCodeLenth = 6;
        }
    }

    @Override
    public void connectLayouts(ViewGroup parentView) {
        super.connectLayouts(parentView);
        // The layout is inflated here, and every findViewById below depends on it, so these calls
        // must stay after setContentView.
        setContentView(R.layout.activity_auth_code_activation);

        ibBack = (ImageButton) findViewById(R.id.back_ib);
        titleLabel = (TextView) findViewById(R.id.title_lable);
        authCodeTipLabel = (TextView) findViewById(R.id.auth_code_tip_label);
        et = (EditText) findViewById(R.id.auth_code_activation_et);
        deleteIv = (ImageView) findViewById(R.id.auth_code_activation_delete_iv);
        btn = (Button) findViewById(R.id.auth_code_activation_btn);
        authCodeErrorTipLabel = (TextView) findViewById(R.id.auth_code_error_tip_label);
        authCodeErrorTipContainer = (RelativeLayout) findViewById(R.id.auth_code_error_tip_container);

        //软键盘
        WindowSoftInputModeHelper.showKbTwo(this, et, 200);
    }

    @Override
    protected void onPause() {
        // Hides the keyboard before the activity loses focus, so it does not stay open over the
        // next screen.
        WindowSoftInputModeHelper.hintKbTwo(this, et);
        super.onPause();

    }

    @Override
    public void bindActions() {
        super.bindActions();
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WindowSoftInputModeHelper.hintKbTwo(AuthCodeActivationActivity.this, et);
                // The 100 ms delay gives the keyboard time to close before the activity is popped.
                mhandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AuthCodeActivationActivity.this.onBackPressed();
                    }
                }, 100);
            }
        });
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field hides both the previous error message and the delete icon.
                // The early return also leaves the button in whatever state the last non-empty
                // text set.
                if (TextUtils.isEmpty(s)) {
                    authCodeErrorTipContainer.setVisibility(View.INVISIBLE);
                    deleteIv.setVisibility(View.GONE);
                    return;
                } else {
                    deleteIv.setVisibility(View.VISIBLE);
                }
                // Trimming means surrounding spaces do not count. For example, in invitation mode
                // "ab12cd " is 7 raw characters but trims to 6, so it enables the button and
                // stores "ab12cd".
                if (s.toString().trim().length() == authCodeLenth) {
                    activationCode = s.toString().trim();
                    btn.setEnabled(true);
                    btn.setBackground(getResources().getDrawable(R.drawable.login_btn_rect));
                } else {
                    btn.setEnabled(false);
                    btn.setBackground(getResources().getDrawable(R.drawable.logout_btn_disenable_rect));
                }
            }
        });
        deleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                authCodeErrorTipContainer.setVisibility(View.INVISIBLE);
                // Clearing the text fires afterTextChanged with empty input, which also hides the
                // delete icon.
                et.getText().clear();
            }
        });
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog comes from the base class and may be null; if it is, the request is
                // still sent, just without a progress indicator.
                if (sweetAlertDialog != null) {
                    sweetAlertDialog.setTitleText("正在激活...");
                    sweetAlertDialog.show();
                }
                // The length check routes the request: 16 goes to the activation endpoint, and any
                // other value, namely 6, goes to the invitation endpoint.
                if (authCodeLenth == 16) {
                    //激活码的长度是16位
                    authCodeActivation();
                } else {
                    //邀请码的长度是6位
                    inviteCodeActivation();
                }

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog still showing when the activity is destroyed, for example if the user
        // leaves before a reply arrives.
        if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
            sweetAlertDialog.dismiss();
        }

    }
}
