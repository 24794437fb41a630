/*
 * Signs a user into the app with a phone number plus either a password or an SMS code, or through
 * one of three third-party platforms via the share SDK, and saves the account data the server
 * returns in UserSettings. bindActions wires the buttons, and every login path first makes sure a
 * server-issued fuserId is stored, fetching it with getFuserIdFromServer and then resuming the
 * login in a callback. All requests share the one ConnectionHttpsHelper, whose completionListener
 * is replaced before each post, so only the most recent request's listener receives the reply. The
 * SMS-code path depends on isCodeSent, set by the code request's reply and checked in validate. A
 * successful login sets RESULT_OK and leaves the screen.
 */
package com.valsario.arabic.dictionary.Activities.User.Login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;

import com.valsario.arabic.dictionary.Activities.Basic.BaseActivity;
import com.valsario.arabic.dictionary.Activities.Mine.XyAcitvity;
import com.valsario.arabic.dictionary.Activities.User.Regist.RegistActivity;
import com.valsario.arabic.dictionary.Beans.UserBean;
import com.valsario.arabic.dictionary.Interface.ConnectionHelperListener;
import com.valsario.arabic.dictionary.Modules.ConnectRequestParameterHelper;
import com.valsario.arabic.dictionary.Modules.ConnectionHttpsHelper;
import com.valsario.arabic.dictionary.Modules.CountDownTimeUtils;
import com.valsario.arabic.dictionary.Modules.DeviceInfoHelper;
import com.valsario.arabic.dictionary.Modules.HmacSHA1Utils;
import com.valsario.arabic.dictionary.Modules.NetworkUtils;
import com.valsario.arabic.dictionary.Modules.ToastUtils;
import com.valsario.arabic.dictionary.Modules.UserSettings;
import com.valsario.arabic.dictionary.R;
import com.tencent.tauth.Tencent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.SocializeUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen holding the phone, SMS-code and third-party login flows, plus links to registration,
 * password reset and the two agreement pages.
 */
public class LoginActivity extends BaseActivity {

    private static final String TAG = "LoginActivity.";

    /**
     * One shared HTTPS helper; each flow assigns its own completionListener right before posting,
     * replacing the previous one.
     */
    private ConnectionHttpsHelper mRequest;
    /**
     * Builds the login request JSON for both the phone login and the third-party login.
     */
    private ConnectRequestParameterHelper mJsonDataHelper;

    private EditText mUsernameText, mPasswordText;
    private TextView mSwitchLoginType;
    private TextView mTabRegist;
    private ImageButton ibBack;

    /**
     * Disabled while a phone login is in flight and re-enabled on every failure, error or success
     * path.
     */
    Button mLoginButton;

    private TextView mForgotPassword;

    private boolean isVerify; //是否是用验证码登录

    /**
     * Kept up to date, trimmed, by the text watchers; only the third-party login request sends it.
     */
    private String mUsername;
    /**
     * Also mirrored by a text watcher; only the third-party login request sends it, whatever login
     * mode is shown.
     */
    private String mPassword;

    /**
     * Filled by validate from the phone field and then sent and saved as both username and phone
     * number by loginUsingPhone.
     */
    String mPhone;
    private CheckBox xyCheck;
    private TextView serviceAgreementTv;

    private TextView privacyPolicyTv;

    /**
     * Filled by validate; holds the password or the SMS code depending on isVerify.
     */
    private String mPasswordOrCode;

    private Button mGetVerifyCode;

    /**
     * Set from the verification-code reply and read by validate; stays true after a successful
     * code request until a later code reply carries an error.
     */
    boolean isCodeSent;

    private ProgressDialog mProgressDialog;
    /**
     * Replaced by each call to startCountDownTimes and stopped in onDestroy.
     */
    private CountDownTimeUtils countDownTime;
    /**
     * Set from loginTypes in the deleteOauth completion, just before platform info is requested,
     * so authListener can send it with the login request.
     */
    private String loginType;
    private ImageView mQq, mWechat, mSina, mPasswordIconIV;

    /**
     * Parallel to platforms: the same index 0, 1 or 2 picks both the type string sent to the
     * server and the SDK platform.
     */
    private String[] loginTypes = {"qq", "wechat", "sina"};

