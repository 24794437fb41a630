/*
 * Drives one screen that serves three flows, chosen by the launching intent's "activity" extra:
 * new-user registration, password reset ("fotgot_password") and account linking ("link_account").
 * The user enters a phone number and requests a signed verification code, which starts a 60-second
 * countdown on the code button. The register button then works in two presses: the first checks
 * phone and code and reveals the password fields, and the second checks that the passwords match
 * and calls startRegist. Every request goes through the one ConnectionHttpsHelper, whose
 * completionListener is replaced before each post. Successful flows store server data in
 * UserSettings and finish with RESULT_OK.
 */
package com.valsario.arabic.dictionary.Activities.User.Regist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;

import com.valsario.arabic.dictionary.Activities.Basic.BaseActivity;
import com.valsario.arabic.dictionary.Activities.Mine.XyAcitvity;
import com.valsario.arabic.dictionary.Beans.UserBean;
import com.valsario.arabic.dictionary.Interface.ConnectionHelperListener;
import com.valsario.arabic.dictionary.Modules.ConnectRequestParameterHelper;
import com.valsario.arabic.dictionary.Modules.ConnectionHttpsHelper;
import com.valsario.arabic.dictionary.Modules.CountDownTimeUtils;
import com.valsario.arabic.dictionary.Modules.DeviceInfoHelper;
import com.valsario.arabic.dictionary.Modules.HmacSHA1Utils;
import com.valsario.arabic.dictionary.Modules.ToastUtils;
import com.valsario.arabic.dictionary.Modules.UserSettings;
import com.valsario.arabic.dictionary.R;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in the fields below; the mode flags are fixed in onCreate, while isRegist and
 * isCodeSent only ever turn true during use.
 */
public class RegistActivity extends BaseActivity {

    private ImageButton ibBack;
    private Button getCodeBtn, registBtn;
    private EditText mPhoneNumber, mVerifyCode, mNewPassword, mTwicePassword;
    private LinearLayout addPasswordContainer, registActivityContainer, registProtocolContainer;
    private CountDownTimeUtils countDownTime;
    private TextView titleLabel, registProtocolContentLabel, privacyPolicyTv;

    /**
     * registBoxIsChecked mirrors the agreement checkbox. isRegist marks the second stage of the
     * register button and is never reset. isCodeSent is set only by a get-code reply that carries
     * data.
     */
    private boolean registBoxIsChecked, isRegist, isForgotPassword, isGetSucceed, isCodeSent;
    private CheckBox registProtocolCheckBox;

    private boolean isLinkAccount = false;
    /**
     * linkType comes from the "link_type" extra, and the link request is sent only when it is
     * non-null. loginPhone is captured in regist and handed back as the "phoneNumber" result
     * extra.
     */
    private String linkType, loginPhone;

    private ConnectRequestParameterHelper jsonDataHelper;
    private ConnectionHttpsHelper conn;

    /**
     * Builds a new 60-second timer on each call and keeps it in countDownTime, so onDestroy and
     * the get-code error path stop the latest one.
     */
    private void startCountDownTimes() {
        countDownTime = new CountDownTimeUtils(new CountDownTimeUtils.ITimer() {
            @Override
            public void onPerSecond(int secondsUntilFinished) {
                // 刷新UI数据
                getCodeBtn.setEnabled(false);
                // Shows the seconds left on the button, e.g. "59秒" one second in, while keeping
                // the button disabled so no second request can start mid-countdown.
                getCodeBtn.setText(secondsUntilFinished + "秒");
            }

            @Override
            public void onCompelete() {
                if (countDownTime != null) {
                    // Stopping and re-enabling the button here lets the user request another code
                    // once the 60 seconds have run out.
                    countDownTime.stop();
                }
                getCodeBtn.setEnabled(true);
                getCodeBtn.setText("重新获取");
            }
        }, 60);

        if (countDownTime != null) {
            countDownTime.start();
        }
    }

