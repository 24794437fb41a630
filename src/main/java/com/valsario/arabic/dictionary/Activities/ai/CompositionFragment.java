/*
 * Drives an AI writing screen where the user enters text, either typed or dictated, picks one of
 * three modes (polish, writing or summary) and sends it with the current settings to a signed
 * HTTPS endpoint; the reply is shown below and can then be copied, spoken, opened full screen or
 * shared as a long image. The listeners set up in initListener feed commit, initHistoryPopWindow
 * and transReport, and each of these builds the same signed parameter set. mChooseType,
 * mSettingBean and the lang/lang_sound pair are shared state: commit and initHistoryData write
 * them, and speech playback, the full-screen view and onResume read them. Views must be bound
 * before listeners are attached, and the settings dialog must exist before the history and
 * settings paths use it.
 */
package com.valsario.arabic.dictionary.Activities.ai;

import android.Manifest;
import android.annotation.SuppressLint;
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
import com.valsario.arabic.dictionary.Activities.ai.bean.CompositionHistoryBean;
import com.valsario.arabic.dictionary.Activities.ai.bean.SettingBean;
import com.valsario.arabic.dictionary.Activities.ai.dialog.SettingDialog;
import com.valsario.arabic.dictionary.Activities.ai.dialog.TransReportDialog;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment hosting the composition screen; the loading dialog, the root view, the speech helpers
 * and the permission helper it calls all come from BaseFragment.
 */
public class CompositionFragment extends BaseFragment {

    /**
     * Layout that is filled and rendered off-screen into a bitmap when sharing;
     * mShareImageScrollView is its scrollable body and is what gets captured.
     */
    private View mShareView;
    private ShareHelper mShareHelper;
    private ScrollView mShareImageScrollView;

    private TextView mTvPolish;
    private TextView mTvWrite;
    private TextView mTvSummarize;
    private TextView mTvSetting;
    private ImageView mIvRecord;
    private EditText mEtContent;
    private LinearLayout mLlRecordBg;
    private RelativeLayout mRelStartRecord;
    private ImageView mIvStartRecord;
    private LinearLayout mLlStopRecord;
    private TextView mTvStopRecordingAndTranslate;
    private TextView mTvStopRecording;
    private ImageView mIconClear;
    private TextView mTvChatGPTContent;
    private ImageView mIvOpen;
    private ImageView mIvShare;
    private ImageView mIvSound;
    private ImageView mIvCopy;
    ImageView mIvHistory;
    private RelativeLayout mRootRel;
    private RelativeLayout mBottomRel;
    private TextView mTvCancel;
    private TextView mTvSure;

    private SoftKeyboardHelper mSoftKeyboardHelper;
    private SettingDialog mSettingDialog = null;
    private SettingDialog.SettingDialogDismissListener mSettingListener;

    /**
     * Settings sent with each request; initData creates it, the settings dialog edits it, and a
     * history pick replaces it with a new instance.
     */
    private SettingBean mSettingBean;

    /**
     * Replaced with a new helper before every request, so only the most recent request's listener
     * is stored here.
     */
    private ConnectionHttpsHelper conn;

    /**
     * Selected mode: 1 polish, 2 writing, 3 summary. commit and the history query turn it into the
     * "scene" value; any other value would send an empty scene.
     */
    private int mChooseType = 1;

    /**
     * Time of the last accepted tap on the speak button, used for a 500 ms debounce.
     */
    private long mClickTime = 0;

    private ImageView mReportIv;
    /**
     * Recreated on every tap of the report icon, so each report starts with an empty dialog.
     */
    private TransReportDialog mTransReportDialog = null;

