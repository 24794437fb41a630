/*
 * Lets a signed-in user bind more login platforms, change the password, sign out or open account
 * deletion. It uses the social SDK for platform authorization and an HTTPS helper to report new
 * bindings to the server. A binding runs list click, then deleteOauth, then getPlatformInfo with
 * authListener, then loginUPAuth, which posts the id and token and saves the returned linked
 * types. The loginType field is the state shared along that chain: it is set just before
 * getPlatformInfo and read when the request is built. Sign-out and a successful password change
 * both end in clearUserDatas.
 */
package com.valsario.arabic.dictionary.Activities.Mine.level_2;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;

import com.valsario.arabic.dictionary.Activities.Basic.BaseActivity;
import com.valsario.arabic.dictionary.Activities.User.ModifyPaw.ModifyPasswordActivity;
import com.valsario.arabic.dictionary.Activities.User.Regist.RegistActivity;
import com.valsario.arabic.dictionary.Adapters.LinkAccountAdapter;
import com.valsario.arabic.dictionary.Beans.UserBean;
import com.valsario.arabic.dictionary.Constants.Constant;
import com.valsario.arabic.dictionary.Interface.ConnectionHelperListener;
import com.valsario.arabic.dictionary.Modules.ConnectRequestParameterHelper;
import com.valsario.arabic.dictionary.Modules.ConnectionHttpsHelper;
import com.valsario.arabic.dictionary.Modules.ToastUtils;
import com.valsario.arabic.dictionary.Modules.UserSettings;
import com.valsario.arabic.dictionary.R;
import com.valsario.arabic.dictionary.Views.ActionSheetDialog;
import com.tencent.tauth.Tencent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.SocializeUtils;

import java.util.Map;

import org.json.JSONObject;

public class AccountSettingActivity extends BaseActivity {