    @Override
    public void bindActions() {
        super.bindActions();
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        registProtocolCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                registBoxIsChecked = isChecked;
            }
        });
        //隐私政策
        privacyPolicyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegistActivity.this, XyAcitvity.class);
                intent.putExtra("title", "隐私政策");
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });

        getCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement check applies only to plain registration, because onCreate hides
                // the agreement row in the other two modes.
                if (!isForgotPassword && !isLinkAccount) {
                    if (!registBoxIsChecked) {
                        ToastUtils.showToastShort(RegistActivity.this, "请先同意用户协议");
                        return;
                    }
                }

                // ts is the current time in milliseconds. The signature covers id + phone + ts:
                // with id "abc", phone "13800000000" and ts "12345", it signs
                // "abc1380000000012345".
                String ts = String.valueOf(System.currentTimeMillis());
                String phoneNumber = mPhoneNumber.getText().toString().trim();
                String deviceId = DeviceInfoHelper.getDeviceID(RegistActivity.this);
                String fUserId = UserSettings.getFUserId(RegistActivity.this);

                JSONObject jsonObject = new JSONObject();

                try {
                    jsonObject.put("phone_number", phoneNumber);
                    jsonObject.put("ts", ts);

                    String rawString;
                    // A stored f_user_id is preferred over the device id, but it is sent under the
                    // same "device_id" key either way.
                    if (TextUtils.isEmpty(fUserId)) {
                        jsonObject.put("device_id", deviceId);
                        rawString = deviceId + phoneNumber + ts;
                    } else {
                        jsonObject.put("device_id", fUserId);
                        rawString = fUserId + phoneNumber + ts;
                    }
                    // If no signature comes back, the "sign" key is left out. The caught
                    // exceptions are only logged, and the request still goes out with whatever
                    // fields were already put.
                    String sign = HmacSHA1Utils.getHmacSHA1(rawString, "HMAC_KEY_PLACEHOLDER");
                    if (sign != null) {
                        jsonObject.put("sign", sign);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                }

                // The length is checked only after the body has been built. This requires exactly
                // 11 characters; unlike validate, it does not require a leading 1.
                if (conn == null || TextUtils.isEmpty(phoneNumber) || phoneNumber.length() != 11) {
                    ToastUtils.showToastShort(RegistActivity.this, "手机号码输入有误");
                    return;
                }
                // The confirmation toast and the countdown start before any reply arrives, so a
                // failed request still locks the button until its error path or the timer resets
                // it.
                ToastUtils.showToastShort(RegistActivity.this, "验证码已发送");
                startCountDownTimes();

                // Replacing the shared listener means any reply still pending for an earlier
                // request is also read by this code.
                conn.completionListener = new ConnectionHelperListener() {
                    @Override
                    public void connectionGotData(JSONObject jsonObject) {
                        runOnUiThread(() -> {
                            if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
                                sweetAlertDialog.dismiss();
                            }
                        });
                        UserBean userBean = new Gson().fromJson(jsonObject.toString(), UserBean.class);
                        UserBean.Error error = userBean.getError();

                        // A reply with data marks the code as sent, which opens validate's first
                        // stage. A reply with an error stops the countdown so the user can retry
                        // at once.
                        if (userBean.getData() != null) {
                            isCodeSent = true;
                        } else if (error != null) {
                            runOnUiThread(() -> {
                                if (countDownTime != null) {
                                    countDownTime.stop();
                                }

                                getCodeBtn.setEnabled(true);
                                getCodeBtn.setText("重新获取");
                            });

                            ToastUtils.showToastShort(RegistActivity.this, error.getMsg());
                        }
                    }

                    /***数据获取失败
                     * @param errorCode
                     */
                    @Override
                    public void connectionGotError(int errorCode) {
                        // Only code 30500 produces a message; on any other error the countdown
                        // keeps running.
                        if (30500 == errorCode) {
                            ToastUtils.showToastShort(RegistActivity.this, "网络超时，请重试");
                        }
                    }
                };
                conn.postRequest("https://api.example/arabic_dict/api/get_verification_code", jsonObject); //验证码
            }
        });
    }

    @Override
    public void connectLayouts(ViewGroup viewGroup) {
        super.connectLayouts(viewGroup);
        setContentView(R.layout.activity_regist);
        ibBack = this.findViewById(R.id.back_ib);
        titleLabel = this.findViewById(R.id.title_lable);
        mPhoneNumber = this.findViewById(R.id.username);
        mVerifyCode = this.findViewById(R.id.password);
        mNewPassword = this.findViewById(R.id.new_password);
        mTwicePassword = this.findViewById(R.id.twice_password);
        getCodeBtn = this.findViewById(R.id.get_verify_code_btn);
        registBtn = this.findViewById(R.id.regist_btn);
        registProtocolCheckBox = this.findViewById(R.id.regist_protocol_checkbox);
        registProtocolContentLabel = this.findViewById(R.id.regist_protocol_content_label);
        //隐私政策
        privacyPolicyTv = this.findViewById(R.id.yszc_tv);
        registProtocolContainer = this.findViewById(R.id.regist_protocol_contailer);
        addPasswordContainer = this.findViewById(R.id.add_password_container);
        registActivityContainer = this.findViewById(R.id.regist_activity_container);

        // A "linkPhone" extra pre-fills the phone field.
        if (getIntent().hasExtra("linkPhone")) {
            mPhoneNumber.setText(getIntent().getStringExtra("linkPhone"));
        }
    }

    public boolean getFuserIdFromServer(Runnable next) {
        // The flag is cleared before each request. The listener sets it only when the response
        // carries data, after this has returned, and then runs next, the registration.
        isGetSucceed = false;

        if (sweetAlertDialog != null) {
            sweetAlertDialog.setTitleText("获取信息...");
            sweetAlertDialog.show();
        }

        // On data, stores the returned f_user_id and runs next on the UI thread. On an error body,
        // a null parse result or a connection error, it dismisses the dialog and shows a toast
        // instead, and next never runs.
        conn.completionListener = new ConnectionHelperListener() {
            @Override
            public void connectionGotData(JSONObject jsonObject) {
                UserBean userBean = new Gson().fromJson(jsonObject.toString(), UserBean.class);
                if (userBean != null) {
                    UserBean.Data data = userBean.getData();
                    UserBean.Error error = userBean.getError();
                    if (data != null) {
                        String fUserId = data.getF_user_id();
                        UserSettings.saveFUserId(RegistActivity.this, fUserId);
                        isGetSucceed = true;
                        runOnUiThread(next);
                    } else if (error != null) {
                        runOnUiThread(() -> {
                            if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
                                sweetAlertDialog.dismiss();
                                // The toast sits inside the isShowing check, so the user sees no
                                // message if the dialog is already gone.
                                ToastUtils.showToastShort(RegistActivity.this, error.getMsg());
                            }
                        });
                    }
                } else {
                    runOnUiThread(() -> {
                        if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
                            sweetAlertDialog.dismiss();
                            ToastUtils.showToastShort(RegistActivity.this, "信息获取失败");
                        }
                    });
                }
            }

            @Override
            public void connectionGotError(int errorCode) {
                runOnUiThread(() -> {
                    if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
                        sweetAlertDialog.dismiss();
                        ToastUtils.showToastShort(RegistActivity.this, "信息获取失败");
                    }
                });
            }
        };
        // The request body is an empty JSON object, and the method returns the flag as it stands
        // right after the post.
        conn.postRequest("https://api.example/arabic_dict/api/get_device_identifier", new JSONObject()); // 获取设备ID

        return isGetSucceed;
    }

    public void hideAnimation() {
        // Moves the password container 108 pixels down over 400 ms. Without setFillAfter the view
        // snaps back when the animation ends.
        TranslateAnimation hideTranAnimation = new TranslateAnimation(0f, 0f, 0f, 108f);
        hideTranAnimation.setDuration(400);
        addPasswordContainer.startAnimation(hideTranAnimation);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both helpers are created here; the get-code click and startRegist return early while
        // either is null.
        jsonDataHelper = new ConnectRequestParameterHelper(this);
        conn = new ConnectionHttpsHelper();

        Intent startIntent = getIntent();
        String mode = startIntent.getStringExtra("activity");
        linkType = startIntent.getStringExtra("link_type");

        // Any other or missing "activity" value leaves the flags false, so the screen runs in
        // registration mode.
        if ("link_account".equals(mode)) {
            isLinkAccount = true;
            titleLabel.setText("绑定账号");
            registProtocolContainer.setVisibility(View.GONE);
        } else if ("fotgot_password".equals(mode)) {
            isForgotPassword = true;
            titleLabel.setText("忘记密码");
            registProtocolContainer.setVisibility(View.GONE);
        }
        final SpannableString spannableString = new SpannableString(registProtocolContentLabel.getText());
        // Makes characters 7 to 15 (end exclusive at 16) of the agreement label clickable.
        // LinkMovementMethod is needed so touches reach the span.
        spannableString.setSpan(clickableSpan, 7, 16, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        registProtocolContentLabel.setText(spannableString);
        registProtocolContentLabel.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 销毁
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timer keeps its ticks from updating views after destruction, and dismissing
        // the dialog avoids a leaked window.
        if (countDownTime != null) {
            countDownTime.stop();
        }
        if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
            sweetAlertDialog.dismiss();
        }
    }

    /**
     * Re-enables the register button after a failed check.
     */
    public void onRegistFailed() {
        registBtn.setEnabled(true);
    }

    public void onRegistSuccess() {
        // Returns the registered phone in the "phoneNumber" extra with RESULT_OK and closes the
        // screen.
        ToastUtils.showToastShort(RegistActivity.this, "注册成功，请登录");
        registBtn.setEnabled(true);
        Intent resultIntent = new Intent();
        resultIntent.putExtra("phoneNumber", loginPhone);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    /**
     * 注册
     *
     * @param view
     */
    public void regist(View view) {
        if (!validate()) {
            onRegistFailed();
            return;
        }

        if (!isRegist) {
            isRegist = true;
            registBtn.setText("确定");
            showAnimation();
            addPasswordContainer.setVisibility(View.VISIBLE);
            return;
        } else {
            if (!isForgotPassword && !isLinkAccount) {
                if (!registBoxIsChecked) {
                    ToastUtils.showToastShort(RegistActivity.this, "请先同意用户协议");
                    return;
                }
            }
        }

        // loginPhone is kept in the field because onRegistSuccess and the forgot-password result
        // read it from there.
        loginPhone = mPhoneNumber.getText().toString().trim();
        String verifyCode = mVerifyCode.getText().toString().trim();
        String password = mNewPassword.getText().toString().trim();

        startRegist(loginPhone, password, verifyCode);
    }

    public void showAnimation() {
        // Slides the password container down from 108 pixels above into place over 800 ms, and
        // setFillAfter keeps it at the end position.
        TranslateAnimation tranAnimation = new TranslateAnimation(0f, 0f, -108f, 0f);
        tranAnimation.setFillAfter(true);
        tranAnimation.setDuration(800);
        addPasswordContainer.startAnimation(tranAnimation);
    }

    /**
     * 开始注册
     */
    public void startRegist(String loginPhone, String password, String verifyCode) {
        // Runs for all three modes; the branch at the end picks the request, and the single
        // listener below picks how to read the reply.
        if (conn == null || jsonDataHelper == null) {
            return;
        }

        if (sweetAlertDialog != null) {
            sweetAlertDialog.setTitleText("正在注册...");
            sweetAlertDialog.show();
        }

        // This listener handles the response for whichever of the three requests below is sent.
        // The mode flags decide which branch reads it.
        conn.completionListener = new ConnectionHelperListener() {
            @Override
            public void connectionGotData(JSONObject jsonObject) {
                runOnUiThread(() -> {
                    if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
                        sweetAlertDialog.dismiss();
                    }
                });

                UserBean userBean = new Gson().fromJson(jsonObject.toString(), UserBean.class);
                UserBean.Data data = userBean.getData();
                UserBean.Error error = userBean.getError();
                // Success needs data and no error. Link mode joins linked_types with a trailing
                // comma, e.g. ["a","b"] is saved as "a,b,". Reset mode returns the phone.
                // Registration stores the id, name, secret key and state, then calls
                // onRegistSuccess on the UI thread.
                if (data != null && error == null) {
                    if (isLinkAccount) {
                        String[] linkedTypes = data.getLinked_types();
                        StringBuilder sb = new StringBuilder("");
                        for (String type : linkedTypes) {
                            sb.append(type).append(",");
                        }
                        UserSettings.saveLinkedTypes(RegistActivity.this, sb.toString());
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else if (isForgotPassword) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("phoneNumber", RegistActivity.this.loginPhone);
                        setResult(Activity.RESULT_OK, resultIntent);
                        finish();
                    } else {
                        String userId = data.getId();
                        String userName = data.getName();
                        String secretkey = data.getSecretkey();
                        int state = data.getState();
                        UserSettings.saveUserId(RegistActivity.this, userId);
                        UserSettings.saveUsername(RegistActivity.this, userName);
                        UserSettings.saveSecretKey(RegistActivity.this, secretkey);
                        UserSettings.savePayState(RegistActivity.this, state);
                        runOnUiThread(() -> {
                            onRegistSuccess();
                        });
                    }
                } else if (error != null) {
                    // The dialog was already dismissed above, so only the server's message is
                    // shown.
                    ToastUtils.showToastShort(RegistActivity.this, error.getMsg());
                }
            }

            @Override
            public void connectionGotError(int errorCode) {
                runOnUiThread(() -> {
                    // Only code 30500 gets a message; the dialog is dismissed for every error
                    // code.
                    if (30500 == errorCode) {
                        ToastUtils.showToastShort(RegistActivity.this, "网络超时，请重试");
                    }

                    if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
                        sweetAlertDialog.dismiss();
                    }
                });
            }
        };

        //如果是绑定账号，请求链接需要更改
        if (isLinkAccount && linkType != null) {
            // When linkType is null in link mode, this branch is skipped, and because
            // isForgotPassword is false the registration branch below runs instead.
            conn.postRequest("https://api.example/arabic_dict/api/link_account", jsonDataHelper.createRequestJsonDataForLinkAccount(linkType, loginPhone,
                    password, verifyCode, null, null));
        }

        // 忘记密码
        else if (isForgotPassword) {
            // Sets the field to the parameter it shadows, because the reset success path reads
            // RegistActivity.this.loginPhone.
            this.loginPhone = loginPhone;
            conn.postRequest("https://api.example/arabic_dict/api/forget_password", jsonDataHelper.createRequestJsonSataForForgotPassword(loginPhone, password, verifyCode));
        }

        // 注册
        else {
            // With no stored f_user_id, one is requested from the server before registering:
            // once it is stored, startRegist runs again and sends the registration.
            if (TextUtils.isEmpty(UserSettings.getFUserId(RegistActivity.this))) {
                // The callback calls startRegist again, but only after a non-empty-reply f_user_id
                // has been saved, so on that second pass the check fails and the registration
                // request is posted.
                getFuserIdFromServer(() -> startRegist(loginPhone, password, verifyCode));
            } else {
                conn.postRequest("https://api.example/arabic_dict/api/regist_user", jsonDataHelper.createRequestJsonDataForRegist(loginPhone, password, verifyCode));
            }
        }
    }

    /**
     * Styles the agreement link in colorPrimaryDark with no underline, and opens the agreement
     * page with the title "服务协议" and no "type" extra.
     */
    ClickableSpan clickableSpan = new ClickableSpan() {

        @Override
        public void onClick(View widget) {
            startActivity(new Intent(RegistActivity.this, XyAcitvity.class).putExtra("title", "服务协议"));
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
            ds.setColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    };

    /**
     * The checks depend on the stage. In the second stage only the passwords count: both must be
     * non-empty and equal.
     */
    public boolean validate() {
        boolean valid = true;

        String loginPhone = mPhoneNumber.getText().toString().trim();
        String verifyCode = mVerifyCode.getText().toString().trim();
        String password = mNewPassword.getText().toString().trim();
        String twicePassword = mTwicePassword.getText().toString().trim();

        if (isRegist) {
            if (TextUtils.isEmpty(password) || TextUtils.isEmpty(twicePassword) || !password.equals(twicePassword)) {
                valid = false;
                ToastUtils.showToastShort(RegistActivity.this, "两次密码输入不一致，请重新输入");
            }
        } else {
            // The phone must be 1 followed by ten digits, e.g. "13800000000" passes and
            // "23800000000" fails. A bad phone does not return early, so a code failure below can
            // add a second toast.
            if (TextUtils.isEmpty(loginPhone) || !loginPhone.matches("^(1)\\d{10}$")) {
                valid = false;
                ToastUtils.showToastShort(RegistActivity.this, "请输入有效的手机号码");
            }

            // The code must be exactly six characters long after trimming, of any kind.
            if (verifyCode.isEmpty() || verifyCode.length() != 6) {
                ToastUtils.showToastShort(RegistActivity.this, "验证码无效");
                return false;
            }

            // isCodeSent is set only when a get-code response carried data. Until then this
            // stage cannot pass, even with a six-digit code entered.
            if (!isCodeSent) {
                ToastUtils.showToastShort(RegistActivity.this, "验证码错误");
                return false;
            }
        }

        return valid;
    }
}
