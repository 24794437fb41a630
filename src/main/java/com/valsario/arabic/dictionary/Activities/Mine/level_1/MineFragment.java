/*
 * Builds the "mine" tab: user name and avatar, a VIP badge with its end date, a menu list, and a
 * medal icon shown after a signed server request. connectLayouts binds the views, and
 * super.onCreateView must already have called it, since onCreateView then sizes the status-bar
 * spacer, creates the HTTPS helper and fills the list. Each onResume re-reads UserSettings to set
 * the VIP banner, the logged-in widgets and the delete-account row, and it asks for the medal
 * while logged in. Clicks are wired in bindActions, and onActivityResult resets the header to
 * logged-out after account settings returns OK.
 */
package com.valsario.arabic.dictionary.Activities.Mine.level_1;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.valsario.arabic.dictionary.Activities.Basic.BaseFragment;
import com.valsario.arabic.dictionary.Activities.Mine.XyAcitvity;
import com.valsario.arabic.dictionary.Activities.Mine.level_2.AboutActivity;
import com.valsario.arabic.dictionary.Activities.Mine.level_2.AccountSettingActivity;
import com.valsario.arabic.dictionary.Activities.Mine.level_2.DelAccountCommitActivity;
import com.valsario.arabic.dictionary.Activities.Mine.level_2.NewWordActivity;
import com.valsario.arabic.dictionary.Activities.Mine.level_2.PayDetailPageActivity;
import com.valsario.arabic.dictionary.Activities.Mine.level_2.SuggestionActivity;
import com.valsario.arabic.dictionary.Activities.Mine.level_3.AuthCodeActivationActivity;
import com.valsario.arabic.dictionary.Activities.User.Login.LoginActivity;
import com.valsario.arabic.dictionary.Adapters.MineAdapter;
import com.valsario.arabic.dictionary.Interface.ConnectionHelperListener;
import com.valsario.arabic.dictionary.Interface.RequestPermissionCallBack;
import com.valsario.arabic.dictionary.Modules.ConnectRequestParameterHelper;
import com.valsario.arabic.dictionary.Modules.ConnectionHttpsHelper;
import com.valsario.arabic.dictionary.Modules.DateHelper;
import com.valsario.arabic.dictionary.Modules.DeviceInfoHelper;
import com.valsario.arabic.dictionary.Modules.HmacSHA1Utils;
import com.valsario.arabic.dictionary.Modules.ShareHelper;
import com.valsario.arabic.dictionary.Modules.ToastUtils;
import com.valsario.arabic.dictionary.Modules.UserSettings;
import com.valsario.arabic.dictionary.R;
import com.valsario.arabic.dictionary.Views.ActionSheetDialog;
import com.umeng.socialize.UMShareAPI;