    // ==============Definition Connections================
    private ConnectionHttpsHelper conn;
    private ConnectRequestParameterHelper jsonDataHelper;
    /**
     * Login type of the binding in progress, taken from loginTypeArr by the list handler and sent
     * by loginUPAuth; it stays null until a platform's authorization removal completes.
     */
    private String loginType;
    /**
     * Set once in connectLayouts from whether a user id is stored; every button handler checks it,
     * and nothing here refreshes it while the screen stays open.
     */
    private boolean isLogined;
    /**
     * Shown when a platform authorization starts and closed by authListener on complete, error or
     * cancel; created in onCreate.
     */
    private ProgressDialog dialog;
    /**
     * Indexed like the list rows: row n uses loginTypeArr[n], while platforms and platformsStr
     * leave out the phone entry, so list row n maps to platforms[n - 1].
     */
    private String loginTypeArr[] = new String[]{"phone", "wechat", "qq", "sina"};
    /**
     * Row labels handed to LinkAccountAdapter, so the number and order of rows follow this array.
     */
    private String[] accountTypeArrs = new String[]{"手机号", "微信", "QQ", "新浪微博"};
    private SHARE_MEDIA[] platforms = new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA};
    /**
     * String forms of the platforms entries in the same order, compared with the stored login type
     * by clearUserDatas; index i here pairs with platforms[i].
     */
    private String[] platformsStr = new String[]{SHARE_MEDIA.WEIXIN + "", SHARE_MEDIA.QQ + "", SHARE_MEDIA.SINA + ""};

    // ==============Definition DataSource================
    private LinkAccountAdapter adapter;


    // ==============Definition Layouts================
    private ImageButton ibBack;
    private ListView listView;
    private TextView titleLabel;
    private Button logoutBtn;
    private Button deleteBtn;
    private RelativeLayout modifyPawRl;                  // 修改密码栏


    /**
     * Clears local data when the stored login type is none of the platform strings. On a match it
     * first removes that platform's authorization and clears only on success; on error or cancel
     * nothing is cleared and the screen stays open.
     */
    final void clearUserDatas() {
        // Reads the login type fresh from settings into a local that shadows the field of the same
        // name.
        String loginType = UserSettings.getUserLoginType(this);

        // Example: a stored type of "phone" matches no entry, so indices 0 and 1 continue and
        // index 2 clears and finishes. A stored type equal to platformsStr[1] continues past index
        // 0 and then removes that platform's authorization at index 1. A null type also matches
        // nothing and clears.
        for (int i = 0; i < platformsStr.length; i++) {
            if (!platformsStr[i].equals(loginType)) {
                // Only once the last platform has not matched either.
                if (i < platformsStr.length - 1) {
                    continue;
                }
                // 清除本地存储
                UserSettings.saveUsername(this, "");
                UserSettings.saveUserAvatarLink(this, "");
                UserSettings.saveUserId(this, "");
                UserSettings.saveSecretKey(this, "");
                UserSettings.saveLinkedTypes(this, "");
                UserSettings.savePhoneNumber(this, "");
                UserSettings.savePayState(this, -1);
                UserSettings.saveVipEndTime(this, "");// 到期时间
                // The result is set before finish so the launching screen receives RESULT_OK.
                setResult(RESULT_OK);
                finish();
            } else {
                // Here the clearing runs inside onComplete after the SDK answers, so this method
                // returns before any local data is cleared.
                UMShareAPI.get(this).deleteOauth(this, platforms[i], new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> data) {
                        // 清除本地存储
                        UserSettings.saveUsername(AccountSettingActivity.this, "");
                        UserSettings.saveUserAvatarLink(AccountSettingActivity.this, "");
                        UserSettings.saveUserId(AccountSettingActivity.this, "");
                        UserSettings.saveSecretKey(AccountSettingActivity.this, "");
                        UserSettings.saveLinkedTypes(AccountSettingActivity.this, "");
                        UserSettings.savePhoneNumber(AccountSettingActivity.this, "");
                        UserSettings.savePayState(AccountSettingActivity.this, -1);
                        UserSettings.saveVipEndTime(AccountSettingActivity.this, "");// 到期时间
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media, int action) {

                    }
                });
                // Ends the loop after a match so no later index can reach the clearing branch at
                // the last platform.
                break;
            }
        }

    }

    /**
     * 初始化listview列表
     */
    private void initListView() {
        // The adapter is built once; binding results refresh it through notifyDataSetChanged
        // rather than by replacing it.
        adapter = new LinkAccountAdapter(this, accountTypeArrs);
        listView.setAdapter(adapter);
    }

    /**
     * 第三方登录回调
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {                                // 授权开始回调
            SocializeUtils.safeShowDialog(dialog);
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {            // 授权成功回调
            ToastUtils.showToastShort(AccountSettingActivity.this, "授权成功");
            SocializeUtils.safeCloseDialog(dialog);

            // The id key differs by platform: "openid" is tried first, and "uid" is used when that
            // is missing or empty. Example: a map with no openid and uid 123 sends 123.
            String uId = data.get("openid");                                                 // 用户唯一标识
            if (TextUtils.isEmpty(uId)) {
                uId = data.get("uid");
            }

            String accessToken = data.get("accessToken");

            // loginType must already hold the matching loginTypeArr value, set by the list handler
            // before getPlatformInfo, because the request is built from it.
            loginUPAuth(uId, accessToken);                                                 // 把用户id和token发给服务端关联账号
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {                // 授权失败回调
            ToastUtils.showToastShort(AccountSettingActivity.this, "拉取数据失败");
            SocializeUtils.safeCloseDialog(dialog);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {            // 授权取消回调
            ToastUtils.showToastShort(AccountSettingActivity.this, "授权取消");
            SocializeUtils.safeCloseDialog(dialog);
        }
    };


    /**
     * 第三方授权成功后，把拿到的id和token发给服务端关联账号
     *
     * @param uId
     * @param accessToken
     */
    private void loginUPAuth(final String uId, final String accessToken) {
        // The whole request runs on the UI thread, and it is skipped if the helpers created in
        // onCreate are not there yet.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (conn == null || jsonDataHelper == null) return;
                // The helper holds a single completionListener field, which is reassigned on every
                // call.
                conn.completionListener = new ConnectionHelperListener() {
                    @Override
                    public void connectionGotData(JSONObject result) {
                        Gson gson = new Gson();
                        // The whole response JSON is parsed into UserBean. Data without error
                        // saves the types, an error shows its message, and a response with neither
                        // shows nothing.
                        UserBean userBean = gson.fromJson(result.toString(), UserBean.class);
                        UserBean.Error error = userBean.getError();
                        UserBean.Data data = userBean.getData();
                        if (data != null && error == null) {
                            // Example: linked types [phone, qq] are saved as "phone,qq," with a
                            // trailing comma, and the list handler later tests membership with
                            // contains on this string.
                            String[] linkedTypeArr = data.getLinked_types();
                            // 保存以绑定的账号类型
                            StringBuilder sb = new StringBuilder("");
                            for (String linkedType : linkedTypeArr) {
                                sb.append(linkedType).append(",");
                            }
                            UserSettings.saveLinkedTypes(AccountSettingActivity.this, sb.toString());
                            ToastUtils.showToastShort(AccountSettingActivity.this, "关联成功");
                            // Refreshes the rows so they reflect the newly saved types.
                            runOnUiThread(() -> adapter.notifyDataSetChanged());
                        } else if (error != null) {
                            ToastUtils.showToastShort(AccountSettingActivity.this, error.getMsg());
                        }
                    }

                    @Override
                    public void connectionGotError(int errorCode) {

                    }
                };
                // The three nulls stand in for the fields this platform-only binding does not
                // send; only loginType, the id and the token are filled.
                conn.postRequest("https://dictionary-app.example/arabic_dict/api/link_account", jsonDataHelper.createRequestJsonDataForLinkAccount(loginType, null, null, null, uId, accessToken));
            }
        });
    }

    /**
     * 初始化绑定所有注册事件
     */
    @Override
    public void bindActions() {
        super.bindActions();
        // 返回上一页
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // 退出登录
        logoutBtn.setOnClickListener((view) -> {
            // Sign-out and deletion both need a stored user id; without one, only the login tip
            // toast shows.
            if (isLogined) {
                new ActionSheetDialog(this)
                        .builder()
                        .setTitle(getString(R.string.exit_done))
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true)
                        .addSheetItem(getString(R.string.exit), ActionSheetDialog.SheetItemColor.Red,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        // The toast shows at once, while for a platform login the
                                        // clearing waits for the SDK's authorization-removal
                                        // callback.
                                        clearUserDatas();
                                        ToastUtils.showToastShort(AccountSettingActivity.this, getString(R.string.exit_succeed));
                                    }
                                }).show();
            } else {
                ToastUtils.showToastShort(this, getString(R.string.login_tip));
            }
        });

        // 删除账号
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLogined) {
                    new ActionSheetDialog(AccountSettingActivity.this)
                            .builder()
                            .setTitle(getString(R.string.delete_done))
                            .setCancelable(true)
                            .setCanceledOnTouchOutside(true)
                            .addSheetItem(getString(R.string.done), ActionSheetDialog.SheetItemColor.Red,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            // Confirming only opens DelAccountCommitActivity;
                                            // nothing is deleted or cleared on this screen.
                                            startActivity(new Intent(AccountSettingActivity.this, DelAccountCommitActivity.class));
                                        }
                                    }).show();
                } else {
                    ToastUtils.showToastShort(AccountSettingActivity.this, getString(R.string.login_tip));
                }

            }
        });

        // 修改密码
        modifyPawRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLogined) {
                    String loginType = UserSettings.getUserLoginType(AccountSettingActivity.this);          // 登录类型
                    // Only phone logins may change the password; the result comes back to
                    // onActivityResult under UPDATE_PASSWORD_REQUEST_CODE.
                    if ("phone".equals(loginType)) {
                        Intent intent = new Intent(AccountSettingActivity.this, ModifyPasswordActivity.class);
                        startActivityForResult(intent, Constant.UPDATE_PASSWORD_REQUEST_CODE);
                    } else {
                        ToastUtils.showToastShort(AccountSettingActivity.this, "手机号登录才可以修改密码");
                    }
                } else {
                    ToastUtils.showToastShort(AccountSettingActivity.this, getString(R.string.login_tip));
                }
            }
        });


        // 列表点击
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Membership is a substring test on the comma-joined string saved by loginUPAuth.
                String linkedTypes = UserSettings.getLinkedTypes(AccountSettingActivity.this);           // 已关联的账号列表

                switch (position) {
                    case 0:                     // 手机号登录
                        if (linkedTypes.contains("phone")) {
                            ToastUtils.showToastShort(AccountSettingActivity.this, getString(R.string.account_bind_succeed));
                        } else {
                            // Phone binding goes through the registration screen in link_account
                            // mode, and its RESULT_OK comes back under LINK_ACCOUNT_REQURST_CODE.
                            Intent intent = new Intent(AccountSettingActivity.this, RegistActivity.class);
                            intent.putExtra("activity", "link_account");
                            intent.putExtra("link_type", loginTypeArr[0]);// 手机
                            startActivityForResult(intent, Constant.LINK_ACCOUNT_REQURST_CODE);
                        }
                        break;
                    case 1:                     // 微信登录
                        if (linkedTypes.contains("wechat")) {
                            ToastUtils.showToastShort(AccountSettingActivity.this, getString(R.string.account_bind_succeed));
                        } else {
                            // The platform's app must be installed before binding starts; row 3
                            // makes no such check.
                            if (UMShareAPI.get(AccountSettingActivity.this).isInstall(AccountSettingActivity.this, SHARE_MEDIA.WEIXIN)) {
                                // Removes any stored authorization first and requests user info
                                // only on completion, so getPlatformInfo starts from a cleared
                                // authorization. If the removal errors or is cancelled, the
                                // binding stops silently.
                                UMShareAPI.get(AccountSettingActivity.this).deleteOauth(AccountSettingActivity.this, platforms[0], new UMAuthListener() {
                                    @Override
                                    public void onStart(SHARE_MEDIA share_media) {

                                    }

                                    @Override
                                    public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> data) {
                                        // Set before getPlatformInfo because authListener passes
                                        // control to loginUPAuth, which reads this field to build
                                        // the request.
                                        loginType = loginTypeArr[1];
                                        UMShareAPI.get(AccountSettingActivity.this).getPlatformInfo(AccountSettingActivity.this, platforms[0], authListener);
                                    }

                                    @Override
                                    public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {

                                    }

                                    @Override
                                    public void onCancel(SHARE_MEDIA share_media, int action) {

                                    }
                                });
                            } else {
                                ToastUtils.showToastShort(AccountSettingActivity.this, "请先安装微信客户端");
                            }
                        }
                        break;
                    case 2:                     // QQ登录
                        if (linkedTypes.contains("qq")) {
                            ToastUtils.showToastShort(AccountSettingActivity.this, getString(R.string.account_bind_succeed));
                        } else {
                            if (UMShareAPI.get(AccountSettingActivity.this).isInstall(AccountSettingActivity.this, SHARE_MEDIA.QQ)) {
                                UMShareAPI.get(AccountSettingActivity.this).deleteOauth(AccountSettingActivity.this, platforms[1], new UMAuthListener() {
                                    @Override
                                    public void onStart(SHARE_MEDIA share_media) {

                                    }

                                    @Override
                                    public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> data) {
                                        loginType = loginTypeArr[2];
                                        // Sets the Tencent SDK's permission flag before this
                                        // platform's user info is requested.
                                        Tencent.setIsPermissionGranted (true);
                                        UMShareAPI.get(AccountSettingActivity.this).getPlatformInfo(AccountSettingActivity.this, platforms[1], authListener);
                                    }

                                    @Override
                                    public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {

                                    }

                                    @Override
                                    public void onCancel(SHARE_MEDIA share_media, int action) {

                                    }
                                });
                            } else {
                                ToastUtils.showToastShort(AccountSettingActivity.this, "请先安装QQ客户端");
                            }

                        }
                        break;
                    case 3:                     // 微博登录
                        if (linkedTypes.contains("sina")) {
                            ToastUtils.showToastShort(AccountSettingActivity.this, getString(R.string.account_bind_succeed));
                        } else {
                            // Follows the same removal-then-info chain as rows 1 and 2, with
                            // loginType taken from loginTypeArr[3].
                            UMShareAPI.get(AccountSettingActivity.this).deleteOauth(AccountSettingActivity.this, platforms[2], new UMAuthListener() {
                                @Override
                                public void onStart(SHARE_MEDIA share_media) {

                                }

                                @Override
                                public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> data) {
                                    loginType = loginTypeArr[3];
                                    UMShareAPI.get(AccountSettingActivity.this).getPlatformInfo(AccountSettingActivity.this, platforms[2], authListener);
                                }

                                @Override
                                public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {

                                }

                                @Override
                                public void onCancel(SHARE_MEDIA share_media, int action) {

                                }
                            });
                        }
                        break;
                }
            }
        });
    }

    /**
     * 初始化所有布局结构
     */
    @Override
    public void connectLayouts(ViewGroup container) {
        super.connectLayouts(container);
        setContentView(R.layout.activity_link_account);
        logoutBtn = findViewById(R.id.logout_btn);
        deleteBtn = findViewById(R.id.delete_account_btn);
        ibBack = findViewById(R.id.back_ib);
        titleLabel = findViewById(R.id.title_label);
        listView = findViewById(R.id.listView);
        // The shared row layout serves as the change-password entry: its label text is replaced
        // and its link-state view is hidden.
        modifyPawRl = findViewById(R.id.account_type_container_rl);
        TextView tvLabel = findViewById(R.id.account_type_label);
        tvLabel.setText(R.string.account_setting_update_password);
        findViewById(R.id.link_state).setVisibility(View.GONE);
        // Sign-in state comes only from a non-empty stored user id. For example, an empty id hides
        // both the sign-out and delete buttons.
        isLogined = !TextUtils.isEmpty(UserSettings.getUserId(this));
        if (isLogined) {
            logoutBtn.setVisibility(View.VISIBLE);
            deleteBtn.setVisibility(View.VISIBLE);
        } else {
            logoutBtn.setVisibility(View.GONE);
            deleteBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定账号成功回调，修改密码成功回调
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding to the SDK lets platform authorization results reach the UMAuthListener
        // callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == Constant.LINK_ACCOUNT_REQURST_CODE) {
                ToastUtils.showToastShort(AccountSettingActivity.this, "关联成功");
                // Refreshes the rows after a phone binding returns RESULT_OK.
                adapter.notifyDataSetChanged();
            } else if (requestCode == Constant.UPDATE_PASSWORD_REQUEST_CODE) {
                // Only phone logins can open the password screen, so here clearUserDatas matches
                // no platform and clears local data at once, then finishes with RESULT_OK.
                clearUserDatas();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 初始化对话框、连接、参数对象
        dialog = new ProgressDialog(this);
        // Created only here, after super.onCreate; loginUPAuth skips its request while these are
        // null.
        conn = new ConnectionHttpsHelper(this);
        jsonDataHelper = new ConnectRequestParameterHelper(this);

        // titleLabel and listView must already be bound by connectLayouts before these lines run.
        titleLabel.setText(R.string.account_setting_text);

        initListView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the UMShareAPI.get(this) calls above so the SDK can let go of what it holds
        // for this activity.
        UMShareAPI.get(this).release();
    }
}