    /**
     * Order matters: initView binds the views that initData and initListener use, and initListener
     * calls mSoftKeyboardHelper directly, so initData has to run before it.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void connectLayouts(ViewGroup group) {
        super.connectLayouts(group);
        initView();
        initSpeech();
        initData();
        initListener();
    }

    /**
     * Stores the mode and restyles all three tabs so only the chosen one is highlighted; for
     * example, type 2 gives the write tab the checked background and color and resets the polish
     * and summarize tabs.
     */
    private void initChooseTv(int type) {
        mChooseType = type;
        mTvPolish.setBackgroundResource(mChooseType == 1 ? R.drawable.study_tittle_bg : R.drawable.study_tittle_bg_not_check);
        mTvPolish.setTextColor(mChooseType == 1 ? getResources().getColor(R.color.study_tittle_color) : getResources().getColor(R.color.ai_fragment_tittle_color));

        mTvWrite.setBackgroundResource(mChooseType == 2 ? R.drawable.study_tittle_bg : R.drawable.study_tittle_bg_not_check);
        mTvWrite.setTextColor(mChooseType == 2 ? getResources().getColor(R.color.study_tittle_color) : getResources().getColor(R.color.ai_fragment_tittle_color));

        mTvSummarize.setBackgroundResource(mChooseType == 3 ? R.drawable.study_tittle_bg : R.drawable.study_tittle_bg_not_check);
        mTvSummarize.setTextColor(mChooseType == 3 ? getResources().getColor(R.color.study_tittle_color) : getResources().getColor(R.color.ai_fragment_tittle_color));
    }

    /**
     * Creates the connection, the default settings, the settings dialog, the share helper and the
     * keyboard helper.
     */
    private void initData() {
        conn = new ConnectionHttpsHelper();

        // Defaults are Chinese, level 1, length 100 and no rules, which matches the initial
        // lang/lang_sound pair below.
        mSettingBean = new SettingBean();
        mSettingBean.setLang("zh");
        mSettingBean.setLevel(1);
        mSettingBean.setLength(100);
        mSettingBean.setRules("");
        // The dialog receives the same bean instance that this fragment sends with requests.
        mSettingDialog = new SettingDialog(getContext(), mSettingBean);
        mShareHelper = new ShareHelper(getActivity());
        // The listener is kept in mSettingListener so initHistoryData can attach it to a rebuilt
        // dialog. It writes through the mSettingBean field when it runs, so after a history pick
        // it updates the new bean, and then it submits straight away with the values just chosen.
        mSettingDialog.setSettingDialogDismissListener(mSettingListener = bean -> {
            mSettingBean.setLang(bean.getLang());
            mSettingBean.setLevel(bean.getLevel());
            mSettingBean.setLength(bean.getLength());
            mSettingBean.setRules(bean.getRules());
            commit(bean);
        });
        mSoftKeyboardHelper = new SoftKeyboardHelper(getActivity());
    }

    /**
     * Locale and TTS voice of the current output language; only commit and initHistoryData change
     * them, and speech playback, the full-screen view and onResume read them.
     */
    private String lang = "zh-CN";
    private String lang_sound = "zh-CN-XiaoxiaoNeural";