import common.utils.thread.ui.MainThreadRunner;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BaseFragment {
    /**
     * Request code for the login screen. onActivityResult has no case for it, so on return the
     * view refreshes only through onResume.
     */
    private static final int LOGIN_REQUEST_CODE = 1101;
    /**
     * Request code for account settings. A RESULT_OK reply under this code is treated as a logout.
     */
    private static final int ACCOUNT_SETTING_REQUEST_CODE = 1102;
    private ImageButton ibBack;
    private MineAdapter adapter;
    /**
     * Menu rows: seven from the string array, plus the delete-account row that onResume adds only
     * while logged in. The positions in onItemClick index into this list.
     */
    private List<String> wordList = new ArrayList<>();
    private ListView listView;
    private TextView titleLable;
    private TextView adapterUiLayout;
    private TextView mUsername;
    /**
     * Recomputed from the stored user id on every onResume, so any other write to it lasts only
     * until the next resume.
     */
    private boolean isLogined;
    private ImageView avatarIv;
    private TextView usernameLabel;
    private RelativeLayout linkAccountRl;
    private LinearLayout skipBuyLl;
    private LinearLayout loginContainer;
    private ImageView vipImageTagIv;
    private TextView vipTextTagTv;
    private TextView vipEndTimeTv;
    /**
     * Created in onCreateView. getHeart replaces its completionListener on each call, so replies
     * go to the listener set last.
     */
    private ConnectionHttpsHelper conn;

    private ImageView heart_iv;
    private TextView heart_content_tv;

    private void getHeart() {
        // One timestamp feeds both the sent ts and the signed JSON, so the signature covers the
        // exact value that is sent.
        String time12 = String.valueOf(System.currentTimeMillis());

        HashMap<String, String> params = new HashMap<String, String>();
        // Holds the same user_id, ts and device_id as params, so the signature covers the values
        // sent.
        JSONObject parentjson = new JSONObject();

        params.put("user_id", UserSettings.getUserId(getActivity()));
        // Uses the value from getFUserId when it is non-empty and the device ID otherwise. The
        // signed JSON below makes the same choice, so both carry the same device_id.
        params.put("device_id", !UserSettings.getFUserId(getActivity()).isEmpty() ? UserSettings.getFUserId(getActivity()) : DeviceInfoHelper.getDeviceID(getActivity()));
        params.put("ts", "" + time12);
        String device_id = DeviceInfoHelper.getDeviceID(getActivity());
        try {
            parentjson.put("user_id", UserSettings.getUserId(getActivity()));
            parentjson.put("ts", time12);
            String device = UserSettings.getFUserId(getActivity());
            if (TextUtils.isEmpty(device)) {
                parentjson.put("device_id", device_id);

            } else {
                parentjson.put("device_id", device);
            }
            // The signature input is built from the JSON copy of the three fields. It is then
            // signed with HMAC-SHA1 in URL-safe form and sent as sign.
            String ordersign = ConnectRequestParameterHelper.getOrderSign1(parentjson);

            String resultSign = HmacSHA1Utils.getHmacSHA1URLSAFE(ordersign, "YOUR_SIGN_KEY");

            params.put("sign", resultSign);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // conn is null only before onCreateView has run. In that case a toast is shown and nothing
        // is sent.
        if (conn != null) {
            conn.completionListener = new ConnectionHelperListener() {
                @Override
                public void connectionGotData(JSONObject returnData) {
                    try {
                        int code = returnData.getInt("code");

                        // A code of 0 shows the medal icon and text, and any other code hides
                        // them. The changes go through MainThreadRunner.run because Android views
                        // must be changed on the UI thread.
                        if (code == 0) {
                            MainThreadRunner.run(() -> {
                                heart_iv.setVisibility(View.VISIBLE);
                                heart_content_tv.setVisibility(View.VISIBLE);
                            });

                        } else {
                            MainThreadRunner.run(() -> {
                                heart_iv.setVisibility(View.GONE);
                                heart_content_tv.setVisibility(View.GONE);
                            });
                        }

                    } catch (JSONException e) {
                        // A reply with no integer code ends in an unchecked exception rather than
                        // a silent return.
                        throw new RuntimeException(e);
                    }
                }

                @Override
                public void connectionGotError(int errorCode) {
                    // Only 30500 shows a timeout toast. Other errors leave the medal views as they
                    // were.
                    if (30500 == errorCode) {
                        ToastUtils.showToastShort(getActivity(), "网络超时，请重试");
                    }
                }
            };
            // Sent once the listener is in place, so a failure that comes back at once reaches it.
            conn.getRequestNew("https://dict.app.example/word_api/api_v3/user_medal", params);
        } else {
            ToastUtils.showToastShort(getActivity(), "手机号码有误");
        }
    }

    public static boolean hasSdcard() {
        // Returns true only for MEDIA_MOUNTED. A read-only mount or a removed card gives false.
        String status = Environment.getExternalStorageState();
        return status.equals(Environment.MEDIA_MOUNTED);
    }

    // 初始化列表
    private void initListView() {
        String[] mineArray = getResources().getStringArray(R.array.mine_fragment_array);
        // Rows 0 to 6 come from this array. onItemClick maps by position, so the array order must
        // match its switch. A view made again starts from the array alone; onResume adds the
        // delete-account row back.
        wordList.clear();
        wordList.addAll(Arrays.asList(mineArray));
        // The adapter is built from wordList. onResume later edits wordList and then calls
        // notifyDataSetChanged on this adapter.
        adapter = new MineAdapter(getActivity(), wordList);
        listView.setAdapter(adapter);
    }

    private void setUserLoginStatusInfo() {
        String userLoginType = UserSettings.getUserLoginType(getActivity());
        String username = UserSettings.getUsername(getActivity());
        if ("phone".equals(userLoginType) && !TextUtils.isEmpty(username)) {
            // Masks the middle four of eleven digits, so 13812345678 becomes 138****5678. A name
            // with no run of eleven digits is left as is.
            username = username.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
        } else {
            // Only non-phone logins load an avatar from the stored link. Phone logins keep the
            // current image.
            String userAvatatLink = UserSettings.getUserAvatatLink(getActivity());

            Glide.with(this).load(userAvatatLink).into(avatarIv);

        }
        usernameLabel.setText(username);
        int payState = UserSettings.getPayState(getActivity());
        // A payState of 2 or more counts as VIP. The end time is stored as a millisecond string
        // and shown as a date, and an empty one means no end date.
        if (payState >= 2) {
            vipImageTagIv.setBackgroundResource(R.mipmap.advanced_vip_icon);
            vipTextTagTv.setTextColor(getResources().getColor(R.color.advanced_vip_text_color));
            vipTextTagTv.setText(R.string.vip_text);
            String vipEndTime = UserSettings.getVipEndTime(getActivity());
            if (!TextUtils.isEmpty(vipEndTime)) {
                String timeString = DateHelper.convertTimeMillisToDateString(vipEndTime);
                vipEndTimeTv.setText("(有效期至:" + timeString + ")");
            } else {
                vipEndTimeTv.setText("(有效期至:永久)");
            }
        } else {
            // Below 2, the plain-user badge is set and the end-date text is cleared, so an old VIP
            // date does not stay on screen.
            vipImageTagIv.setBackgroundResource(R.mipmap.common_vip_icon);
            vipTextTagTv.setTextColor(getResources().getColor(R.color.common_vip_text_color));
            vipTextTagTv.setText(R.string.common_user);
            vipEndTimeTv.setText("");
        }
    }


    @Override
    public void bindActions() {
        super.bindActions();

        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        skipBuyLl.setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), PayDetailPageActivity.class);
            startActivity(intent);
        });
        loginContainer.setOnClickListener(view -> {
            // The login screen opens only while logged out. Once logged in, taps on this area do
            // nothing.
            if (!isLogined) {
                startActivityForResult(new Intent(getActivity(), LoginActivity.class), LOGIN_REQUEST_CODE);
            }
        });
        avatarIv.setOnClickListener(view -> {
        });
        linkAccountRl.setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), AccountSettingActivity.class);
            // isLogined is passed along. A RESULT_OK reply from this screen is handled in
            // onActivityResult as a logout.
            intent.putExtra("isLogined", isLogined);
            startActivityForResult(intent, ACCOUNT_SETTING_REQUEST_CODE);
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                Intent intent = new Intent();
                // Positions 0 to 6 follow the string array order. Position 7 is the delete-account
                // row, which exists only while onResume has added it.
                switch (index) {
                    case 0:
                        intent.setClass(getActivity(), NewWordActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        // 分享
                        requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new RequestPermissionCallBack() {
                            @Override
                            public void granted() {
                                ShareHelper shareHelper = new ShareHelper(getActivity());
                                shareHelper.setShareType(2);
                                shareHelper.setShareUrl("https://dict.app.example/tuwen/share/maani");
                                shareHelper.share();
                            }

                            @Override
                            public void denied() {
                                ToastUtils.showToastLong(getActivity(), getString(R.string.permission_get_failed_tips));
                            }
                        });
                        break;
                    case 2:
                        intent.setClass(getActivity(), SuggestionActivity.class);
                        startActivity(intent);
                        break;
                    case 3:
                        intent.setClass(getActivity(), AboutActivity.class);
                        startActivity(intent);
                        break;
                    case 4:
                        // Activation needs a stored user id, and without one only the login tip
                        // appears. Request code 110 has no case in onActivityResult.
                        if (TextUtils.isEmpty(UserSettings.getUserId(getActivity()))) {
                            ToastUtils.showToastShort(getActivity(), getString(R.string.login_tip));
                        } else {
                            intent.setClass(getActivity(), AuthCodeActivationActivity.class);
                            intent.putExtra("auth_type", "authCode");
                            startActivityForResult(intent, 110);
                        }
                        break;
                    case 5:
                        // Type 1 opens the hosted privacy page and type 0 below opens the bundled
                        // service agreement, matching XyAcitvity's switch.
                        intent = new Intent(getActivity(), XyAcitvity.class);
                        intent.putExtra("title", "隐私政策");
                        intent.putExtra("type", 1);
                        startActivity(intent);
                        break;
                    case 6:
                        intent = new Intent(getActivity(), XyAcitvity.class);
                        intent.putExtra("title", "服务协议");
                        intent.putExtra("type", 0);
                        startActivity(intent);
                        break;
                    case 7:
                        // The delete screen opens only after the red confirm item is picked. Back
                        // or a touch outside the sheet cancels it.
                        ActionSheetDialog deleteDone = new ActionSheetDialog(getActivity())
                                .builder()
                                .setTitle(getString(R.string.delete_done))
                                .setCancelable(true)
                                .setCanceledOnTouchOutside(true)
                                .addSheetItem(getString(R.string.done), ActionSheetDialog.SheetItemColor.Red,
                                        which -> {
                                            startActivity(new Intent(getActivity(), DelAccountCommitActivity.class));

                                        });
                        deleteDone.show();
                        break;
                }
            }

        });
    }

    @Override
    public void connectLayouts(ViewGroup overallView) {
        // adapterUiLayout is the spacer whose height onCreateView sets to the status bar height.
        adapterUiLayout = overallView.findViewById(R.id.adapter_ui_layout);
        ibBack = overallView.findViewById(R.id.back_ib);
        listView = overallView.findViewById(R.id.mine_fragment_list_view);
        titleLable = overallView.findViewById(R.id.title_lable);
        avatarIv = overallView.findViewById(R.id.user_avatar_iv);
        mUsername = overallView.findViewById(R.id.username);
        usernameLabel = overallView.findViewById(R.id.username_label);
        linkAccountRl = overallView.findViewById(R.id.link_account_rl);
        skipBuyLl = overallView.findViewById(R.id.skip_to_buy_ll);
        loginContainer = overallView.findViewById(R.id.login);
        vipImageTagIv = overallView.findViewById(R.id.vip_image_tag_iv);
        vipTextTagTv = overallView.findViewById(R.id.vip_text_tag_tv);
        vipEndTimeTv = overallView.findViewById(R.id.vip_end_time_tv);
        heart_iv = overallView.findViewById(R.id.heart_iv);
        heart_content_tv = overallView.findViewById(R.id.heart_content_tv);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to UMShareAPI first, whatever its code, so share flows can finish.
        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case ACCOUNT_SETTING_REQUEST_CODE:
                    // Resets the header to the tap-to-log-in state. onResume runs after this on
                    // return and recomputes isLogined from the stored user id, so the stored value
                    // wins.
                    isLogined = false;
                    mUsername.setVisibility(View.VISIBLE);
                    linkAccountRl.setVisibility(View.GONE);
                    mUsername.setText("点击登录");
                    avatarIv.setImageResource(R.mipmap.avatar);
                    break;
                default:
                    break;
            }

        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        conn = new ConnectionHttpsHelper(getActivity());
        // The cast expects the spacer's layout params to be LinearLayout ones. The height set here
        // pushes the content below the status bar.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) adapterUiLayout.getLayoutParams();
        lp.height = statusBarHeight;
        adapterUiLayout.setLayoutParams(lp);
        initListView();

        return overallView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UMShareAPI.get(getActivity()).release();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("mine  onResume()");
        String userId = UserSettings.getUserId(getActivity());
        int payState = UserSettings.getPayState(getActivity());
        // The buy banner shows the VIP image at a payState of 2 or more, the same threshold that
        // setUserLoginStatusInfo uses.
        if (payState >= 2) {
            skipBuyLl.setBackgroundResource(R.mipmap.vip_true);
        } else {
            skipBuyLl.setBackgroundResource(R.mipmap.vip);
        }
        // Logged in means a non-empty stored user id.
        isLogined = !TextUtils.isEmpty(userId);
        if (isLogined) {
            setUserLoginStatusInfo();
            mUsername.setVisibility(View.GONE);
            linkAccountRl.setVisibility(View.VISIBLE);
            // The indexOf check keeps the delete-account row from being added twice over repeated
            // resumes.
            if (wordList.indexOf("注销账号") == -1) {
                wordList.add("注销账号");
            }
            adapter.notifyDataSetChanged();
            // The medal state is requested again on each resume while logged in.
            getHeart();
        } else {
            mUsername.setVisibility(View.VISIBLE);
            linkAccountRl.setVisibility(View.GONE);
            if (wordList.indexOf("注销账号") != -1) {
                wordList.remove("注销账号");
            }
            // Logged out skips getHeart, so the medal views are hidden here instead.
            heart_iv.setVisibility(View.GONE);
            heart_content_tv.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();

        }

    }

}