    private SHARE_MEDIA[] platforms = {SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.SINA};

    @Override
    public void connectLayouts(ViewGroup viewGroup) {
        super.connectLayouts(viewGroup);
        setContentView(R.layout.activity_login);
        ibBack = findViewById(R.id.back_ib);

        mQq = findViewById(R.id.qq);
        mWechat = findViewById(R.id.wechat);
        mSina = findViewById(R.id.sina);

        mLoginButton = findViewById(R.id.login_btn);
        mUsernameText = findViewById(R.id.username);
        mPasswordText = findViewById(R.id.password);
        mPasswordIconIV = findViewById(R.id.password_icon);

        mSwitchLoginType = findViewById(R.id.switch_login_type_label);

        mTabRegist = findViewById(R.id.to_regist_lable);
        mForgotPassword = findViewById(R.id.forgot_password_label);

        mGetVerifyCode = findViewById(R.id.get_verify_code_btn);

        serviceAgreementTv = findViewById(R.id.fwxy_tv);
        privacyPolicyTv = findViewById(R.id.yszc_tv);
        xyCheck = findViewById(R.id.xy_check);

        // The registration label is built from two colored HTML font spans, grey for the prompt
        // and blue for the action.
        mTabRegist.setText(Html.fromHtml("<font color=" + "#999999" + ">" +
                "没有账号?" + "</font>"
                + " " + "<font color=" + "#395fed" + ">" + "立即注册" + "</font>"));

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here, so the click handlers reach these helpers only when clicked, and their
        // null checks guard against that not having happened yet.
        mRequest = new ConnectionHttpsHelper(this);
        mJsonDataHelper = new ConnectRequestParameterHelper(this);
        mProgressDialog = new ProgressDialog(this);
    }