    /**
     * Sends the editor text to the composition endpoint and shows the reply. It does nothing but
     * toast when no user is logged in or the input is empty. The dialog listener passes the bean
     * it just closed with, the other callers mSettingBean.
     */
    private void commit(SettingBean settingBean) {
        if (UserSettings.getUserId(getContext()).isEmpty()) {
            ToastUtils.showToastShort(getContext(), "请先登录");
            return;
        }
        if (TextUtils.isEmpty(mEtContent.getText().toString())) {
            ToastUtils.showToastShort(getContext(), "请输入内容");
            return;
        }
        // Maps the short language code to a locale and voice pair, e.g. "ar" gives ar-AE with the
        // Fatima voice. An unlisted code leaves the previous pair unchanged.
        switch (settingBean.getLang()) {
            case "zh":
                this.lang = "zh-CN";
                this.lang_sound = "zh-CN-XiaoxiaoNeural";
                break;
            case "en":
                this.lang = "en-US";
                this.lang_sound = "en-US-JennyNeural";
                break;
            case "ar":
                this.lang = "ar-AE";
                this.lang_sound = "ar-AE-FatimaNeural";
                break;
            case "fa":
                this.lang = "fa-IR";
                this.lang_sound = "fa-IR-DilaraNeural";
                break;
            case "ur":
                this.lang = "ur-IN";
                this.lang_sound = "ur-IN-GulNeural";
                break;
        }
        // Only the voice is updated here; the recognition language is reapplied from lang in
        // onResume.
        setSpeechVoiceLanguage(lang_sound);
        // Stays empty if mChooseType is outside 1..3.
        String scene = "";
        switch (mChooseType) {
            case 1:
                scene = "polish";
                break;
            case 2:
                scene = "writing";
                break;
            case 3:
                scene = "summary";
                break;
        }
        JSONObject params = new JSONObject();
        JSONObject signParams = new JSONObject();
        // A single timestamp is used for both the sent "ts" and the signed "ts", so the server can
        // recompute the same signature.
        long timestamp = System.currentTimeMillis();
        try {
            params.put("user_id", UserSettings.getUserId(getContext()));
            // The stored FUserId is preferred; the hardware device ID is used only when FUserId is
            // empty. The signed copy below uses the same rule, so the two values match.
            params.put("device_id", UserSettings.getFUserId(getContext()).isEmpty() ? DeviceInfoHelper.getDeviceID(getContext()) : UserSettings.getFUserId(getContext()));
            params.put("ts", String.valueOf(timestamp));
            // A pay state of 2 or higher counts as VIP; for example, 1 gives "normal_user".
            params.put("user_type", UserSettings.getPayState(getContext()) >= 2 ? "vip_user" : "normal_user");
            params.put("scene", scene);
            params.put("prompt", mEtContent.getText().toString());
            params.put("rules", settingBean.getRules());
            params.put("lang", settingBean.getLang());
            params.put("level", settingBean.getLevel());
            params.put("length", settingBean.getLength());
            // Only user_id, device_id and ts are signed. The prompt, scene and settings go into
            // the body without being covered by the signature.
            signParams.put("user_id", UserSettings.getUserId(getContext()));
            signParams.put("device_id", UserSettings.getFUserId(getContext()).isEmpty() ? DeviceInfoHelper.getDeviceID(getContext()) : UserSettings.getFUserId(getContext()));
            signParams.put("ts", String.valueOf(timestamp));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The three signed fields are put into canonical string form, then HMAC-SHA1 with URL-safe
        // encoding produces the "sign" value.
        String sign = ConnectRequestParameterHelper.getOrderSign1(signParams);
        try {
            params.put("sign", HmacSHA1Utils.getHmacSHA1URLSAFE(sign, "HMAC_SECRET_PLACEHOLDER"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Shown before the request and dismissed in the finally block or the error callback, so
        // every outcome hides it.
        sweetAlertDialog.show();
        // Each request gets its own connection, so a history or report request started meanwhile
        // does not take over this reply.
        conn = new ConnectionHttpsHelper();
        conn.completionListener = new ConnectionHelperListener() {
            @Override
            public void connectionGotData(JSONObject result) {
                // The page may have been left before the reply came.
                if (getActivity() == null) return;
                try {
                    // Code 2 (daily quota used up) is parsed too, so its branch below is reached.
                    if (result.getInt("code") == 0 || result.getInt("code") == 2) {
                        Gson gson = new Gson();
                        CompositionBean bean = gson.fromJson(result.toString(), CompositionBean.class);
                        getActivity().runOnUiThread(() -> {
                            // Code 0 shows the reply text. The last branch cannot be reached from
                            // here, because only codes 0 and 2 get into this block.
                            if (bean.getCode() == 0) {
                                mTvChatGPTContent.setText(bean.getData().getReply());
                            } else if (bean.getCode() == 2) {
                                ToastUtils.showToastShort(getActivity(), "当天免费次数已用完,普通用户每天可调用10次,付费用户每天可调用200次。");
                            } else {
                                ToastUtils.showToastShort(getActivity(), bean.getMessage());
                            }
                        });
                    } else {
                        ToastUtils.showToastShort(getActivity(), result.getString("message"));
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                } finally {
                    getActivity().runOnUiThread(() -> sweetAlertDialog.dismiss());
                }

            }

            @Override
            public void connectionGotError(int errorCode) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(() -> sweetAlertDialog.dismiss());
                // 30500 gets a "too many requests, try later" toast; any other error code is shown
                // as a bare number.
                if (errorCode == 30500) {
                    ToastUtils.showToastShort(getActivity(), "请求人数过多，稍后请尝试");
                } else {
                    ToastUtils.showToastShort(getActivity(), "" + errorCode);
                }
            }
        };
        conn.postRequest("https://api.dict.example/word_api/api_v3/chat/access/composition", params);
    }

    /**
     * Wires the mode tabs, recording panel, clear button, submit paths, result actions, keyboard
     * bar, history and report.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initListener() {
        mTvPolish.setOnClickListener(view -> initChooseTv(1));
        mTvWrite.setOnClickListener(view -> initChooseTv(2));
        mTvSummarize.setOnClickListener(view -> initChooseTv(3));
        mTvSetting.setOnClickListener(view -> mSettingDialog.show());
        // The record icon only opens the recording panel; recording starts when the start button
        // inside the panel is tapped.
        mIvRecord.setOnClickListener(view -> {
            mLlRecordBg.setVisibility(View.VISIBLE);
            mIvRecord.setImageResource(R.mipmap.sound_recoding);
        });
        //语音识别
        mLlRecordBg.setOnClickListener(view -> {
            // Tapping the panel backdrop closes it only while continuous listening is off, so an
            // active dictation cannot be hidden by accident.
            if (!continuousListeningStarted) {
                mIvRecord.setImageResource(R.mipmap.sound_record);
                mLlRecordBg.setVisibility(View.GONE);
            }
        });
        mEtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is visible exactly when the field has text, covering typed input,
                // pasted input, dictation and setText from history.
                if (s != null && s.length() > 0) {
                    mIconClear.setVisibility(View.VISIBLE);
                } else {
                    mIconClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mIconClear.setOnClickListener(view -> mEtContent.setText(""));
        // Stops dictation first so the field holds the final recognized text before commit reads
        // it.
        mTvStopRecordingAndTranslate.setOnClickListener(view -> {
            finishRecording(mIvRecord, mIvStartRecord, mLlRecordBg, mLlStopRecord);
            commit(mSettingBean);
        });
        mTvStopRecording.setOnClickListener(view -> finishRecording(mIvRecord, mIvStartRecord, mLlRecordBg, mLlStopRecord));

        mRelStartRecord.setOnClickListener(view -> startRecord(mLlStopRecord, mEtContent, mIvStartRecord));

        mIvCopy.setOnClickListener(view -> {
            ClipUtils.copy(getContext(), mTvChatGPTContent.getText().toString());
            ToastUtils.showToastShort(getContext(), "复制成功");
        });
        mIvSound.setOnClickListener(view -> {
            // Debounce: taps at 1000 ms and 1300 ms leave a 300 ms gap, which is under 500, so the
            // second tap is ignored. mClickTime only moves on accepted taps.
            if (System.currentTimeMillis() - mClickTime < 500) {
                return;
            }
            mClickTime = System.currentTimeMillis();
            if (!TextUtils.isEmpty(mTvChatGPTContent.getText().toString())) {
                onSpeech(mTvChatGPTContent.getText().toString(), mIvSound, lang, lang_sound);
            }
        });

        // Opens the full-screen view with the prompt, the reply and the language pair that
        // playback there should use.
        mIvOpen.setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), ContentActivity.class);
            intent.putExtra("type", "AI写作内容");
            intent.putExtra("content", mEtContent.getText().toString());
            intent.putExtra("trans", mTvChatGPTContent.getText().toString());
            intent.putExtra("lang", lang);
            intent.putExtra("lang_sound", lang_sound);
            startActivity(intent);
        });
        mIvShare.setOnClickListener(view -> share());

        mEtContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Go key submits; returning true consumes the action, and any other
                // action is left for default handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    commit(mSettingBean);
                    return true;
                }
                return false;
            }
        });
        // Hides the keyboard before submitting; the resulting hide callback then removes this
        // bottom bar again.
        mTvSure.setOnClickListener(view -> {
            mSoftKeyboardHelper.hideSoftKeyboard(view);
            commit(mSettingBean);
        });
        mTvCancel.setOnClickListener(view -> mSoftKeyboardHelper.hideSoftKeyboard(view));
        // While the keyboard is up, dictation is blocked and its panel closed, and the
        // cancel/confirm bar is shown instead; hiding the keyboard reverses this.
        mSoftKeyboardHelper.setKeyBoardListener(mRootRel, new SoftKeyboardHelper.SoftKeyBoardListener() {
            @Override
            public void onSoftKeyBoardHide(int i) {
                mIvRecord.setEnabled(true);
                mBottomRel.setVisibility(View.GONE);
            }

            @Override
            public void onSoftKeyBoardShow(int i) {
                mIvRecord.setEnabled(false);
                mIvRecord.setImageResource(R.mipmap.sound_record);
                mLlRecordBg.setVisibility(View.GONE);
                mBottomRel.setVisibility(View.VISIBLE);
            }
        });
        // The button is disabled until the query finishes; each exit of initHistoryPopWindow turns
        // it back on (not logged in, data received, error).
        mIvHistory.setOnClickListener(view -> {
            mIvHistory.setEnabled(false);
            mIvHistory.setFocusable(false);
            initHistoryPopWindow(view);
        });

        // Whatever text is confirmed in the dialog is passed to transReport, which rejects empty
        // text.
        mReportIv.setOnClickListener(view -> {
            mTransReportDialog = new TransReportDialog(getActivity(), "");
            mTransReportDialog.setEditDialogDismissListener(content -> transReport(content));
            mTransReportDialog.show();
        });

    }

    /**
     * Queries past requests for the current mode and shows them in a full-screen popup anchored to
     * the history button; picking a row restores that exchange.
     */
    private void initHistoryPopWindow(View anchor) {
        // Re-enables the history button here because no request will run to do it.
        if (UserSettings.getUserId(getContext()).isEmpty()) {
            ToastUtils.showToastShort(getContext(), "请先登录");
            mIvHistory.setEnabled(true);
            mIvHistory.setFocusable(true);
            return;
        }
        // The popup is full screen, so the keyboard is closed first.
        mSoftKeyboardHelper.hideSoftKeyboard(anchor);
        String scene = "";
        switch (mChooseType) {
            case 1:
                scene = "polish";
                break;
            case 2:
                scene = "writing";
                break;
            case 3:
                scene = "summary";
                break;
        }
        JSONObject params = new JSONObject();
        JSONObject signParams = new JSONObject();
        long timestamp = System.currentTimeMillis();
        try {
            params.put("user_id", UserSettings.getUserId(getContext()));
            params.put("user_type", UserSettings.getPayState(getContext()) >= 2 ? "vip_user" : "normal_user");
            params.put("device_id", UserSettings.getFUserId(getContext()).isEmpty() ? DeviceInfoHelper.getDeviceID(getContext()) : UserSettings.getFUserId(getContext()));
            params.put("ts", String.valueOf(timestamp));
            params.put("scene", scene);
            // Asks for page 1 with up to 1000 rows; nothing here requests further pages.
            params.put("page", 1);
            params.put("rows", 1000);

            signParams.put("user_id", UserSettings.getUserId(getContext()));
            signParams.put("device_id", UserSettings.getFUserId(getContext()).isEmpty() ? DeviceInfoHelper.getDeviceID(getContext()) : UserSettings.getFUserId(getContext()));
            signParams.put("ts", String.valueOf(timestamp));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String sign = ConnectRequestParameterHelper.getOrderSign1(signParams);
        try {
            params.put("sign", HmacSHA1Utils.getHmacSHA1URLSAFE(sign, "HMAC_SECRET_PLACEHOLDER"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A new helper is created so this listener does not overwrite the one of a composition
        // request still pending.
        conn = new ConnectionHttpsHelper();
        conn.completionListener = new ConnectionHelperListener() {
            @Override
            public void connectionGotData(JSONObject result) {
                if (getActivity() == null) return;
                try {
                    // Any non-zero code only shows the server message; no popup is built.
                    if (result.getInt("code") == 0) {
                        Gson gson = new Gson();
                        CompositionHistoryBean bean = gson.fromJson(result.toString(), CompositionHistoryBean.class);
                        getActivity().runOnUiThread(() -> {
                            @SuppressLint("InflateParams") View popupView = LayoutInflater.from(getContext()).inflate(R.layout.popupwindow_translate_history, null, false);
                            // Match-parent size with focusable true lets the popup take touches
                            // and the back key; the transparent background shows the screen
                            // beneath through the backdrop.
                            PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                            popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            RecyclerView rvHistory = popupView.findViewById(R.id.translate_rv);
                            RelativeLayout bgHistory = popupView.findViewById(R.id.bg_history);
                            LinearLayout llHistory = popupView.findViewById(R.id.ll_history);
                            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                            layoutManager.setOrientation(RecyclerView.VERTICAL);
                            rvHistory.setLayoutManager(layoutManager);
                            // Each row shows the creation time and the prompt of a record, in the
                            // order the server returned them.
                            BaseQuickAdapter<CompositionHistoryBean.DataBean.RowsBean, BaseViewHolder> adapter = new BaseQuickAdapter<CompositionHistoryBean.DataBean.RowsBean, BaseViewHolder>(R.layout.item_translate_history, bean.getData().getRows()) {
                                @Override
                                protected void convert(BaseViewHolder helper, CompositionHistoryBean.DataBean.RowsBean item) {
                                    helper.setText(R.id.tv_time, item.getCreatedAt());
                                    helper.setText(R.id.tv_content, item.getRecord().getPrompt());
                                }
                            };
                            rvHistory.setAdapter(adapter);
                            popup.showAsDropDown(anchor);
                            // Swallow clicks on the list panel so only the backdrop closes the popup
                            llHistory.setOnClickListener(view1 -> {

                            });
                            // The position is an index into bean's rows list, which
                            // initHistoryData reads again.
                            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                    popup.dismiss();
                                    initHistoryData(bean, position);
                                }
                            });
                            // Tapping the backdrop outside the list closes the popup without
                            // changing anything.
                            bgHistory.setOnClickListener(view -> popup.dismiss());
                        });
                    } else {
                        ToastUtils.showToastShort(getActivity(), result.getString("message"));
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                } finally {
                    // Runs after success, a server error code or a parse failure, so the button
                    // never stays disabled after a reply.
                    getActivity().runOnUiThread(() -> {
                        mIvHistory.setEnabled(true);
                        mIvHistory.setFocusable(true);
                    });
                }

            }

            @Override
            public void connectionGotError(int errorCode) {
                if (getActivity() == null) return;
                // The error path re-enables the button too, since the finally block above only
                // covers received data.
                getActivity().runOnUiThread(() -> {
                    mIvHistory.setEnabled(true);
                    mIvHistory.setFocusable(true);
                });
                if (errorCode == 30500) {
                    ToastUtils.showToastShort(getActivity(), "请求人数过多，稍后请尝试");
                } else {
                    ToastUtils.showToastShort(getActivity(), "" + errorCode);
                }
            }
        };
        conn.postRequest("https://api.dict.example/word_api/api_v3/chat/history/query", params);

    }

    /**
     * Restores the chosen record into the editor and result view, and rebuilds the settings and
     * voice to match it.
     */
    final void initHistoryData(CompositionHistoryBean bean, int position) {
        mEtContent.setText(bean.getData().getRows().get(position).getRecord().getPrompt());
        mTvChatGPTContent.setText(bean.getData().getRows().get(position).getRecord().getReply());
        // A new bean replaces the old one rather than being edited in place, so the old dialog
        // keeps the old instance and has to be rebuilt below.
        mSettingBean = new SettingBean();
        mSettingBean.setLang(bean.getData().getRows().get(position).getRecord().getLang());
        mSettingBean.setLevel(bean.getData().getRows().get(position).getRecord().getLevel());
        mSettingBean.setLength(bean.getData().getRows().get(position).getRecord().getLength());
        // Records do not restore rules; they are reset to empty, so the next submission sends no
        // rules until the user sets them again.
        mSettingBean.setRules("");
        // Same code-to-locale mapping as in commit; an unlisted code keeps the current pair.
        switch (mSettingBean.getLang()) {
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
        setSpeechVoiceLanguage(lang_sound);
        // The new dialog is bound to the new bean, and the saved listener is reattached so closing
        // it still updates settings and submits.
        mSettingDialog = new SettingDialog(getContext(), mSettingBean);
        mSettingDialog.setSettingDialogDismissListener(mSettingListener);
    }

    /**
     * Binds every view from overallView; the share fields are looked up later in share.
     */
    private void initView() {
        mTvPolish = overallView.findViewById(R.id.tv_polish);
        mTvWrite = overallView.findViewById(R.id.tv_write);
        mTvSummarize = overallView.findViewById(R.id.tv_summarize);
        mTvSetting = overallView.findViewById(R.id.tv_setting);
        mIvRecord = overallView.findViewById(R.id.iv_record);
        mEtContent = overallView.findViewById(R.id.et_content);
        mLlRecordBg = overallView.findViewById(R.id.ll_record_bg);
        mRelStartRecord = overallView.findViewById(R.id.rel_start_record);
        mIvStartRecord = overallView.findViewById(R.id.iv_start_record);
        mLlStopRecord = overallView.findViewById(R.id.ll_stop_record);
        mTvStopRecordingAndTranslate = overallView.findViewById(R.id.tv_stop_recording_and_translate);
        mTvStopRecording = overallView.findViewById(R.id.tv_stop_recording);
        mIconClear = overallView.findViewById(R.id.icon_clear);
        mTvChatGPTContent = overallView.findViewById(R.id.tv_chatgpt_content);
        mIvOpen = overallView.findViewById(R.id.iv_open);
        mIvShare = overallView.findViewById(R.id.iv_share);
        mIvSound = overallView.findViewById(R.id.iv_sound);
        mIvCopy = overallView.findViewById(R.id.iv_copy);
        mShareView = overallView.findViewById(R.id.share_image_layout);
        mShareImageScrollView = mShareView.findViewById(R.id.share_image_scrollView);
        mRootRel = overallView.findViewById(R.id.root_rel);
        mBottomRel = overallView.findViewById(R.id.rl_bottom);
        mTvCancel = overallView.findViewById(R.id.tv_cancel);
        mTvSure = overallView.findViewById(R.id.tv_sure);
        mIvHistory = overallView.findViewById(R.id.iv_history);
        mReportIv = overallView.findViewById(R.id.report_iv);
    }

    /**
     * Needs storage permission before building the share image; if it is denied, only a toast is
     * shown.
     */
    private void share() {
        requestPermissions(getActivity(), new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, new RequestPermissionCallBack() {
            @Override
            public void granted() {
                // Fills the off-screen share layout with the prompt, the reply and a fixed type
                // label.
                TextView contentTv = mShareView.findViewById(R.id.content_tv);
                TextView typeTv = mShareView.findViewById(R.id.trans_type_tv);
                TextView transTv = mShareView.findViewById(R.id.trans_tv);
                contentTv.setText(mEtContent.getText().toString());
                transTv.setText(mTvChatGPTContent.getText().toString());
                typeTv.setText("AI写作内容");
                // Waits 200 ms on the current thread's looper so the new text is laid out before
                // the scroll view is captured.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Renders the whole scroll view, including content scrolled out of sight,
                        // into one tall bitmap with the given background color, and hands it to
                        // the share helper.
                        Bitmap tempLongBitmap = GenerateLongBitmapHelper.getBitmapByScrollView(mShareImageScrollView, "#2064B3");
                        mShareHelper.setShareType(1);
                        mShareHelper.setShareImage(tempLongBitmap);
                        mShareHelper.share();
                    }
                }, 200);
            }

            @Override
            public void denied() {
                ToastUtils.showToastLong(getActivity(), getString(R.string.permission_get_failed_tips));
            }
        });
    }

    /**
     * Sends the user's report text with the same signed user, device and timestamp fields; it
     * requires a login and non-empty text.
     */
    private void transReport(String content) {
        if (UserSettings.getUserId(getActivity()).isEmpty()) {
            ToastUtils.showToastShort(getActivity(), "请先登录");
            return;
        }
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToastShort(getActivity(), "请输入内容");
            return;
        }
        JSONObject params = new JSONObject();
        JSONObject signParams = new JSONObject();
        long timestamp = System.currentTimeMillis();
        try {
            params.put("user_id", UserSettings.getUserId(getActivity()));
            params.put("device_id", UserSettings.getFUserId(getActivity()).isEmpty() ? DeviceInfoHelper.getDeviceID(getActivity()) : UserSettings.getFUserId(getActivity()));
            params.put("ts", String.valueOf(timestamp));
            params.put("report_text", content);
            signParams.put("user_id", UserSettings.getUserId(getActivity()));
            signParams.put("device_id", UserSettings.getFUserId(getActivity()).isEmpty() ? DeviceInfoHelper.getDeviceID(getActivity()) : UserSettings.getFUserId(getActivity()));
            signParams.put("ts", String.valueOf(timestamp));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String sign = ConnectRequestParameterHelper.getOrderSign1(signParams);
        try {
            params.put("sign", HmacSHA1Utils.getHmacSHA1URLSAFE(sign, "HMAC_SECRET_PLACEHOLDER"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sweetAlertDialog.show();
        conn = new ConnectionHttpsHelper();
        conn.completionListener = new ConnectionHelperListener() {
            @Override
            public void connectionGotData(JSONObject result) {
                if (getActivity() == null) return;
                try {
                    // Both branches toast the server message, so success and failure look the same
                    // to the user.
                    if (result.getInt("code") == 0) {
                        ToastUtils.showToastShort(getActivity(), result.getString("message"));
                    } else {
                        ToastUtils.showToastShort(getActivity(), result.getString("message"));
                    }
                } catch (JSONException e) {
                } finally {
                    sweetAlertDialog.dismiss();
                }

            }

            @Override
            public void connectionGotError(int errorCode) {
                if (getActivity() == null) return;
                sweetAlertDialog.dismiss();
                if (errorCode == 30500) {
                    ToastUtils.showToastShort(getActivity(), "请求人数过多，稍后请尝试");
                } else {
                    ToastUtils.showToastShort(getActivity(), "" + errorCode);
                }
            }
        };
        conn.postRequest("https://api.dict.example/word_api/api_v3/user_report", params);
    }

    /**
     * Stops any dictation when the fragment is hidden, so recognition does not keep running behind
     * another tab.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            finishRecording(mIvRecord, mIvStartRecord, mLlRecordBg, mLlStopRecord);
        }
    }

    /**
     * Stops dictation when the screen pauses as well.
     */
    @Override
    public void onPause() {
        super.onPause();
        finishRecording(mIvRecord, mIvStartRecord, mLlRecordBg, mLlStopRecord);
    }

    /**
     * Reapplies the recognition language and the voice, because commit and initHistoryData may
     * have changed them while the fragment was paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        setSpeechLanguage(lang);
        setSpeechVoiceLanguage(lang_sound);
    }
}
