/*
 * Runs a chat-style study screen: the user types or dictates a prompt, commit sends it with the
 * chosen language and level to a signed HTTPS endpoint, and the reply is appended to a list shown
 * in a RecyclerView. connectLayouts sets things up in a fixed order: views are looked up, speech
 * defaults are set, and then initData builds the settings, dialog and adapter that initListener
 * and commit depend on. mData is the one backing list shared by the adapter, commit, the history
 * loader and the item-button handler, and a boolean flag on each entry tells user prompts from
 * replies. The mic button sends while the soft keyboard is shown and records otherwise, and a
 * history popup can replay a past exchange together with its language and level.
 */
package com.valsario.arabic.dictionary.Activities.ai;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valsario.arabic.dictionary.Activities.Basic.BaseFragment;
import com.valsario.arabic.dictionary.Activities.ClipUtils;
import com.valsario.arabic.dictionary.Activities.ai.bean.CompositionBean;
import com.valsario.arabic.dictionary.Activities.ai.bean.SettingBean;
import com.valsario.arabic.dictionary.Activities.ai.bean.StudyHistoryBean;
import com.valsario.arabic.dictionary.Activities.ai.bean.StudyRvBean;
import com.valsario.arabic.dictionary.Activities.ai.dialog.SettingDialog;
import com.valsario.arabic.dictionary.Interface.ConnectionHelperListener;
import com.valsario.arabic.dictionary.Interface.RequestPermissionCallBack;
import com.valsario.arabic.dictionary.Modules.ConnectRequestParameterHelper;
import com.valsario.arabic.dictionary.Modules.ConnectionHttpsHelper;
import com.valsario.arabic.dictionary.Modules.DeviceInfoHelper;
import com.valsario.arabic.dictionary.Modules.GenerateLongBitmapHelper;
import com.valsario.arabic.dictionary.Modules.HmacSHA1Utils;
import com.valsario.arabic.dictionary.Modules.ShareHelper;
import com.valsario.arabic.dictionary.Modules.ToastUtils;
import com.valsario.arabic.dictionary.Modules.UserSettings;
import com.valsario.arabic.dictionary.R;
import com.valsario.arabic.dictionary.util.SoftKeyboardHelper;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the shared base fragment and uses its overallView, sweetAlertDialog, speech and
 * recording helpers and continuousListeningStarted flag without declaring them here.
 */
public class StudyFragment extends BaseFragment {

    /**
     * 提交按钮
     */
    private ImageView mIvRecord;

    /**
     * 内容输入框
     */
    private EditText mEtContent;

    /**
     * Overlay tied to recording; tapping it while continuous listening is off hides it and puts
     * the mic icon back to the record image.
     */
    private LinearLayout mLlRecordBg;

    /**
     * Replaced by a new helper before every chat or history request, so the field only refers to
     * the most recent one.
     */
    private ConnectionHttpsHelper conn;


    /**
     * The start, stop and stop-and-translate views are passed to the base class's startRecord and
     * finishRecording overloads, which drive the recording panel.
     */
    private RelativeLayout mRelStartRecord;
    private ImageView mIvStartRecord;

    private LinearLayout mLlStopRecord;

    private TextView mTvStopRecordingAndTranslate;

    private TextView mTvStopRecording;

    /**
     * 历史记录
     */
    ImageView mIvHistory;

    /**
     * 设置参数
     */
    private TextView mTvSetting;

    /**
     * Layout filled with the prompt and reply just before sharing; its scroll view is the part
     * rendered into the shared bitmap.
     */
    private View mShareView;
    private ScrollView mShareImageScrollView;

    /**
     * initHistoryData replaces this dialog, so the listener is kept in mSettingListener and
     * attached again to each new dialog.
     */
    private SettingDialog mSettingDialog = null;
    private SettingDialog.SettingDialogDismissListener mSettingListener;

    private RecyclerView mStudyRv;

    /**
     * Built over mData itself, so mData must be changed in place and never reassigned, or the
     * adapter would keep showing the old list.
     */
    private BaseQuickAdapter<StudyRvBean, BaseViewHolder> mAdapter;

    /**
     * Rows whose flag is true are user prompts and rows whose flag is false are server replies;
     * only the reply rows show the copy, sound, share and open buttons.
     */
    private List<StudyRvBean> mData = new ArrayList<>();