    @Override
    public void bindActions() {
        super.bindActions();

        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mUsernameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mUsername = s.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mPasswordText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mPassword = s.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // 授权
        mQq.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Order of checks: network first, then the agreement checkbox, then the stored
                // fuserId; when the id is missing the login for index 0 runs only from the fetch's
                // success callback.
                if (NetworkUtils.isConnected()) {
                    if (!xyCheck.isChecked()) {
                        ToastUtils.showToastShort(LoginActivity.this, "请勾选同意《麦阿尼服务协议》《麦阿尼隐私政策》");
                        return;
                    }

                    if (mRequest != null && mJsonDataHelper != null) {
                        if (!TextUtils.isEmpty(UserSettings.getFUserId(LoginActivity.this))) {
                            loginUsingOther(0);
                        } else {
                            getFuserIdFromServer(() -> loginUsingOther(0));
                        }
                    }
                } else {
                    // Re-enabling the login button here keeps it usable after an offline tap.
                    mLoginButton.setEnabled(true);
                    ToastUtils.showToastShort(LoginActivity.this, "网络不可用，请检查网络");
                }

            }
        });

        // Same flow as the first platform, using index 1 for loginUsingOther.
        mWechat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NetworkUtils.isConnected()) {
                    if (!xyCheck.isChecked()) {
                        ToastUtils.showToastShort(LoginActivity.this, "请勾选同意《麦阿尼服务协议》《麦阿尼隐私政策》");
                        return;
                    }

                    if (mRequest != null && mJsonDataHelper != null) {
                        if (!TextUtils.isEmpty(UserSettings.getFUserId(LoginActivity.this))) {
                            loginUsingOther(1);
                        } else {
                            getFuserIdFromServer(() -> loginUsingOther(1));
                        }
                    }
                } else {
                    mLoginButton.setEnabled(true);
                    ToastUtils.showToastShort(LoginActivity.this, "网络不可用，请检查网络");
                }

            }
        });

        // Same flow again with index 2.
        mSina.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (NetworkUtils.isConnected()) {
                    if (!xyCheck.isChecked()) {
                        ToastUtils.showToastShort(LoginActivity.this, "请勾选同意《麦阿尼服务协议》《麦阿尼隐私政策》");
                        return;
                    }

                    if (mRequest != null && mJsonDataHelper != null) {
                        if (!TextUtils.isEmpty(UserSettings.getFUserId(LoginActivity.this))) {
                            loginUsingOther(2);
                        } else {
                            getFuserIdFromServer(() -> loginUsingOther(2));
                        }
                    }
                } else {
                    mLoginButton.setEnabled(true);
                    ToastUtils.showToastShort(LoginActivity.this, "网络不可用，请检查网络");
                }
            }
        });

        // Implementation Tab regist click listener
        mTabRegist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, RegistActivity.class);
                // The register screen's result comes back in onActivityResult, which copies its
                // returned phone number into the field.
                startActivityForResult(intent, REGIST_REQUEST_CODE);
            }
        });

        mSwitchLoginType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is chosen from the label's current text: while it offers the code
                // login, tapping switches into code mode and relabels it to offer password login,
                // and the reverse otherwise.
                if (mSwitchLoginType.getText().toString().contains("验证码")) {
                    isVerify = true;
                    mSwitchLoginType.setText("密码登录");
                    mPasswordText.setHint("请输入验证码");
                    // Numeric input for the code; clearing the field and its error keeps a typed
                    // password from being reused as a code.
                    mPasswordText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    mPasswordText.getText().clear();
                    mPasswordText.setError(null);

                    mGetVerifyCode.setVisibility(View.VISIBLE);
                    mForgotPassword.setVisibility(View.GONE);
                    mPasswordIconIV.setImageResource(R.mipmap.verify_code_icon);
                } else {
                    isVerify = false;
                    mSwitchLoginType.setText("短信验证码登录");
                    mPasswordText.setHint("请输入密码");
                    // Password mode hides the code button and shows the forgotten-password link
                    // again.
                    mPasswordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mPasswordText.getText().clear();
                    mPasswordText.setError(null);

                    mGetVerifyCode.setVisibility(View.GONE);
                    mForgotPassword.setVisibility(View.VISIBLE);

                    mPasswordIconIV.setImageResource(R.mipmap.password);
                }
            }
        });

        // 点击忘记密码，进入修改密码页面
        mForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, RegistActivity.class);
                // The "activity" extra opens the register screen in forgot-password mode, and the
                // result returns under FORGOT_PASSWORD_REQUEST_CODE.
                intent.putExtra("activity", "fotgot_password");
                startActivityForResult(intent, FORGOT_PASSWORD_REQUEST_CODE);
            }
        });

        // 点击获取验证码
        mGetVerifyCode.setOnClickListener(view -> {

            if (!xyCheck.isChecked()) {
                ToastUtils.showToastShort(LoginActivity.this, "请勾选同意《麦阿尼服务协议》《麦阿尼隐私政策》");
                return;
            }

            // The millisecond timestamp goes into both the body and the signed string, so the
            // server can recompute the same signature.
            String ts = String.valueOf(System.currentTimeMillis());
            String phoneNumber = mUsernameText.getText().toString().trim();
            String deviceId = DeviceInfoHelper.getDeviceID(LoginActivity.this);
            String fuserId = UserSettings.getFUserId(LoginActivity.this);

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("phone_number", phoneNumber);
                jsonObject.put("ts", ts);

                String rawString = "";
                // The identifier sent as device_id and the one signed are the same: the saved
                // fuserId when present, otherwise the device id. With fuserId "F1", phone
                // "13800000000" and ts "123", the signed string is "F113800000000123".
                if (TextUtils.isEmpty(fuserId)) { // 没有FuserId
                    jsonObject.put("device_id", deviceId);
                    rawString = deviceId + phoneNumber + ts;
                } else {
                    jsonObject.put("device_id", fuserId);
                    rawString = fuserId + phoneNumber + ts;
                }

                // On a null signature or a caught exception the body is still posted, only without
                // a sign field.
                String sign = HmacSHA1Utils.getHmacSHA1(rawString, "YOUR_HMAC_KEY");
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

            // Phone check happens after the body is built: the request goes out only for a
            // non-empty, exactly 11-character number, otherwise just an error toast is shown.
            if (mRequest != null && !TextUtils.isEmpty(phoneNumber) && phoneNumber.length() == 11) {
                ToastUtils.showToastShort(LoginActivity.this, "验证码已发送");

                // The countdown starts with the request, without waiting for the response.
                startCountDownTimes(); //开始倒计时

                mRequest.completionListener = new ConnectionHelperListener() {
                    @Override
                    public void connectionGotData(final JSONObject data) {

                        runOnUiThread(() -> {
                            if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
                                sweetAlertDialog.dismiss();
                            }
                        });

                        Gson gson = new Gson();
                        // Parsed off the UI thread only as far as the helper's callback thread is
                        // concerned; only the dialog dismissal is posted to the UI thread here.
                        UserBean userBeans = gson.fromJson(data.toString(), UserBean.class);
                        UserBean.Error userBeanErrors = userBeans.getError();
                        UserBean.Data userBeanDatas = userBeans.getData();

                        // isCodeSent only records that the server answered the code request
                        // with data. validate() in verification-code mode rejects the login until
                        // this is true.
                        if (userBeanDatas != null) {
                            isCodeSent = true;
                        } else if (userBeanErrors != null) {
                            isCodeSent = false;
                            ToastUtils.showToastShort(LoginActivity.this, userBeanErrors.getMsg());
                        }
                    }

                    @Override
                    public void connectionGotError(int errorCode) {
                        runOnUiThread(() -> {
                            // Only error code 30500 produces a timeout toast; other error codes
                            // pass silently.
                            if (30500 == errorCode) {
                                ToastUtils.showToastShort(LoginActivity.this, "网络超时，请重试");
                            }
                        });
                    }
                };
                mRequest.postRequest("https://service.example/arabic_dict/api/get_verification_code", jsonObject);
            } else {
                ToastUtils.showToastShort(LoginActivity.this, "手机号码输入有误");
            }
        });

        serviceAgreementTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both agreement links open the same screen, told apart by the type extra, 0 for
                // the service agreement and 1 for the privacy policy.
                Intent intent = new Intent(LoginActivity.this, XyAcitvity.class);
                intent.putExtra("title", "服务协议");
                intent.putExtra("type", 0);
                startActivity(intent);
            }
        });

        privacyPolicyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, XyAcitvity.class);
                intent.putExtra("title", "隐私政策");
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
    }

    /**
     * 开始倒计时
     */
    private void startCountDownTimes() {
        // Counts down from 60, calling onPerSecond with the remaining seconds and onCompelete at
        // the end.
        countDownTime = new CountDownTimeUtils(new CountDownTimeUtils.ITimer() {
            @Override
            public void onCompelete() {
                // On completion the timer is stopped and the button is re-enabled with a retry
                // label; while counting, each tick keeps it disabled and shows the seconds left,
                // for example "59秒".
                if (countDownTime != null) {
                    countDownTime.stop();
                }

                mGetVerifyCode.setEnabled(true);
                mGetVerifyCode.setText("重新获取"); //倒计时结束，显示这个字样
            }

            @Override
            public void onPerSecond(int time) {
                mGetVerifyCode.setEnabled(false);
                mGetVerifyCode.setText(time + "秒");
            }
        }, 60);


        if (countDownTime != null) {
            countDownTime.start();
        }
    }

    /**
     * 微信、qq等第三方平台的登录请求
     *
     * @Param type: 登录方式(0:qq,1:wechat,2:weibo)
     */
    public void loginUsingOther(int type) {

        // Each case first clears any stored authorization for the platform with deleteOauth and,
        // once that completes, records the login type and asks for the platform's user info, which
        // arrives in authListener. Errors and cancellations of deleteOauth are ignored, so the
        // flow just stops there.
        switch (type) {
            case 0:

                // Only the first two platforms check that their client app is installed; index 2
                // goes straight to deleteOauth.
                if (UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.QQ)) {

                    UMShareAPI.get(LoginActivity.this).deleteOauth(LoginActivity.this, platforms[0], new UMAuthListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {

                        }

                        @Override
                        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                            loginType = loginTypes[0];
                            // This permission flag is set only for platforms[0], right before its
                            // info request.
                            Tencent.setIsPermissionGranted(true);
                            UMShareAPI.get(LoginActivity.this).getPlatformInfo(LoginActivity.this, platforms[0], authListener);
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media, int i) {

                        }
                    });

                } else {
                    ToastUtils.showToastShort(LoginActivity.this, "请先安装QQ客户端");
                }

                break;
            case 1:

                if (UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN)) {

                    UMShareAPI.get(LoginActivity.this).deleteOauth(LoginActivity.this, platforms[1], new UMAuthListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {

                        }

                        @Override
                        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                            loginType = loginTypes[1];
                            UMShareAPI.get(LoginActivity.this).getPlatformInfo(LoginActivity.this, platforms[1], authListener);
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media, int i) {

                        }
                    });

                } else {
                    ToastUtils.showToastShort(LoginActivity.this, "请先安装微信客户端");
                }

                break;
            case 2:

                UMShareAPI.get(LoginActivity.this).deleteOauth(LoginActivity.this, platforms[2], new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                        loginType = loginTypes[2];
                        UMShareAPI.get(LoginActivity.this).getPlatformInfo(LoginActivity.this, platforms[2], authListener);
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media, int i) {

                    }
                });

                break;
        }
    }

    /**
     * Returns true when the package manager finds the package; a NameNotFoundException leaves
     * packageInfo null, giving false.
     */
    private boolean isAppInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 获取fuserId
     */
    private boolean isGetSucceed = false;

    /**
     * Shows the cancelable dialog, then posts an empty JSON body to the identifier endpoint. On
     * success the saved fuserId is followed by running next on the UI thread; on a reply error or
     * unparsable reply only a toast is shown and next never runs. The returned flag is read as
     * soon as the post is issued, before any reply has been handled.
     */
    public boolean getFuserIdFromServer(Runnable next) {
        // The flag is reset to false before each request and becomes true only inside
        // connectionGotData, after the server's fuserId has been saved through
        // UserSettings.saveFUserId; the reply comes after this returns, so next, the login the
        // id was fetched for, runs from there.
        isGetSucceed = false;
        if (sweetAlertDialog != null) {
            sweetAlertDialog.setCancelable(true);
            sweetAlertDialog.setTitleText("获取信息...");
            sweetAlertDialog.show();
        }

        mRequest.completionListener = new ConnectionHelperListener() {
            @Override
            public void connectionGotData(JSONObject jsonData) {
                runOnUiThread(() -> {
                    mLoginButton.setEnabled(true);
                    // Dismissal and login button re-enabling happen on the UI thread before the
                    // reply is examined, so they occur on both the data and the error branches of
                    // the reply.
                    if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
                        sweetAlertDialog.dismiss();
                    }
                });

                Gson gson = new Gson();
                UserBean bean = gson.fromJson(jsonData.toString(), UserBean.class);
                if (bean != null) {
                    UserBean.Data userData = bean.getData();
                    UserBean.Error userError = bean.getError();

                    if (userData != null) {
                        String fUserId = userData.getF_user_id();
                        UserSettings.saveFUserId(LoginActivity.this, fUserId);

                        isGetSucceed = true;
                        runOnUiThread(next);
                    } else if (userError != null) {
                        runOnUiThread(() -> ToastUtils.showToastShort(LoginActivity.this, userError.getMsg()));
                    }
                } else {
                    runOnUiThread(() -> ToastUtils.showToastShort(LoginActivity.this, "信息获取失败,请重试"));
                }
            }

            @Override
            public void connectionGotError(int errorCode) {
                runOnUiThread(() -> {
                    mLoginButton.setEnabled(true);
                    if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
                        sweetAlertDialog.dismiss();
                        // The failure toast is shown only when the dialog was still showing at
                        // that moment.
                        ToastUtils.showToastShort(LoginActivity.this, "信息获取失败,请重试");
                    }
                });
            }
        };
        mRequest.postRequest("https://service.example/arabic_dict/api/get_device_identifier", new JSONObject());

        return isGetSucceed;
    }

    /**
     * Validation runs first so mPhone and mPasswordOrCode are filled before any request; the
     * button is then disabled, and phone login runs directly when an fuserId is saved or after it
     * has been fetched.
     */
    public void login(View view) {
        if (!validate()) {
            onLoginFailed();
            return;
        }

        mLoginButton.setEnabled(false);

        if (NetworkUtils.isConnected()) {
            if (mRequest != null && mJsonDataHelper != null) {

                if (!TextUtils.isEmpty(UserSettings.getFUserId(LoginActivity.this))) {
                    loginUsingPhone();
                } else {
                    getFuserIdFromServer(() -> loginUsingPhone());
                }
            }
        } else {
            mLoginButton.setEnabled(true);
            ToastUtils.showToastShort(LoginActivity.this, "网络不可用，请检查网络");
        }
    }

    /**
     * 手机登录
     */
    public void loginUsingPhone() {

        // The agreement check is repeated here because this method also runs as the deferred
        // callback after the fuserId fetch.
        if (!xyCheck.isChecked()) {
            mLoginButton.setEnabled(true);
            ToastUtils.showToastShort(LoginActivity.this, "请勾选同意《麦阿尼服务协议》《麦阿尼隐私政策》");
            return;
        }

        // All dialog handling and the post are done on the UI thread, whether this runs from a
        // click or from the fetch callback.
        runOnUiThread(() -> {
            if (sweetAlertDialog != null) {
                if (sweetAlertDialog.isShowing()) {
                    sweetAlertDialog.dismiss();
                }

                sweetAlertDialog.setTitleText("正在登录...");
                sweetAlertDialog.show();
            }

            mRequest.completionListener = new ConnectionHelperListener() {
                @Override
                public void connectionGotData(JSONObject jsonData) {

                    if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
                        sweetAlertDialog.dismiss();
                    }

                    Gson gson = new Gson();
                    UserBean userBeans = gson.fromJson(jsonData.toString(), UserBean.class);
                    UserBean.Data userBeanDatas = userBeans.getData();
                    UserBean.Error userBeanErrors = userBeans.getError();

                    if (userBeanDatas != null) {
                        String userId = userBeanDatas.getId();
                        int paymentStatus = userBeanDatas.getState();
                        String secretKey = userBeanDatas.getSecretkey();
                        String[] linkedTypes = userBeanDatas.getLinked_types();
                        String invitationCode = userBeanDatas.getInvitation_code();
                        String vipEndTime = userBeanDatas.getEnd_time();
                        int codeStatus = userBeanDatas.getInvitation_code_status();

                        // The invitation code is saved only when the server sent a non-empty one,
                        // so an earlier saved code is kept otherwise.
                        if (!TextUtils.isEmpty(invitationCode)) {
                            UserSettings.saveInvitationCode(LoginActivity.this, invitationCode);
                        }

                        UserSettings.saveUserId(LoginActivity.this, userId);
                        UserSettings.savePayState(LoginActivity.this, paymentStatus);

                        UserSettings.saveDeviceId(LoginActivity.this, userBeanDatas.getDevice_id());
                        UserSettings.saveSecretKey(LoginActivity.this, secretKey);
                        UserSettings.saveInvitationCodeStatus(LoginActivity.this, codeStatus);

                        // Both username and phone number are saved as the phone typed into the
                        // form, and the login type is fixed to "phone".
                        UserSettings.saveUsername(LoginActivity.this, mPhone);
                        UserSettings.savePhoneNumber(LoginActivity.this, mPhone);
                        UserSettings.saveUserLoginType(LoginActivity.this, "phone");

                        UserSettings.saveVipEndTime(LoginActivity.this, vipEndTime);

                        // Linked types are stored as one comma-terminated string, for example
                        // ["phone", "qq"] becomes "phone,qq,".
                        String joinedTypes = "";
                        for (String type : linkedTypes) {
                            joinedTypes += type + ",";
                        }

                        UserSettings.saveLinkedTypes(LoginActivity.this, joinedTypes);

                        runOnUiThread(() -> onLoginSuccess());
                    } else if (userBeanErrors != null) {
                        runOnUiThread(() -> {
                            mLoginButton.setEnabled(true);
                            ToastUtils.showToastShort(LoginActivity.this, userBeanErrors.getMsg());
                        });
                    }
                }

                @Override
                public void connectionGotError(int errorCode) {
                    // This toast for code 30500 is shown directly from the callback, while the
                    // button and dialog reset are posted to the UI thread.
                    if (30500 == errorCode) {
                        ToastUtils.showToastShort(LoginActivity.this, "网络超时，请重试");
                    }

                    runOnUiThread(() -> {
                        mLoginButton.setEnabled(true);
                        if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
                            sweetAlertDialog.dismiss();
                        }
                    });
                }
            };
            // mPasswordOrCode holds either the password or the SMS code, and the boolean tells the
            // server which one it is.
            if (isVerify) {
                mRequest.postRequest("https://service.example/arabic_dict/api/user_login", mJsonDataHelper.createRequestJsonDataForLogin(null, true, mPhone, mPasswordOrCode, null, null));
            } else {
                mRequest.postRequest("https://service.example/arabic_dict/api/user_login", mJsonDataHelper.createRequestJsonDataForLogin(null, false, mPhone, mPasswordOrCode, null, null));
            }
        });
    }

    /**
     * Request codes that tell apart the register and forgotten-password results in
     * onActivityResult.
     */
    private final static int REGIST_REQUEST_CODE = 102;
    private final static int FORGOT_PASSWORD_REQUEST_CODE = 100;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is handed to the share SDK first, before the register and
        // forgotten-password cases are checked.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        // Both cases fill the phone field with the returned number and clear the password field so
        // the user can log in right away.
        if (requestCode == REGIST_REQUEST_CODE && resultCode == RESULT_OK) {
            String phoneNumber = data.getStringExtra("phoneNumber");
            if (!"".equals(phoneNumber)) {
                mUsernameText.setText(phoneNumber);
                mPasswordText.setText("");
            }
        } else if (requestCode == FORGOT_PASSWORD_REQUEST_CODE && resultCode == RESULT_OK) {
            String phoneNumber = data.getStringExtra("phoneNumber");
            if (!"".equals(phoneNumber)) {
                mUsernameText.setText(phoneNumber);
                mPasswordText.setText("");
            }
        }
    }

    /**
     * Receives the third-party user info requested in loginUsingOther and turns it into a server
     * login.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            // Progress dialog shown while the platform info is fetched and closed on complete,
            // error or cancel.
            SocializeUtils.safeShowDialog(mProgressDialog);
        }

        @Override
        public void onComplete(final SHARE_MEDIA platform, int i, final Map<String, String> data) {

            SocializeUtils.safeCloseDialog(mProgressDialog);

            // The platform user id is taken from "openid", falling back to "uid" when that is
            // empty.
            String platformUserId = data.get("openid");
            if (TextUtils.isEmpty(platformUserId)) {
                platformUserId = data.get("uid");
            }

            final String token = data.get("accessToken");

            final String userId = platformUserId;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRequest != null && mJsonDataHelper != null) {
                        if (sweetAlertDialog != null) {
                            sweetAlertDialog.setTitleText("正在登录...");
                            sweetAlertDialog.show();
                        }

                        mRequest.completionListener = new ConnectionHelperListener() {
                            @Override
                            public void connectionGotData(JSONObject jsonData) {
                                runOnUiThread(() -> {
                                    if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
                                        sweetAlertDialog.dismiss();
                                    }
                                });

                                Gson gson = new Gson();
                                UserBean bean = gson.fromJson(jsonData.toString(), UserBean.class);

                                UserBean.Data userData = bean.getData();
                                UserBean.Error userError = bean.getError();

                                // Counted as success only when the reply has data and no error; a
                                // reply with both shows the error message.
                                if (userData != null && userError == null) {
                                    ToastUtils.showToastShort(LoginActivity.this, "授权成功");
                                    String userId = userData.getId();
                                    int paymentStatus = userData.getState();
                                    String secretKey = userData.getSecretkey();
                                    String[] linkedTypes = userData.getLinked_types();

                                    String vipEndTime = userData.getEnd_time();

                                    UserSettings.saveUserId(LoginActivity.this, userId);
                                    UserSettings.savePayState(LoginActivity.this, paymentStatus);
                                    UserSettings.saveSecretKey(LoginActivity.this, secretKey);
                                    // The login type saved is the platform constant's string form,
                                    // not the loginTypes entry sent to the server.
                                    UserSettings.saveUserLoginType(LoginActivity.this, platform + "");
                                    UserSettings.saveVipEndTime(LoginActivity.this, vipEndTime);

                                    String joinedTypes = "";
                                    for (String type : linkedTypes) {
                                        joinedTypes += type + ",";
                                    }

                                    UserSettings.saveLinkedTypes(LoginActivity.this, joinedTypes);

                                    runOnUiThread(() -> {
                                        // Name and avatar come from the platform's info map, not
                                        // from the server reply, and are saved just before
                                        // finishing.
                                        String userName = data.get("screen_name");
                                        String userAvatar = data.get("iconurl");

                                        UserSettings.saveUsername(LoginActivity.this, userName);
                                        UserSettings.saveUserAvatarLink(LoginActivity.this, userAvatar);

                                        onLoginSuccess();

                                    });

                                } else if (userError != null) {
                                    ToastUtils.showToastShort(LoginActivity.this, userError.getMsg());
                                }
                            }

                            @Override
                            public void connectionGotError(int errorCode) {
                                runOnUiThread(() -> {
                                    if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
                                        sweetAlertDialog.dismiss();
                                    }

                                    if (30500 == errorCode) {
                                        ToastUtils.showToastShort(LoginActivity.this, "网络超时,请重试");
                                    }
                                });
                            }
                        };
                        // Sends the recorded platform type, the typed username and password, and
                        // the platform user id and token; the boolean false marks it as not a code
                        // login.
                        mRequest.postRequest("https://service.example/arabic_dict/api/user_login", mJsonDataHelper.createRequestJsonDataForLogin(loginType, false, mUsername, mPassword, userId, token));
                    }
                }
            });
        }

        @Override
        public void onError(SHARE_MEDIA platform, int i, Throwable throwable) {

            Log.e("jdoe", "" + throwable.toString());

            ToastUtils.showToastShort(LoginActivity.this, "拉取数据失败");
            SocializeUtils.safeCloseDialog(mProgressDialog);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int i) {
            ToastUtils.showToastShort(LoginActivity.this, "授权取消");
            SocializeUtils.safeCloseDialog(mProgressDialog);
        }
    };


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onLoginSuccess() {
        ToastUtils.showToastShort(this, "登录成功");
        // The result is set before leaving, so the screen that started this one receives
        // RESULT_OK.
        setResult(RESULT_OK);
        mLoginButton.setEnabled(true);
        onBackPressed();
    }

    public void onLoginFailed() {
        ToastUtils.showToastShort(this, "登录失败");
        mLoginButton.setEnabled(true);
    }

    /**
     * Returns false for null or empty input; otherwise the whole string must match one of the
     * prefix alternatives followed by exactly eight digits, so "13800000000" passes via "138".
     */
    public static boolean isMobileNumber(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        } else {
            String telRegex = "^((13[0-9])|(15[^4])|(18[0-9])|(17[0-8])|(147,145))\\d{8}$";
            return phone.matches(telRegex);
        }
    }

    /**
     * Checks the phone field, then the second field according to the mode; each failing check
     * shows its own toast, so two toasts can appear. Example: "13800000000" with password "abc12"
     * fails on length, while code mode with "123456" still fails until isCodeSent is true.
     */
    public boolean validate() {
        boolean valid = false;

        mPhone = mUsernameText.getText().toString().trim();
        mPasswordOrCode = mPasswordText.getText().toString().trim();

        // The phone must be exactly 11 digits starting with 1: "13800000000" passes, "23800000000"
        // and "1380000000" fail.
        if (mPhone.isEmpty() || !mPhone.matches("^(1)\\d{10}$")) {
            ToastUtils.showToastShort(this, "请输入有效的手机号码");
        } else {
            valid = true;
        }

        // 密码登录校验密码，验证码登录校验验证码
        if (!isVerify) {
            // Password mode only requires at least six characters after trimming.
            if (mPasswordOrCode.isEmpty() || mPasswordOrCode.length() < 6) {
                ToastUtils.showToastShort(this, "密码至少6位字符");
                valid = false;
            }
        } else {
            // Code mode needs exactly six characters and a code request that the server answered
            // with data.
            if (mPasswordOrCode.isEmpty() || mPasswordOrCode.length() != 6) {
                ToastUtils.showToastShort(this, "验证码无效");
                valid = false;
            } else {
                if (!isCodeSent) {
                    valid = false;
                    ToastUtils.showToastShort(this, "验证码错误");
                }
            }
        }

        return valid;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The share SDK is released, the code countdown stopped and any open dialogs are
        // dismissed so no dialog window outlives the activity.
        UMShareAPI.get(this).release();
        if (countDownTime != null) {
            countDownTime.stop();
        }
        SocializeUtils.safeCloseDialog(mProgressDialog);

        if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
            sweetAlertDialog.dismiss();
        }
    }
}