    private ShareHelper mShareHelper;

    private RelativeLayout mRootRel;

    /**
     * The settings commit sends. The dialog listener copies results into whichever bean this field
     * holds at that moment, and initHistoryData swaps in a new one.
     */
    private SettingBean mSettingBean;

    private SoftKeyboardHelper mSoftKeyboardHelper;

    /**
     * Set by the soft-keyboard listener and read by the mic button to choose between sending and
     * recording.
     */
    private boolean mSoftKeyboardIsShow = false;

    /**
     * commit rewrites this locale and voice pair from the setting's language code. A code with no
     * matching case leaves the previous pair; the defaults match the speech defaults set in
     * connectLayouts.
     */
    private String lang = "zh-CN";
    private String lang_sound = "zh-CN-XiaoxiaoNeural";

    /**
     * Confirmation panel shown when the mic is tapped while continuous listening is already
     * running.
     */
    private RelativeLayout mStopRel;
    private TextView mTvStop;
    private ImageView mIvCloseRecord;



    /**
     * Does nothing beyond a toast unless a user id is stored and the input is non-empty. Otherwise
     * it shows the prompt at once, sends it, and appends the reply when the server answers with
     * code 0.
     */
    private void commit(SettingBean settingBean) {
        if (UserSettings.getUserId(getContext()).isEmpty()) {
            ToastUtils.showToastShort(getContext(), "请先登录");
            return;
        }

        // TextUtils.isEmpty only rejects a length of zero, so input made only of spaces still goes
        // through.
        if (TextUtils.isEmpty(mEtContent.getText().toString())) {
            ToastUtils.showToastShort(getContext(), "请输入内容");
            return;
        }

        // There is no default branch, so an unknown language code keeps whatever pair the last
        // matching call set.
        switch (settingBean.getLang()) {
            case "zh":
                lang = "zh-CN";
                lang_sound = "zh-CN-XiaoxiaoNeural";
                break;
            case "en":
                lang = "en-US";
                lang_sound = "en-US-JennyNeural";
                break;
            case "ar":
                lang = "ar-AE";
                lang_sound = "ar-AE-FatimaNeural";
                break;
            case "fa":
                lang = "fa-IR";
                lang_sound = "fa-IR-DilaraNeural";
                break;
            case "ur":
                lang = "ur-IN";
                lang_sound = "ur-IN-GulNeural";
                break;
        }


        // The prompt row gets an empty original, is always tagged "zh" whatever the setting, and
        // has the flag true so its action bar stays hidden.
        StudyRvBean entity = new StudyRvBean(mEtContent.getText().toString(), "", "zh", true);
        mData.add(entity);
        // Scrolls to the last index after the add; with three rows, for example, it scrolls to
        // position 2.
        mAdapter.notifyItemInserted(mData.size());
        mStudyRv.scrollToPosition(mData.size() - 1);

        // params is the full request body. orderSign holds only user_id, device_id and ts, and only
        // those three feed the signature.
        JSONObject params = new JSONObject();
        JSONObject orderSign = new JSONObject();

        try {
            params.put("user_id", UserSettings.getUserId(getContext()));
            // Uses the stored FUserId when it is non-empty and falls back to the device ID.
            // orderSign repeats the same choice so the signed value matches the one in the body.
            params.put("device_id", UserSettings.getFUserId(getContext()).isEmpty() ? DeviceInfoHelper.getDeviceID(getContext()) : UserSettings.getFUserId(getContext()));
            // Read once as a string; orderSign copies it from params so the body and the signature
            // carry the same timestamp, which two separate clock reads could not ensure.
            params.put("ts", System.currentTimeMillis()+"");
            // A pay state of 2 or more is sent as vip_user; 0 or 1, for example, is sent as
            // normal_user.
            params.put("user_type", UserSettings.getPayState(getContext()) >= 2?"vip_user":"normal_user");
            params.put("scene", "teach");
            params.put("prompt", mEtContent.getText().toString());
            params.put("lang", settingBean.getLang());
            params.put("level", settingBean.getLevel());

            orderSign.put("user_id", UserSettings.getUserId(getContext()));
            orderSign.put("device_id", UserSettings.getFUserId(getContext()).isEmpty() ? DeviceInfoHelper.getDeviceID(getContext()) : UserSettings.getFUserId(getContext()));
            orderSign.put("ts", params.getString("ts"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Turns the three orderSign fields into the string that is signed with HMAC-SHA1 below.
        String signStr = ConnectRequestParameterHelper.getOrderSign1(orderSign);

        try {
            // If signing throws, the exception is only printed and the body goes out with no sign
            // field.
            params.put("sign", HmacSHA1Utils.getHmacSHA1URLSAFE(signStr, "HMAC_KEY_PLACEHOLDER"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The progress dialog is closed in every branch of both callbacks below.
        sweetAlertDialog.show();

        // Cleared only after the text has been copied into the prompt row and params.
        mEtContent.setText("");
        // Each request gets its own connection, so a history request started meanwhile does not
        // take over this reply.
        conn = new ConnectionHttpsHelper();
        conn.completionListener = new ConnectionHelperListener() {
            @Override
            public void connectionGotData(JSONObject result) {
                // The page may have been left before the reply came.
                if (getActivity() == null) return;
                // Parsed on the callback's thread; any view work is then posted to the UI thread.
                CompositionBean compositionBean = new Gson().fromJson(result.toString(), CompositionBean.class);
                getActivity().runOnUiThread(() -> {
                    // Code 0 adds a reply row whose original is the echoed prompt, whose language
                    // comes from the server, and whose flag is false. Code 2 is the daily-quota
                    // message, and any other code shows the server's message.
                    if (compositionBean.getCode() == 0) {
                        StudyRvBean entity = new StudyRvBean(compositionBean.getData().getReply(), compositionBean.getData().getPrompt(), compositionBean.getData().getLang(), false);
                        mData.add(entity);
                        mAdapter.notifyItemInserted(mData.size());
                        mStudyRv.scrollToPosition(mData.size() - 1);
                    } else if (compositionBean.getCode() == 2) {
                            ToastUtils.showToastShort(getActivity(), "当天免费次数已用完,普通用户每天可调用10次,付费用户每天可调用200次。");
                        } else {
                            ToastUtils.showToastShort(getActivity(), compositionBean.getMessage());
                    }
                    sweetAlertDialog.dismiss();
                });
            }

            @Override
            public void connectionGotError(int errorCode) {
                if (getActivity() == null) return;
                // A 30500 error gets a busy message; any other code is shown as its bare number,
                // so 404, for example, shows "404".
                getActivity().runOnUiThread(() -> sweetAlertDialog.dismiss());

                if (errorCode == 30500) {
                    ToastUtils.showToastShort(getActivity(), "请求人数过多，稍后请尝试");
                } else {
                    ToastUtils.showToastShort(getActivity(), errorCode + "");
                }

            }
        };
        conn.postRequest("https://dict.example/word_api/api_v3/chat/access/teach", params);
    }


    /**
     * Must run after initView, since it uses mStudyRv, and before initListener, which relies on
     * mSettingDialog and mSoftKeyboardHelper. The defaults are language zh, level 1, length 100,
     * empty rules and study mode on.
     */
    private void initData() {
        conn = new ConnectionHttpsHelper();
        mSettingBean = new SettingBean();
        mSettingBean.setLang("zh");
        mSettingBean.setLevel(1);
        mSettingBean.setLength(100);
        mSettingBean.setRules("");
        mSettingBean.setStudy(true);
        // The dialog is built over the same bean that commit reads.
        mSettingDialog = new SettingDialog(getContext(), mSettingBean);

        mShareHelper = new ShareHelper(getActivity());

        // Assigned to the field and to the dialog in one expression so initHistoryData can attach
        // it again. The lambda reads the mSettingBean field when it runs, so after a history
        // replay it writes into the new bean.
        mSettingDialog.setSettingDialogDismissListener(mSettingListener = bean -> {
            mSettingBean.setLang(bean.getLang());
            mSettingBean.setLevel(bean.getLevel());
            mSettingBean.setLength(bean.getLength());
            mSettingBean.setRules(bean.getRules());
        });

        mSoftKeyboardHelper = new SoftKeyboardHelper(getActivity());

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mStudyRv.setLayoutManager(linearLayoutManager);
        mAdapter = new BaseQuickAdapter<StudyRvBean, BaseViewHolder>(R.layout.item_study_rv, mData) {
            @Override
            protected void convert(BaseViewHolder helper, StudyRvBean item) {
                helper.setText(R.id.tv_chatgpt_content, item.getContent());
                // The action bar shows only on reply rows, where the flag is false.
                helper.setVisible(R.id.ll_bottom, !item.isFrom());

                // These child clicks are routed to the setOnItemChildClickListener handler below.
                helper
                        .addOnClickListener(R.id.iv_copy)
                        .addOnClickListener(R.id.iv_sound)
                        .addOnClickListener(R.id.iv_share)
                        .addOnClickListener(R.id.iv_open);
            }
        };

        // position indexes mData directly, which is the same list the adapter shows.
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            Intent intent;
            switch (view.getId()) {
                case R.id.iv_copy:
                    ClipUtils.copy(getContext(), mData.get(position).getContent());
                    ToastUtils.showToastShort(getContext(), "复制成功");
                    break;
                case R.id.iv_sound:
                    // Maps the row's language code to the same locale and voice pairs commit uses;
                    // a code with no matching case plays nothing.
                    switch (mData.get(position).getLang()) {
                        case "zh":
                            onSpeech(mData.get(position).getContent(), (ImageView) view, "zh-CN", "zh-CN-XiaoxiaoNeural");
                            break;
                        case "en":
                            onSpeech(mData.get(position).getContent(), (ImageView) view, "en-US", "en-US-JennyNeural");
                            break;
                        case "ar":
                            onSpeech(mData.get(position).getContent(), (ImageView) view, "ar-AE", "ar-AE-FatimaNeural");
                            break;
                        case "fa":
                            onSpeech(mData.get(position).getContent(), (ImageView) view, "fa-IR", "fa-IR-DilaraNeural");
                            break;
                        case "ur":
                            onSpeech(mData.get(position).getContent(), (ImageView) view, "ur-IN", "ur-IN-GulNeural");
                            break;
                    }
                    break;

                case R.id.iv_share:
                    // Shares the prompt (original) together with the reply text (content).
                    share(mData.get(position).getOriginal(), mData.get(position).getContent());
                    break;
                case R.id.iv_open:
                    // Opens the detail screen with the prompt as content and the reply as trans.
                    intent = new Intent(getActivity(), ContentActivity.class);
                    intent.putExtra("type", "AI语法分析");
                    intent.putExtra("content", mData.get(position).getOriginal());
                    intent.putExtra("trans", mData.get(position).getContent());
                    // A code with no matching case starts the activity without lang or lang_sound
                    // extras.
                    switch (mData.get(position).getLang()) {
                        case "zh":
                            intent.putExtra("lang", "zh-CN");
                            intent.putExtra("lang_sound", "zh-CN-XiaoxiaoNeural");
                            break;
                        case "en":
                            intent.putExtra("lang", "en-US");
                            intent.putExtra("lang_sound", "en-US-JennyNeural");
                            break;
                        case "ar":
                            intent.putExtra("lang", "ar-AE");
                            intent.putExtra("lang_sound", "ar-AE-FatimaNeural");
                            break;
                        case "fa":
                            intent.putExtra("lang", "fa-IR");
                            intent.putExtra("lang_sound", "fa-IR-DilaraNeural");
                            break;
                        case "ur":
                            intent.putExtra("lang", "ur-IN");
                            intent.putExtra("lang_sound", "ur-IN-GulNeural");
                            break;
                    }
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        });

        mStudyRv.setAdapter(mAdapter);
    }


    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void connectLayouts(ViewGroup rootView) {
        // The order matters: views first, then speech defaults, then the data setup, which needs
        // the views, and listeners last, since they need both.
        super.connectLayouts(rootView);
        initView();
        initSpeech();
        // These defaults match the initial lang and lang_sound fields.
        setSpeechLanguage("zh-CN");
        setSpeechVoiceLanguage("zh-CN-XiaoxiaoNeural");
        initData();
        initListener();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Showing the fragment again does nothing here; only hiding it acts.
        super.onHiddenChanged(hidden);
        // 当前fragment被隐藏时停止录音
        if (hidden) {
            finishRecording(mIvRecord, mIvStartRecord, mLlRecordBg, mLlStopRecord);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initListener() {
        // Three paths: send when the keyboard is up, show the stop panel if continuous listening
        // is already running, or else switch the icon and start recording into the input box.
        mIvRecord.setOnClickListener(v -> {
            if (mSoftKeyboardIsShow) {
                commit(mSettingBean);
            } else {
                if (continuousListeningStarted) {
                    mStopRel.setVisibility(View.VISIBLE);
                } else {
                    mIvRecord.setImageResource(R.mipmap.sound_recoding);
                    startRecord(mEtContent);
                }
            }
        });

        // After the stop, the keyboard is shown again. That fires onSoftKeyBoardShow, which
        // replaces the record icon set here with the send icon.
        mTvStop.setOnClickListener(view-> {
            finishRecording();
            mIvRecord.setImageResource(R.mipmap.sound_record);
            mStopRel.setVisibility(View.GONE);
            mSoftKeyboardHelper.showSoftKeyboard(view);
        });

        // Only hides the panel; recording keeps running.
        mIvCloseRecord.setOnClickListener(view-> {
            mStopRel.setVisibility(View.GONE);
        });

        mLlRecordBg.setOnClickListener(v -> {
            if (!continuousListeningStarted) {
                mIvRecord.setImageResource(R.mipmap.sound_record);
                mLlRecordBg.setVisibility(View.GONE);
            }
        });

        // Ends recording with the same call the plain stop button uses.
        mTvStopRecordingAndTranslate.setOnClickListener(view -> {
            finishRecording(mIvRecord, mIvStartRecord, mLlRecordBg, mLlStopRecord);

        });

        mLlRecordBg.setOnClickListener(v -> {
            if (!continuousListeningStarted) {
                mIvRecord.setImageResource(R.mipmap.sound_record);
                mLlRecordBg.setVisibility(View.GONE);
            }
        });

        mTvStopRecording.setOnClickListener(v -> {
            finishRecording(mIvRecord, mIvStartRecord, mLlRecordBg, mLlStopRecord);
        });

        // Starts recording through the panel overload, which gets the stop area, the input box and
        // the start icon.
        mRelStartRecord.setOnClickListener(v -> {
            startRecord(mLlStopRecord, mEtContent, mIvStartRecord);
        });

        // The button stays disabled until the history request ends. Every path in
        // initHistoryPopWindow turns it back on: not logged in, success, server error code and
        // connection error.
        mIvHistory.setOnClickListener(v -> {
            mIvHistory.setEnabled(false);
            mIvHistory.setFocusable(false);
            initHistoryPopWindow(v);
        });

        mEtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null) {
                    s.length();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Closing the dialog runs mSettingListener, which copies the chosen values into
        // mSettingBean.
        mTvSetting.setOnClickListener(v->{
            mSettingDialog.show();
        });

        mEtContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Go action sends; returning false for other actions leaves them to the
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    commit(mSettingBean);
                    return true;
                }
                return false;
            }
        });

        // These two callbacks are the only places that set mSoftKeyboardIsShow, and they also
        // switch the mic icon between send and record.
        mSoftKeyboardHelper.setKeyBoardListener(mRootRel, new SoftKeyboardHelper.SoftKeyBoardListener() {
            @Override
            public void onSoftKeyBoardHide(int softKeybardHeight) {
                mSoftKeyboardIsShow = false;
                mIvRecord.setImageResource(R.mipmap.sound_record);
            }

            @Override
            public void onSoftKeyBoardShow(int softKeybardHeight) {
                mSoftKeyboardIsShow = true;
                mIvRecord.setImageResource(R.mipmap.iv_ai_send);
            }
        });
    }

    /**
     * 历史翻译记录弹窗
     */
    private void initHistoryPopWindow(View view) {
        // The button is turned back on here because no request callback will run to do it.
        if (UserSettings.getUserId(getContext()).isEmpty()) {
            ToastUtils.showToastShort(getContext(), "请先登录");
            mIvHistory.setEnabled(true);
            mIvHistory.setFocusable(true);
            return;
        }
        // Hiding the keyboard fires onSoftKeyBoardHide, which clears the keyboard flag and resets
        // the mic icon.
        mSoftKeyboardHelper.hideSoftKeyboard(view);

        JSONObject json = new JSONObject();
        JSONObject orderSign = new JSONObject();
        try {
            json.put("user_id", UserSettings.getUserId(getContext()));
            json.put("user_type", UserSettings.getPayState(getContext()) >= 2?"vip_user":"normal_user");
            json.put("device_id", UserSettings.getFUserId(getContext()).isEmpty() ? DeviceInfoHelper.getDeviceID(getContext()) : UserSettings.getFUserId(getContext()));
            json.put("ts",System.currentTimeMillis()+"");
            json.put("scene", "teach");
            // Asks for page 1 with up to 1000 rows in one request.
            json.put("page", 1);
            json.put("rows", 1000);

            // Signed the same way as in commit, with the timestamp copied from json so the two
            // values match.
            orderSign.put("user_id", UserSettings.getUserId(getContext()));
            orderSign.put("device_id", UserSettings.getFUserId(getContext()).isEmpty() ? DeviceInfoHelper.getDeviceID(getContext()) : UserSettings.getFUserId(getContext()));
            orderSign.put("ts", json.getString("ts"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String signStr = ConnectRequestParameterHelper.getOrderSign1(orderSign);

        try {
            json.put("sign", HmacSHA1Utils.getHmacSHA1URLSAFE(signStr, "HMAC_KEY_PLACEHOLDER"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This replaces conn, so conn afterwards refers to the history request.
        conn = new ConnectionHttpsHelper();
        conn.completionListener = new ConnectionHelperListener() {
            @Override
            public void connectionGotData(JSONObject result) {
                if (getActivity() == null) return;
                StudyHistoryBean historyBean = new Gson().fromJson(result.toString(), StudyHistoryBean.class);
                getActivity().runOnUiThread(() -> {
                    // On success a new full-screen popup is inflated each time and anchored below
                    // the history button.
                    if (historyBean.getCode() == 0) {
                        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.popupwindow_translate_history, null, false);
                        PopupWindow popup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        RecyclerView rvHistory = contentView.findViewById(R.id.translate_rv);
                        RelativeLayout bg = contentView.findViewById(R.id.bg_history);
                        LinearLayout llHistory = contentView.findViewById(R.id.ll_history);

                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                        rvHistory.setLayoutManager(linearLayoutManager);
                        // The adapter shows the response rows list directly, so positions in the
                        // click handler index the same list.
                        BaseQuickAdapter<StudyHistoryBean.DataBean.RowsBean, BaseViewHolder> historyAdapter = new BaseQuickAdapter<StudyHistoryBean.DataBean.RowsBean, BaseViewHolder>(R.layout.item_translate_history, historyBean.getData().getRows()) {
                            @Override
                            protected void convert(BaseViewHolder helper, StudyHistoryBean.DataBean.RowsBean item) {
                                helper.setText(R.id.tv_time, item.getCreatedAt());
                                helper.setText(R.id.tv_content, item.getRecord().getPrompt());
                            }
                        };
                        rvHistory.setAdapter(historyAdapter);

                        popup.showAsDropDown(view);

                        // Consumes taps on the list panel so that only taps on the surrounding bg
                        // layer close the popup.
                        llHistory.setOnClickListener(v-> {});

                        historyAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(BaseQuickAdapter adapter, final View view, final int position) {
                                popup.dismiss();
                                // Closes the popup first and then replays the chosen row into the
                                // chat list.
                                initHistoryData(historyBean.getData().getRows().get(position));
                            }
                        });

                        bg.setOnClickListener(v -> {
                            popup.dismiss();
                        });
                    } else {
                        ToastUtils.showToastShort(getActivity(), historyBean.getMessage());
                    }
                    // Runs after both the success and the error-message branches.
                    mIvHistory.setEnabled(true);
                    mIvHistory.setFocusable(true);
                });
            }

            @Override
            public void connectionGotError(int errorCode) {
                if (getActivity() == null) return;
                // Only re-enabling the button is posted to the UI thread; the toast below is
                // called from the callback's thread.
                getActivity().runOnUiThread(() -> {
                    mIvHistory.setEnabled(true);
                    mIvHistory.setFocusable(true);
                });
                if (errorCode == 30500) {
                    ToastUtils.showToastShort(getActivity(), "请求人数过多，稍后请尝试");
                } else {
                    ToastUtils.showToastShort(getActivity(), errorCode + "");
                }
            }
        };
        conn.postRequest("https://dict.example/word_api/api_v3/chat/history/query", json);
    }

    /**
     * Appends the record's prompt row and its reply row, then restores that record's language and
     * level as the current settings. With 4 rows already, for example, the list grows to 6 and
     * scrolls to position 5.
     */
    final void initHistoryData(StudyHistoryBean.DataBean.RowsBean data) {
        StudyRvBean entity = new StudyRvBean( data.getRecord().getPrompt(), "",data.getRecord().getLang(), true);
        mData.add(entity);
        entity = new StudyRvBean(  data.getRecord().getReply(), data.getRecord().getPrompt(),data.getRecord().getLang(),  false);
        mData.add(entity);
        mAdapter.notifyDataSetChanged();
        mStudyRv.scrollToPosition(mData.size() - 1);

        // Only language, level and study mode are copied; length and rules stay at whatever a new
        // SettingBean holds.
        mSettingBean = new SettingBean();
        mSettingBean.setLang(data.getRecord().getLang());
        mSettingBean.setLevel(data.getRecord().getLevel());
        mSettingBean.setStudy(true);
        // A new dialog is built so it opens showing the restored settings. The saved listener is
        // attached again, so closing it still updates mSettingBean.
        mSettingDialog = new SettingDialog(getContext(), mSettingBean);
        mSettingDialog.setSettingDialogDismissListener(mSettingListener);
    }

    private void initView() {
        // All lookups go through overallView, so this must run after super.connectLayouts.
        mIvRecord = overallView.findViewById(R.id.iv_record);
        mEtContent = overallView.findViewById(R.id.et_content);
        mLlRecordBg = overallView.findViewById(R.id.ll_record_bg);
        mRelStartRecord = overallView.findViewById(R.id.rel_start_record);
        mIvStartRecord = overallView.findViewById(R.id.iv_start_record);
        mLlStopRecord = overallView.findViewById(R.id.ll_stop_record);
        mTvStopRecordingAndTranslate = overallView.findViewById(R.id.tv_stop_recording_and_translate);
        mTvStopRecording = overallView.findViewById(R.id.tv_stop_recording);
        mShareImageScrollView = overallView.findViewById(R.id.share_image_scrollView);
        mIvHistory = overallView.findViewById(R.id.iv_history);
        mTvSetting = overallView.findViewById(R.id.tv_setting);

        // 获取share视图
        mShareView = overallView.findViewById(R.id.share_image_layout);
        // Looked up again inside the share layout; this later value is the one share renders.
        mShareImageScrollView = mShareView.findViewById(R.id.share_image_scrollView);

        mRootRel = overallView.findViewById(R.id.root_rel);

        mStudyRv = overallView.findViewById(R.id.study_rv);

        mStopRel = overallView.findViewById(R.id.stop_rel);
        mTvStop = overallView.findViewById(R.id.tv_stop);
        mIvCloseRecord = overallView.findViewById(R.id.iv_close_record);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends recording on pause as well as when the fragment is hidden.
        finishRecording(mIvRecord, mIvStartRecord, mLlRecordBg, mLlStopRecord);
    }

    private void share(String original, String content) {
        // Asks for storage read and write permission first; the bitmap is only built and shared
        // once both are granted.
        requestPermissions(getActivity(), new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE
                , android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, new RequestPermissionCallBack() {

            @Override
            public void granted() {

                TextView contentTv = mShareView.findViewById(R.id.content_tv);
                TextView typeTv = mShareView.findViewById(R.id.trans_type_tv);
                TextView transTv = mShareView.findViewById(R.id.trans_tv);

                contentTv.setText(original);
                // The type label is fixed text whatever the rows hold.
                typeTv.setText("AI翻译");
                transTv.setText(content);

                // Waits 200 ms so the new text can be laid out before the scroll view is drawn
                // into a bitmap.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Bitmap bitmap = GenerateLongBitmapHelper.getBitmapByScrollView(mShareImageScrollView, "#2064B3");

                        // Share type 1 is used together with setShareImage to send the rendered
                        // bitmap.
                        mShareHelper.setShareType(1);
                        mShareHelper.setShareImage(bitmap);
                        mShareHelper.share();
                    }
                }, 200);
            }

            @Override
            public void denied() {
                // On denial only a long toast is shown and nothing is shared.
                ToastUtils.showToastLong(getActivity(), getString(R.string.permission_get_failed_tips));
            }
        });
    }
}
