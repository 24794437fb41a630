/*
 * Runs a translation screen where the user types or dictates text, picks a source and a target
 * from five languages, and chooses which of three result panels to show. A signed POST then
 * returns one reply per engine, and each reply fills its matching panel. Language state is kept
 * twice, as an integer type from 1 to 5 and as a locale tag. initSourceTv and initTargetTv keep
 * the two in step and also pass the speech settings to the inherited speech layer. The history,
 * error-report and translate requests each sign user_id, device_id and ts the same way and report
 * back through a fresh ConnectionHttpsHelper listener. A history row can restore a past
 * translation, and each panel can be copied, spoken, opened or shared as an image.
 */
package com.valsario.arabic.dictionary.Activities.ai;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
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

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.valsario.arabic.dictionary.Activities.Basic.BaseFragment;
import com.valsario.arabic.dictionary.Activities.ClipUtils;
import com.valsario.arabic.dictionary.Activities.ai.bean.HistoryBean;
import com.valsario.arabic.dictionary.Activities.ai.bean.TranslateBean;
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
import com.mireno.android.utils.AppUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses members inherited from BaseFragment that this class does not declare: sweetAlertDialog,
 * continuousListeningStarted, requestPermissions, and the speech calls initSpeech,
 * setSpeechLanguage, setSpeechVoiceLanguage, startRecord, finishRecording and onSpeech.
 */
public class TranslateFragment extends BaseFragment {

    /**
     * Root layout handed to mSoftKeyboardHelper.setKeyBoardListener, which watches it for the
     * keyboard showing and hiding.
     */
    private RelativeLayout mRootRel;
    /**
     * Bar that holds mTvCancel and mTvSure. onSoftKeyBoardShow makes it visible and
     * onSoftKeyBoardHide sets it to GONE again.
     */
    private RelativeLayout mBottomRel;
    private EditText mEtContent;

    private TextView mTvCancel;
    private TextView mTvSure;

    private ImageView mIvRecord;
    private TextView mTvSourceLanguage;
    private TextView mTvTargetLanguage;
    private ImageView mIvInterchange;
    private ImageView mIconClear;
    private TextView mTvTranslator;
    /**
     * Package-private rather than private. Its click handler disables it, and each exit of the
     * history request turns it back on, so taps made during a request are ignored.
     */
    ImageView mIvHistory;

    private ImageView mIvChatOpen;
    private ImageView mIvGoogleOpen;
    private ImageView mIvBaiduOpen;

    /**
     * Language types shared by both ends: 1 Chinese, 2 English, 3 Arabic, 4 Urdu, 5 Farsi, as
     * mapped in initSourceTv and initTargetTv. The defaults 1 and 3 match mSourceLanguage zh-CN
     * and mTargetLanguage ar-AE, and the pickers refuse a choice that would make the two types
     * equal.
     */
    private int mSourceType = 1;
    private int mTargetType = 3;

    private TextView mTvChat;
    private LinearLayout mLlChat;

    private ImageView mIvChatCopy;
    private ImageView mIvChatSound;
    private ImageView mIvChatShare;

    private ImageView mIvGoogleCopy;
    private ImageView mIvGoogleSound;
    private ImageView mIvGoogleShare;
    /**
     * Shown only while the source type is 4. Otherwise it is INVISIBLE rather than GONE, so it
     * keeps its space in the layout.
     */
    private TextView mTvNotSupported;

    private TextView mTvGoogle;
    private LinearLayout mLlGoogle;

    private TextView mTvBaidu;
    private LinearLayout mLlBaidu;
    private ImageView mIvBaiduCopy;
    private ImageView mIvBaiduSound;
    private ImageView mIvBaiduShare;

    /**
     * Which result panels show: 1 shows all three, 2 only mLlChat, 3 only mLlGoogle, 4 only
     * mLlBaidu. Read by initTranslatorView and by the translator picker to mark the current
     * choice.
     */
    private int mTranslatorType = 1;

    /**
     * Locale tags that follow mTargetType and mSourceType. translate sends only the part before
     * the first hyphen, so ar-AE goes out as ar.
     */
    private String mTargetLanguage = "ar-AE";
    private String mSourceLanguage = "zh-CN";

    /**
     * Microphone panel opened by mIvRecord. mRelStartRecord starts dictation inside it, and both
     * stop buttons close it through finishRecording.
     */
    private LinearLayout mLlRecordBg;
    private RelativeLayout mRelStartRecord;
    private ImageView mIvStartRecord;
    private LinearLayout mLlStopRecord;
    private TextView mTvStopRecordingAndTranslate;
    private TextView mTvStopRecording;

    /**
     * The connection of the request started last. The history, report and translate requests each
     * make a new one, so each reply reaches its own request's completionListener.
     */
    private ConnectionHttpsHelper conn;

    /**
     * Replaced by a new dialog on every tap of mReportIv, so no text is kept between reports.
     */
    private TransReportDialog mTransReportDialog = null;

    /**
     * Created in initData with the hosting activity. share() gives it the rendered bitmap and then
     * calls its share method.
     */
    private ShareHelper mShareHelper;
    /**
     * Layout that share() fills with the input and one panel's text. Its scroll view,
     * mShareImageScrollView, is what gets rendered to the bitmap.
     */
    private View mShareView;
    private ScrollView mShareImageScrollView;
    /**
     * Created in initData. initListener calls setKeyBoardListener on it, so initData must run
     * first.
     */
    private SoftKeyboardHelper mSoftKeyboardHelper;
    private ImageView mReportIv;

    /**
     * Time in ms of the last accepted tap on any of the three sound buttons. The three buttons
     * share this one value, so a tap on mIvChatSound at 0 ms blocks a tap on mIvGoogleSound at 300
     * ms.
     */
    private long mClickTime = 0;

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void connectLayouts(ViewGroup rootView) {
        super.connectLayouts(rootView);
        // The order matters. initView fills the view fields that the later steps dereference, and
        // initListener needs mSoftKeyboardHelper, which only initData creates.
        initView(rootView);
        initSpeech();
        initData();
        initListener();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            //不可见则停止语音
            finishRecording(mIvRecord, mIvStartRecord, mLlRecordBg, mLlStopRecord);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops dictation whenever the fragment is paused, in the same way onHiddenChanged does
        // when the fragment is hidden.
        finishRecording(mIvRecord, mIvStartRecord, mLlRecordBg, mLlStopRecord);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the current source tag and the voice for mTargetType to the speech layer. For
        // example, mTargetType 2 gives en-US-JennyNeural, and a type outside 1 to 5 passes an
        // empty voice.
        setSpeechLanguage(mSourceLanguage);
        setSpeechVoiceLanguage(mTargetType == 1 ? "zh-CN-XiaoxiaoNeural" :
                (mTargetType == 2 ? "en-US-JennyNeural" :
                        (mTargetType == 3 ? "ar-AE-FatimaNeural" :
                                (mTargetType == 4 ? "ur-IN-GulNeural" :
                                        (mTargetType == 5 ? "fa-IR-DilaraNeural" : "")))));
    }

    private void initData() {
        // Initial connection. Each request later replaces it with its own helper.
        conn = new ConnectionHttpsHelper();
        mShareHelper = new ShareHelper(getActivity());
        mSoftKeyboardHelper = new SoftKeyboardHelper(getActivity());
        //默认语言组合
        setSpeechLanguage("zh-CN");
        // Matches the field defaults: source type 1 gives zh-CN, and target type 3 gives this
        // Arabic voice.
        setSpeechVoiceLanguage("ar-AE-FatimaNeural");
    }

    /**
     * Wires every control. It must run after initView and initData, because it reads the view
     * fields and mSoftKeyboardHelper. The source and target pickers receive the current type so
     * that the popup can mark it.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initListener() {
        // 源语言
        mTvSourceLanguage.setOnClickListener(v -> initLanguagePopWindow(v, mSourceType, 0));

        // 目的语言
        mTvTargetLanguage.setOnClickListener(v -> initLanguagePopWindow(v, mTargetType, 1));

        //语言对换
        mIvInterchange.setOnClickListener(v -> interchangeSourceTarget());

        // 清空内容
        mIconClear.setOnClickListener(v -> mEtContent.setText(""));

        //翻译器选择
        mTvTranslator.setOnClickListener(v -> initTranslatorPopWindow(v));

        // 历史记录
        mIvHistory.setOnClickListener(v -> {
            //数据请求太快防抖
            mIvHistory.setEnabled(false);
            // Focus is dropped along with enabled, and both are restored together on every path
            // out of initTranslateHistoryPopWindow.
            mIvHistory.setFocusable(false);
            initTranslateHistoryPopWindow(v);

        });

        //rebotCopy
        mIvChatCopy.setOnClickListener(v -> {
            // Copies whatever mTvChat shows, even if that is empty, and then shows the toast in
            // every case.
            ClipUtils.copy(getContext(), mTvChat.getText().toString());
            ToastUtils.showToastShort(getContext(), "复制成功");
        });

        //googleCopy
        mIvGoogleCopy.setOnClickListener(v -> {
            ClipUtils.copy(getContext(), mTvGoogle.getText().toString());
            ToastUtils.showToastShort(getContext(), "复制成功");
        });

        //baiduCopy
        mIvBaiduCopy.setOnClickListener(v -> {
            ClipUtils.copy(getContext(), mTvBaidu.getText().toString());
            ToastUtils.showToastShort(getContext(), "复制成功");
        });

        // 录音
        mIvRecord.setOnClickListener(v -> {
            // This only opens the microphone panel and swaps the icon. Dictation itself starts
            // from mRelStartRecord.
            mLlRecordBg.setVisibility(View.VISIBLE);
            mIvRecord.setImageResource(R.mipmap.sound_recoding);
        });

        //收起麦克风
        mLlRecordBg.setOnClickListener(v -> {
            // While the inherited continuousListeningStarted flag is set, tapping the panel
            // background does nothing, so this tap cannot close the panel during dictation.
            if (!continuousListeningStarted) {
                mIvRecord.setImageResource(R.mipmap.sound_record);
                mLlRecordBg.setVisibility(View.GONE);
            }
        });
        mLlRecordBg.setOnClickListener(v -> {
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
                // The clear icon follows the text: visible for any non-empty text, gone for empty
                // or null.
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


        // 停止录音并翻译
        mTvStopRecordingAndTranslate.setOnClickListener(v -> {
            // Ends dictation first, and then translates whatever mEtContent holds at that moment.
            finishRecording(mIvRecord, mIvStartRecord, mLlRecordBg, mLlStopRecord);
            translate();
        });

        // 停止录音
        mTvStopRecording.setOnClickListener(v -> finishRecording(mIvRecord, mIvStartRecord, mLlRecordBg, mLlStopRecord));

        // 开始录音
        mRelStartRecord.setOnClickListener(v -> startRecord(mLlStopRecord, mEtContent, mIvStartRecord));

        // 打开进入翻译内容页面
        mIvChatOpen.setOnClickListener(v -> {
            // Sends the input text, this panel's reply, the target tag and the voice name for
            // mTargetType to ContentActivity. A target type outside 1 to 5 sends an empty
            // lang_sound.
            Intent intent = new Intent(getActivity(), ContentActivity.class);
            intent.putExtra("type", "AI翻译");
            intent.putExtra("content", mEtContent.getText().toString());
            intent.putExtra("trans", mTvChat.getText().toString());
            intent.putExtra("lang", mTargetLanguage);
            intent.putExtra("lang_sound", mTargetType == 1 ? "zh-CN-XiaoxiaoNeural" :
                    (mTargetType == 2 ? "en-US-JennyNeural" :
                            (mTargetType == 3 ? "ar-AE-FatimaNeural" :
                                    (mTargetType == 4 ? "ur-IN-GulNeural" :
                                            (mTargetType == 5 ? "fa-IR-DilaraNeural" : "")))));
            startActivity(intent);
        });

        // 打开进入翻译内容页面
        mIvGoogleOpen.setOnClickListener(v -> {
            // Same extras as the chat button, except that type is the google label and trans is
            // taken from mTvGoogle.
            Intent intent = new Intent(getActivity(), ContentActivity.class);
            intent.putExtra("type", "google翻译");
            intent.putExtra("content", mEtContent.getText().toString());
            intent.putExtra("trans", mTvGoogle.getText().toString());
            intent.putExtra("lang", mTargetLanguage);
            intent.putExtra("lang_sound", mTargetType == 1 ? "zh-CN-XiaoxiaoNeural" :
                    (mTargetType == 2 ? "en-US-JennyNeural" :
                            (mTargetType == 3 ? "ar-AE-FatimaNeural" :
                                    (mTargetType == 4 ? "ur-IN-GulNeural" :
                                            (mTargetType == 5 ? "fa-IR-DilaraNeural" : "")))));
            startActivity(intent);
        });

        // 打开进入翻译内容页面
        mIvBaiduOpen.setOnClickListener(v -> {
            // Same extras again, with the baidu label and mTvBaidu's text.
            Intent intent = new Intent(getActivity(), ContentActivity.class);
            intent.putExtra("type", "百度翻译");
            intent.putExtra("content", mEtContent.getText().toString());
            intent.putExtra("trans", mTvBaidu.getText().toString());
            intent.putExtra("lang", mTargetLanguage);
            intent.putExtra("lang_sound", mTargetType == 1 ? "zh-CN-XiaoxiaoNeural" :
                    (mTargetType == 2 ? "en-US-JennyNeural" :
                            (mTargetType == 3 ? "ar-AE-FatimaNeural" :
                                    (mTargetType == 4 ? "ur-IN-GulNeural" :
                                            (mTargetType == 5 ? "fa-IR-DilaraNeural" : "")))));

            startActivity(intent);
        });

        // ChatGpt播放
        mIvChatSound.setOnClickListener(v -> {
            // Drops a tap that comes less than 500 ms after the last accepted tap on any sound
            // button. For example, with mClickTime at 1000, a tap at 1400 returns here and a tap
            // at 1600 plays.
            if (System.currentTimeMillis() - mClickTime < 500) {
                return;
            }
            mClickTime = System.currentTimeMillis();
            String voice = "";
            // A type outside 1 to 5 leaves voice empty.
            switch (mTargetType) {
                case 1:
                    voice = "zh-CN-XiaoxiaoNeural";
                    break;
                case 2:
                    voice = "en-US-JennyNeural";
                    break;
                case 3:
                    voice = "ar-AE-FatimaNeural";
                    break;
                case 4:
                    voice = "ur-IN-GulNeural";
                    break;
                case 5:
                    voice = "fa-IR-DilaraNeural";
                    break;
            }
            // Only the chatgpt button also stores the voice as the current setting before playing;
            // the google and baidu buttons pass voice to onSpeech only.
            setSpeechVoiceLanguage(voice);
            // Passes the chat panel text, this button, mSourceLanguage and the voice chosen above.
            onSpeech(mTvChat.getText().toString(), mIvChatSound, mSourceLanguage, voice);
        });

        // 百度播放
        mIvBaiduSound.setOnClickListener(v -> {
            // Same 500 ms gate on the shared mClickTime as the chat and google sound buttons.
            if (System.currentTimeMillis() - mClickTime < 500) {
                return;
            }
            mClickTime = System.currentTimeMillis();
            String voice = "";
            switch (mTargetType) {
                case 1:
                    voice = "zh-CN-XiaoxiaoNeural";
                    break;
                case 2:
                    voice = "en-US-JennyNeural";
                    break;
                case 3:
                    voice = "ar-AE-FatimaNeural";
                    break;
                case 4:
                    voice = "ur-IN-GulNeural";
                    break;
                case 5:
                    voice = "fa-IR-DilaraNeural";
                    break;
            }
            onSpeech(mTvBaidu.getText().toString(), mIvBaiduSound, mSourceLanguage, voice);
        });

        // google播放
        mIvGoogleSound.setOnClickListener(v -> {
            // Same gate and the same type-to-voice mapping as the other two sound buttons.
            if (System.currentTimeMillis() - mClickTime < 500) {
                return;
            }
            mClickTime = System.currentTimeMillis();
            String voice = "";
            switch (mTargetType) {
                case 1:
                    voice = "zh-CN-XiaoxiaoNeural";
                    break;
                case 2:
                    voice = "en-US-JennyNeural";
                    break;
                case 3:
                    voice = "ar-AE-FatimaNeural";
                    break;
                case 4:
                    voice = "ur-IN-GulNeural";
                    break;
                case 5:
                    voice = "fa-IR-DilaraNeural";
                    break;
            }
            onSpeech(mTvGoogle.getText().toString(), mIvGoogleSound, mSourceLanguage, voice);
        });

        //百度分享
        mIvBaiduShare.setOnClickListener(v -> share(3));

        //ChatGpt分享
        mIvChatShare.setOnClickListener(v -> share(1));
        //Google分享
        mIvGoogleShare.setOnClickListener(v -> share(2));

        //软键盘搜索
        mEtContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 输入法的前往键触发翻译
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    translate();
                    // GO is consumed here. Any other action returns false, so the editor's default
                    // handling still runs.
                    return true;
                }
                return false;
            }
        });


        //软键盘完成
        mTvSure.setOnClickListener(v -> {
            // Hides the keyboard before translating. When the helper reports the hide, the
            // listener below sets mBottomRel to GONE and re-enables mIvRecord unless the source is
            // Urdu.
            mSoftKeyboardHelper.hideSoftKeyboard(v);
            translate();
        });
        //软键盘取消
        mTvCancel.setOnClickListener(v -> {
            // Cancel only hides the keyboard and leaves the text as it is.
            mSoftKeyboardHelper.hideSoftKeyboard(v);
        });
        // While the keyboard is up, voice input is blocked and the cancel and sure bar shows. The
        // int passed to both callbacks is not used.
        mSoftKeyboardHelper.setKeyBoardListener(mRootRel, new SoftKeyboardHelper.SoftKeyBoardListener() {
            @Override
            public void onSoftKeyBoardHide(int i) {
                // Urdu stays without voice input (see initSourceTv).
                mIvRecord.setEnabled(mSourceType != 4);
                mBottomRel.setVisibility(View.GONE);
            }

            @Override
            public void onSoftKeyBoardShow(int i) {
                // Also resets the record icon and closes the microphone panel, so that panel is
                // closed whenever the keyboard appears.
                mIvRecord.setEnabled(false);
                mIvRecord.setImageResource(R.mipmap.sound_record);
                mLlRecordBg.setVisibility(View.GONE);
                mBottomRel.setVisibility(View.VISIBLE);
            }
        });

        //报错
        mReportIv.setOnClickListener(v -> {
            // Opens a fresh dialog with empty starting text. The text passed to its dismiss
            // listener goes to transReport, which rejects empty text itself.
            mTransReportDialog = new TransReportDialog(getActivity(), "");
            mTransReportDialog.setEditDialogDismissListener(s -> {
                transReport(s);
            });
            mTransReportDialog.show();
        });
    }

    private void initType(int type, int requestCode) {
        // requestCode 0 updates the source and 1 updates the target. Any other code changes
        // nothing. The picker has already refused a type equal to the other side's.
        switch (requestCode) {
            case 0:

                mSourceType = type;
                initSourceTv();

                break;
            case 1:

                mTargetType = type;
                initTargetTv();

                break;
        }
    }

    /**
     * Derives mSourceLanguage, the label and the recognition language from mSourceType. A type
     * outside 1 to 5 changes none of them, but the record checks below still run.
     */
    private void initSourceTv() {
        switch (mSourceType) {
            case 1:
                mSourceLanguage = "zh-CN";
                mTvSourceLanguage.setText(getString(R.string.chinese));
                setSpeechLanguage("zh-CN");
                break;
            case 2:
                mSourceLanguage = "en-US";
                mTvSourceLanguage.setText(getString(R.string.english));
                setSpeechLanguage("en-US");
                break;
            case 3:
                mSourceLanguage = "ar-AE";
                mTvSourceLanguage.setText(getString(R.string.awen));
                setSpeechLanguage("ar-AE");
                break;
            case 4:
                mSourceLanguage = "ur-IN";
                mTvSourceLanguage.setText(getString(R.string.urdu));
                setSpeechLanguage("ur-IN");
                break;
            case 5:
                mSourceLanguage = "fa-IR";
                mTvSourceLanguage.setText(getString(R.string.farsi));
                setSpeechLanguage("fa-IR");
                break;
            default:
                break;
        }
        // 乌尔都语不支持录音
        mIvRecord.setEnabled(mSourceType != 4);
        // Losing focus as well as enabled keeps the record button out of keyboard navigation while
        // the source is Urdu.
        mIvRecord.setFocusable(mSourceType != 4);
        mTvNotSupported.setVisibility(mSourceType == 4 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Does the same mapping as initSourceTv for the target, but sets the speech output voice
     * instead of the recognition language. For example, type 4 gives ur-IN and ur-IN-GulNeural.
     * There is no record check on this side.
     */
    private void initTargetTv() {
        switch (mTargetType) {
            case 1:
                mTargetLanguage = "zh-CN";
                mTvTargetLanguage.setText(getString(R.string.chinese));
                setSpeechVoiceLanguage("zh-CN-XiaoxiaoNeural");
                break;
            case 2:
                mTargetLanguage = "en-US";
                mTvTargetLanguage.setText(getString(R.string.english));
                setSpeechVoiceLanguage("en-US-JennyNeural");
                break;
            case 3:
                mTargetLanguage = "ar-AE";
                mTvTargetLanguage.setText(getString(R.string.awen));
                setSpeechVoiceLanguage("ar-AE-FatimaNeural");
                break;
            case 4:
                mTargetLanguage = "ur-IN";
                mTvTargetLanguage.setText(getString(R.string.urdu));
                setSpeechVoiceLanguage("ur-IN-GulNeural");
                break;
            case 5:
                mTargetLanguage = "fa-IR";
                mTvTargetLanguage.setText(getString(R.string.farsi));
                setSpeechVoiceLanguage("fa-IR-DilaraNeural");
                break;
            default:
                break;
        }
    }

    /**
     * Shows the language picker under view. selectedType is the type marked as selected;
     * requestCode 0 means source and 1 means target.
     */
    private void initLanguagePopWindow(View view, int selectedType, int requestCode) {
        // 初始化popWindow布局
        View popupWindowView =
                LayoutInflater.from(getContext()).inflate(R.layout.popupwindow_language, null, false);
        //参数为1.contentView 2.宽度 3.高度
        PopupWindow popupWindow =
                new PopupWindow(popupWindowView, AppUtils.dpToPx(getContext(), 145), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //点击外部关闭
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 条目选中
        LinearLayout llChinese = popupWindowView.findViewById(R.id.ll_chinese);
        // Each row and its marker circle come from the popup layout, one pair per language type
        // from 1 to 5.
        LinearLayout llEnglish = popupWindowView.findViewById(R.id.ll_english);
        LinearLayout llAwen = popupWindowView.findViewById(R.id.ll_awen);
        LinearLayout llUrdu = popupWindowView.findViewById(R.id.ll_urdu);
        LinearLayout llFarsi = popupWindowView.findViewById(R.id.ll_farsi);
        View circleChinese = popupWindowView.findViewById(R.id.circle_chinese);
        View circleEnglish = popupWindowView.findViewById(R.id.circle_english);
        View circleAwen = popupWindowView.findViewById(R.id.circle_awen);
        View circleUrdu = popupWindowView.findViewById(R.id.circle_urdu);
        View circleFarsi = popupWindowView.findViewById(R.id.circle_farsi);
        //设置选中
        circleChinese.setBackgroundResource
                (selectedType == 1 ? R.drawable.language_circle : R.drawable.language_circle_not_check);
        circleEnglish.setBackgroundResource
                (selectedType == 2 ? R.drawable.language_circle : R.drawable.language_circle_not_check);
        circleAwen.setBackgroundResource
                (selectedType == 3 ? R.drawable.language_circle : R.drawable.language_circle_not_check);
        circleUrdu.setBackgroundResource
                (selectedType == 4 ? R.drawable.language_circle : R.drawable.language_circle_not_check);
        circleFarsi.setBackgroundResource
                (selectedType == 5 ? R.drawable.language_circle : R.drawable.language_circle_not_check);
        //设置pop位置
        popupWindow.showAsDropDown(view);
        // Each row refuses a language equal to the other side's current type and leaves the popup
        // open. For example, with source 1 and target 3, tapping Arabic in the source picker
        // (requestCode 0, mTargetType 3) returns here. Tapping the side's own current language is
        // allowed and changes nothing.
        llChinese.setOnClickListener(v -> {
            //选择源语言时不能与目标语言相同
            if (requestCode == 0 && mTargetType == 1) {
                return;
            }
            //选择目标语言时不能与源语言相同
            if (requestCode == 1 && mSourceType == 1) {
                return;
            }
            initType(1, requestCode);
            popupWindow.dismiss();
        });

        llEnglish.setOnClickListener(v -> {
            //选择源语言时不能与目标语言相同
            if (requestCode == 0 && mTargetType == 2) {
                return;
            }
            //选择目标语言时不能与源语言相同
            if (requestCode == 1 && mSourceType == 2) {
                return;
            }
            initType(2, requestCode);
            popupWindow.dismiss();
        });

        llAwen.setOnClickListener(v -> {
            //选择源语言时不能与目标语言相同
            if (requestCode == 0 && mTargetType == 3) {
                return;
            }
            //选择目标语言时不能与源语言相同
            if (requestCode == 1 && mSourceType == 3) {
                return;
            }
            initType(3, requestCode);
            popupWindow.dismiss();
        });

        llUrdu.setOnClickListener(v -> {
            //选择源语言时不能与目标语言相同
            if (requestCode == 0 && mTargetType == 4) {
                return;
            }
            //选择目标语言时不能与源语言相同
            if (requestCode == 1 && mSourceType == 4) {
                return;
            }
            initType(4, requestCode);
            popupWindow.dismiss();
        });
        llFarsi.setOnClickListener(v -> {
            //选择源语言时不能与目标语言相同
            if (requestCode == 0 && mTargetType == 5) {
                return;
            }
            //选择目标语言时不能与源语言相同
            if (requestCode == 1 && mSourceType == 5) {
                return;
            }
            initType(5, requestCode);
            popupWindow.dismiss();
        });
    }

    /**
     * Follows the same popup pattern as the language picker, 179 dp wide, with the circle for
     * mTranslatorType marked. No row is refused: each sets the type, refreshes panel visibility
     * and closes the popup.
     */
    private void initTranslatorPopWindow(View view) {
        // 初始化popWindow布局
        View popupWindowView =
                LayoutInflater.from(getContext()).inflate(R.layout.popupwindow_translator, null, false);
        //参数为1.contentView 2.宽度 3.高度
        PopupWindow popupWindow =
                new PopupWindow(popupWindowView, AppUtils.dpToPx(getContext(), 179), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //点击外部关闭
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 条目选中
        LinearLayout llAll = popupWindowView.findViewById(R.id.ll_all);
        LinearLayout llChat = popupWindowView.findViewById(R.id.ll_chat);
        LinearLayout llGoogle = popupWindowView.findViewById(R.id.ll_google);
        LinearLayout llBaidu = popupWindowView.findViewById(R.id.ll_baidu);

        View circleAll = popupWindowView.findViewById(R.id.circle_all);
        View circleChat = popupWindowView.findViewById(R.id.circle_chat);
        View circleGoogle = popupWindowView.findViewById(R.id.circle_google);
        View circleBaidu = popupWindowView.findViewById(R.id.circle_baidu);
        //设置选中
        circleAll.setBackgroundResource
                (mTranslatorType == 1 ? R.drawable.language_circle : R.drawable.language_circle_not_check);
        circleChat.setBackgroundResource
                (mTranslatorType == 2 ? R.drawable.language_circle : R.drawable.language_circle_not_check);
        circleGoogle.setBackgroundResource
                (mTranslatorType == 3 ? R.drawable.language_circle : R.drawable.language_circle_not_check);
        circleBaidu.setBackgroundResource
                (mTranslatorType == 4 ? R.drawable.language_circle : R.drawable.language_circle_not_check);
        //设置pop位置
        popupWindow.showAsDropDown(view);
        llAll.setOnClickListener(v -> {
            mTranslatorType = 1;
            initTranslatorView();
            popupWindow.dismiss();
        });

        llChat.setOnClickListener(v -> {
            mTranslatorType = 2;
            initTranslatorView();
            popupWindow.dismiss();
        });

        llGoogle.setOnClickListener(v -> {
            mTranslatorType = 3;
            initTranslatorView();
            popupWindow.dismiss();
        });

        llBaidu.setOnClickListener(v -> {
            mTranslatorType = 4;
            initTranslatorView();
            popupWindow.dismiss();
        });
    }

    private void initTranslatorView() {
        // For example, type 1 shows all three panels, and type 3 shows only mLlGoogle while the
        // other two become GONE.
        mLlChat.setVisibility(mTranslatorType == 1 || mTranslatorType == 2 ? View.VISIBLE : View.GONE);
        mLlGoogle.setVisibility(mTranslatorType == 1 || mTranslatorType == 3 ? View.VISIBLE : View.GONE);
        mLlBaidu.setVisibility(mTranslatorType == 1 || mTranslatorType == 4 ? View.VISIBLE : View.GONE);
    }

    /**
     * Fetches the user's saved translations and shows them full-screen under view. Both early
     * returns re-enable mIvHistory, because the click handler disabled it before calling this. The
     * equal-types check matters because the pickers refuse equal types but initHistoryData does
     * not check for them.
     */
    private void initTranslateHistoryPopWindow(View view) {
        //用户未登录
        if (UserSettings.getUserId(getContext()).isEmpty()) {
            ToastUtils.showToastShort(getContext(), "请先登录");
            //数据请求太快防抖，解除防抖
            mIvHistory.setEnabled(true);
            mIvHistory.setFocusable(true);
            return;
        }
        //源语言不能与目标语言一致
        if (mSourceType == mTargetType) {
            //数据请求太快防抖，解除防抖
            mIvHistory.setEnabled(true);
            mIvHistory.setFocusable(true);
            ToastUtils.showToastShort(getContext(), "相同语言不能翻译");
            return;
        }

        // Hides the keyboard before the request, so it is down when the full-screen popup appears.
        mSoftKeyboardHelper.hideSoftKeyboard(view);

        //接口请求
        JSONObject params = new JSONObject();
        JSONObject paramsSign = new JSONObject();


        //获取时间戳
        long currentTime = System.currentTimeMillis();
        String timeStampStr = String.valueOf(currentTime);

        try {
            params.put("user_id", UserSettings.getUserId(getContext()));
            // user_type is vip_user for a pay state of 2 or more, so a state of 1 sends
            // normal_user.
            params.put("user_type", UserSettings.getPayState(getContext()) >= 2 ? "vip_user" : "normal_user");
            // device_id prefers getFUserId and falls back to DeviceInfoHelper.getDeviceID when
            // that is empty. The signature uses the same fallback, so both carry the same value.
            params.put("device_id", UserSettings.getFUserId(getContext()).isEmpty() ? DeviceInfoHelper.getDeviceID(getContext()) : UserSettings.getFUserId(getContext()));
            params.put("ts", timeStampStr);
            params.put("scene", "trans");
            // Asks for the first page with rows set to 1000, so a single reply is meant to carry
            // the whole list.
            params.put("page", 1);
            params.put("rows", 1000);
            //签名只用user_id、device_id和ts
            paramsSign.put("user_id", UserSettings.getUserId(getContext()));
            paramsSign.put("device_id", UserSettings.getFUserId(getContext()).isEmpty() ? DeviceInfoHelper.getDeviceID(getContext()) : UserSettings.getFUserId(getContext()));
            paramsSign.put("ts", timeStampStr);
        } catch (JSONException e) {
            // A failed put is only printed. The request still goes out with whatever fields were
            // added before the failure.
            e.printStackTrace();
        }
        //签名
        String paramsSignStr = ConnectRequestParameterHelper.getOrderSign1(paramsSign);
        // If signing throws, the exception is only printed, and the request is posted without a
        // sign field.
        try {
            params.put("sign", HmacSHA1Utils.getHmacSHA1URLSAFE(paramsSignStr, "YOUR_SIGN_KEY"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        conn = new ConnectionHttpsHelper();
        conn.completionListener = new ConnectionHelperListener() {
            @Override
            public void connectionGotData(JSONObject root) {
                // Ignores the reply if the fragment was detached in the meantime. Otherwise it
                // parses the reply and builds the popup inside runOnUiThread.
                if (getActivity() == null) return;
                try {
                    // Only code 0 builds the list. Any other code shows the server's message in a
                    // toast, and the finally block still re-enables the button.
                    if (root.getInt("code") == 0) {
                        Gson gson = new Gson();
                        HistoryBean bean = gson.fromJson(root.toString(), HistoryBean.class);
                        getActivity().runOnUiThread(() -> {
                            // 初始化popWindow布局
                            View popupWindowView =
                                    LayoutInflater.from(getContext()).inflate(R.layout.popupwindow_translate_history, null, false);
                            //参数为1.contentView 2.宽度 3.高度
                            PopupWindow popupWindow =
                                    new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                            //点击外部关闭
                            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            // 条目选中
                            RecyclerView rvTranslate = popupWindowView.findViewById(R.id.translate_rv);
                            RelativeLayout bgHistory = popupWindowView.findViewById(R.id.bg_history);
                            LinearLayout llHistory = popupWindowView.findViewById(R.id.ll_history);
                            //初始化列表
                            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                            //设置竖直：默认是竖直
                            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                            rvTranslate.setLayoutManager(layoutManager);
                            BaseQuickAdapter adapter =
                                    new BaseQuickAdapter<HistoryBean.DataBean.RowsBean, BaseViewHolder>(R.layout.item_translate_history, bean.getData().getRows()) {
                                        @Override
                                        protected void convert(BaseViewHolder holder, HistoryBean.DataBean.RowsBean row) {
                                            holder.setText(R.id.tv_time, row.getCreatedAt());
                                            // Each row shows its createdAt time and is labelled
                                            // with the prompt of its first result.
                                            holder.setText(R.id.tv_content, row.getRecord().getResult().get(0).getPrompt());
                                        }
                                    };
                            //绑定条目数据
                            rvTranslate.setAdapter(adapter);

                            //设置pop位置
                            popupWindow.showAsDropDown(view);
                            //绑定条目点击事件
                            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                    // position indexes the same rows list the adapter shows, so it
                                    // selects the tapped record. The popup closes before the
                                    // record is applied.
                                    popupWindow.dismiss();
                                    initHistoryData(bean.getData().getRows().get(position));
                                }
                            });
                            //防止点击消失
                            llHistory.setOnClickListener(v -> {
                            });
                            // Taps on the background dismiss the popup. The empty listener on
                            // llHistory keeps taps on the list area from reaching it.
                            bgHistory.setOnClickListener(v -> popupWindow.dismiss());
                        });
                    } else {
                        ToastUtils.showToastShort(getActivity(), root.getString("message"));
                    }
                } catch (JSONException je) {
                    // A missing or mistyped code or message is rethrown as an unchecked exception.
                    // The finally block runs first, so the button is still re-enabled.
                    throw new RuntimeException(je);
                } finally {
                    getActivity().runOnUiThread(() -> {
                        //数据请求太快防抖，解除防抖
                        mIvHistory.setEnabled(true);
                        mIvHistory.setFocusable(true);
                    });
                }
            }

            @Override
            public void connectionGotError(int errorCode) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(() -> {
                    //数据请求太快防抖，解除防抖
                    mIvHistory.setEnabled(true);
                    mIvHistory.setFocusable(true);
                });
                // 30500 gets the busy toast, and any other error is shown as its bare number. The
                // button is re-enabled first in both cases.
                if (errorCode == 30500) {
                    //接口请求频繁
                    ToastUtils.showToastShort(getActivity(), "请求人数过多，稍后请尝试");
                } else {
                    ToastUtils.showToastShort(getActivity(), "" + errorCode);
                }

            }
        };
        // Posts params, including sign, to the history query endpoint. The reply comes back
        // through the listener set above.
        conn.postRequest("https://api.dictionary-service.example/word_api/api_v3/chat/history/query", params);

    }

    //初始化历史记录

    final void initHistoryData(HistoryBean.DataBean.RowsBean bean) {
        // Restores a saved record. The two-letter from and to codes map back to types 1 to 5, and
        // an unknown code leaves that type as it was. The two types are not compared, so a record
        // could make them equal.
        switch (bean.getRecord().getFrom()) {
            case "zh":
                mSourceType = 1;
                break;
            case "en":
                mSourceType = 2;
                break;
            case "ar":
                mSourceType = 3;
                break;
            case "ur":
                mSourceType = 4;
                break;
            case "fa":
                mSourceType = 5;
                break;
        }
        switch (bean.getRecord().getTo()) {
            case "zh":
                mTargetType = 1;
                break;
            case "en":
                mTargetType = 2;
                break;
            case "ar":
                mTargetType = 3;
                break;
            case "ur":
                mTargetType = 4;
                break;
            case "fa":
                mTargetType = 5;
                break;
        }
        // Applies the new types to the tags, labels and speech settings before any text is filled
        // in.
        initSourceTv();
        initTargetTv();
        // The panels are cleared first, so an engine missing from the record shows empty rather
        // than an older reply.
        mTvChat.setText("");
        mTvGoogle.setText("");
        mTvBaidu.setText("");
        // The input box gets the prompt of the first result, the same text the history list showed
        // for this row.
        mEtContent.setText(bean.getRecord().getResult().get(0).getPrompt());
        // Each result fills the panel whose engine string matches. If an engine appears twice, the
        // later reply overwrites the earlier one.
        for (int i = 0; i < bean.getRecord().getResult().size(); i++) {
            if (bean.getRecord().getResult().get(i).getEngine().equals("chatgpt")) {
                mTvChat.setText(bean.getRecord().getResult().get(i).getReply());
            }
            if (bean.getRecord().getResult().get(i).getEngine().equals("google")) {
                mTvGoogle.setText(bean.getRecord().getResult().get(i).getReply());
            }
            if (bean.getRecord().getResult().get(i).getEngine().equals("baidu")) {
                mTvBaidu.setText(bean.getRecord().getResult().get(i).getReply());
            }
        }
    }

    /**
     * Binds every view field and must run before the rest of connectLayouts. mShareImageScrollView
     * is looked up inside mShareView, not in rootView.
     */
    private void initView(ViewGroup rootView) {
        mTvSourceLanguage = rootView.findViewById(R.id.source_language_tv);
        mTvTargetLanguage = rootView.findViewById(R.id.target_language_tv);
        mIvInterchange = rootView.findViewById(R.id.iv_interchange);
        mIconClear = rootView.findViewById(R.id.icon_clear);
        mTvTranslator = rootView.findViewById(R.id.tv_translator);

        //rebot
        mLlChat = rootView.findViewById(R.id.ll_chat);
        mTvChat = rootView.findViewById(R.id.tv_chat);
        mIvChatCopy = rootView.findViewById(R.id.iv_chat_copy);
        mIvChatSound = rootView.findViewById(R.id.iv_chat_sound);
        mIvChatShare = rootView.findViewById(R.id.iv_chat_share);
        mIvChatOpen = rootView.findViewById(R.id.iv_chat_open);

        //google
        mLlGoogle = rootView.findViewById(R.id.ll_google);
        mTvGoogle = rootView.findViewById(R.id.tv_google);
        mIvGoogleCopy = rootView.findViewById(R.id.iv_google_copy);
        mIvGoogleSound = rootView.findViewById(R.id.iv_google_sound);
        mIvGoogleShare = rootView.findViewById(R.id.iv_google_share);
        mIvGoogleOpen = rootView.findViewById(R.id.iv_google_open);

        //baidu
        mLlBaidu = rootView.findViewById(R.id.ll_baidu);
        mTvBaidu = rootView.findViewById(R.id.tv_baidu);
        mIvBaiduCopy = rootView.findViewById(R.id.iv_baidu_copy);
        mIvBaiduSound = rootView.findViewById(R.id.iv_baidu_sound);
        mIvBaiduShare = rootView.findViewById(R.id.iv_baidu_share);
        mIvBaiduOpen = rootView.findViewById(R.id.iv_baidu_open);

        //收起语音
        mIvRecord = rootView.findViewById(R.id.iv_record);
        mEtContent = rootView.findViewById(R.id.et_content);
        mLlRecordBg = rootView.findViewById(R.id.ll_record_bg);

        mRelStartRecord = rootView.findViewById(R.id.rel_start_record);
        mIvStartRecord = rootView.findViewById(R.id.iv_start_record);
        mLlStopRecord = rootView.findViewById(R.id.ll_stop_record);

        mTvStopRecordingAndTranslate = rootView.findViewById(R.id.tv_stop_recording_and_translate);
        mTvStopRecording = rootView.findViewById(R.id.tv_stop_recording);
        mIvHistory = rootView.findViewById(R.id.iv_history);
        //键盘完成按钮
        mRootRel = rootView.findViewById(R.id.root_rel);
        mBottomRel = rootView.findViewById(R.id.rl_bottom);
        mTvCancel = rootView.findViewById(R.id.tv_cancel);
        mTvSure = rootView.findViewById(R.id.tv_sure);

        mTvNotSupported = rootView.findViewById(R.id.not_supported_tv);

        mShareView = rootView.findViewById(R.id.share_image_layout);

        //报错
        mReportIv = rootView.findViewById(R.id.report_iv);
        mShareImageScrollView = mShareView.findViewById(R.id.share_image_scrollView);
    }

    /**
     * 语种左右交换
     */
    private void interchangeSourceTarget() {
        // Swaps the two types and then re-derives both sides. For example, source 1 and target 3
        // become source 3 (ar-AE, Arabic recognition) and target 1 (zh-CN, the Chinese voice). The
        // pair stays unequal.
        int source = mSourceType;
        mSourceType = mTargetType;
        mTargetType = source;
        initSourceTv();
        initTargetTv();

    }

    /**
     * type 1 shares the chat panel, 2 the google panel and 3 the baidu panel. Storage permissions
     * are asked for through the inherited requestPermissions, and a denial only shows a long
     * toast.
     */
    private void share(int type) {
        //分享
        requestPermissions(
                getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new RequestPermissionCallBack() {
                    @Override
                    public void denied() {
                        // 权限被拒绝
                        ToastUtils.showToastLong(getActivity(), getString(R.string.permission_get_failed_tips));
                    }

                    @Override
                    public void granted() {
                        TextView contentTv = mShareView.findViewById(R.id.content_tv);
                        TextView typeTv = mShareView.findViewById(R.id.trans_type_tv);
                        TextView transTv = mShareView.findViewById(R.id.trans_tv);
                        // The input text is always set. For a type outside 1 to 3, typeTv and
                        // transTv keep whatever an earlier share put there.
                        contentTv.setText(mEtContent.getText().toString());
                        switch (type) {
                            case 1:
                                typeTv.setText("AI翻译");
                                transTv.setText(mTvChat.getText().toString());
                                break;
                            case 2:
                                typeTv.setText("google翻译");
                                transTv.setText(mTvGoogle.getText().toString());
                                break;
                            case 3:
                                typeTv.setText("baidu翻译");
                                transTv.setText(mTvBaidu.getText().toString());
                                break;
                        }
                        //延时生成,确保分享信息显示了
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                // Runs after the 200 ms delay. The rendered bitmap is given to
                                // mShareHelper before share() is called, so setShareType and
                                // setShareImage must come first.
                                Bitmap longImage = GenerateLongBitmapHelper.getBitmapByScrollView(mShareImageScrollView, "#2064B3");
                                mShareHelper.setShareType(1);
                                mShareHelper.setShareImage(longImage);
                                //开始分享
                                mShareHelper.share();
                            }
                        }, 200);
                    }
                });

    }

    /**
     * Sends the report text with the same signed user_id, device_id and ts scheme as the other
     * requests. The signature covers only those three fields, not report_text.
     */
    private void transReport(String content) {
        //用户未登录
        if (UserSettings.getUserId(getActivity()).isEmpty()) {
            ToastUtils.showToastShort(getActivity(), "请先登录");
            return;
        }

        //判空
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToastShort(getActivity(), "请输入内容");
            return;
        }

        //接口请求
        JSONObject params = new JSONObject();
        JSONObject paramsSign = new JSONObject();


        //获取时间戳
        long currentTime = System.currentTimeMillis();
        String timeStampStr = String.valueOf(currentTime);

        try {
            params.put("user_id", UserSettings.getUserId(getActivity()));
            params.put("device_id", UserSettings.getFUserId(getActivity()).isEmpty() ? DeviceInfoHelper.getDeviceID(getActivity()) : UserSettings.getFUserId(getActivity()));
            params.put("ts", timeStampStr);
            params.put("report_text", content);
            paramsSign.put("user_id", UserSettings.getUserId(getActivity()));
            paramsSign.put("device_id", UserSettings.getFUserId(getActivity()).isEmpty() ? DeviceInfoHelper.getDeviceID(getActivity()) : UserSettings.getFUserId(getActivity()));
            paramsSign.put("ts", timeStampStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //签名
        String paramsSignStr = ConnectRequestParameterHelper.getOrderSign1(paramsSign);
        try {
            params.put("sign", HmacSHA1Utils.getHmacSHA1URLSAFE(paramsSignStr, "YOUR_SIGN_KEY"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The inherited sweetAlertDialog stays up until one of the two callbacks dismisses it.
        sweetAlertDialog.show();
        conn = new ConnectionHttpsHelper();
        conn.completionListener = new ConnectionHelperListener() {
            @Override
            public void connectionGotData(JSONObject root) {
                if (getActivity() == null) return;
                try {
                    // Code 0 and any other code both show the server's message. A JSON error is
                    // swallowed here, and the finally block still dismisses the dialog.
                    if (root.getInt("code") == 0) {
                        ToastUtils.showToastShort(getActivity(), root.getString("message"));
                    } else {
                        ToastUtils.showToastShort(getActivity(), root.getString("message"));
                    }
                } catch (JSONException je) {

                } finally {
                    sweetAlertDialog.dismiss();
                }
            }

            @Override
            public void connectionGotError(int errorCode) {
                if (getActivity() == null) return;
                // 30500 gets the busy toast, and any other error shows its number. The dialog is
                // dismissed first.
                sweetAlertDialog.dismiss();
                if (errorCode == 30500) {
                    //接口请求频繁
                    ToastUtils.showToastShort(getActivity(), "请求人数过多，稍后请尝试");
                } else {
                    ToastUtils.showToastShort(getActivity(), "" + errorCode);
                }

            }
        };
        conn.postRequest("https://api.dictionary-service.example/word_api/api_v3/user_report", params);

    }

    /*
     *
     * 翻译
     * */
    private void translate() {
        //判断用户是否登录
        if (UserSettings.getUserId(getContext()).isEmpty()) {
            ToastUtils.showToastShort(getContext(), "请先登录");
            return;
        }
        //判空
        if (TextUtils.isEmpty(mEtContent.getText().toString())) {
            // Only a truly empty input is rejected. Text made only of spaces passes and is sent
            // unchanged as prompt.
            ToastUtils.showToastShort(getContext(), "请输入内容");
            return;
        }
        //接口请求
        JSONObject params = new JSONObject();
        JSONObject paramsSign = new JSONObject();
        //获取时间戳
        long currentTime = System.currentTimeMillis();
        String timeStampStr = String.valueOf(currentTime);
        try {
            params.put("user_id", UserSettings.getUserId(getContext()));
            params.put("device_id", UserSettings.getFUserId(getContext()).isEmpty() ? DeviceInfoHelper.getDeviceID(getContext()) : UserSettings.getFUserId(getContext()));
            params.put("ts", timeStampStr);
            params.put("user_type", UserSettings.getPayState(getContext()) >= 2 ? "vip_user" : "normal_user");
            // Tags are cut at the first hyphen, so zh-CN sends zh and fa-IR sends fa. These are
            // the same codes initHistoryData maps back to types.
            params.put("from", mSourceLanguage.split("-")[0]);
            params.put("to", mTargetLanguage.split("-")[0]);
            params.put("prompt", mEtContent.getText().toString());
            params.put("scene", "trans");
            //签名只用user_id、device_id和ts
            paramsSign.put("user_id", UserSettings.getUserId(getContext()));
            paramsSign.put("device_id", UserSettings.getFUserId(getContext()).isEmpty() ? DeviceInfoHelper.getDeviceID(getContext()) : UserSettings.getFUserId(getContext()));
            paramsSign.put("ts", timeStampStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //签名
        String paramsSignStr = ConnectRequestParameterHelper.getOrderSign1(paramsSign);
        try {
            params.put("sign", HmacSHA1Utils.getHmacSHA1URLSAFE(paramsSignStr, "YOUR_SIGN_KEY"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Shown before posting. The data path dismisses it in its finally block on the UI thread,
        // and the error path dismisses it directly.
        sweetAlertDialog.show();
        conn = new ConnectionHttpsHelper();
        conn.completionListener = new ConnectionHelperListener() {
            @Override
            public void connectionGotData(JSONObject root) {
                if (getActivity() == null) return;
                try {
                    // Code 2 (daily quota used up) is parsed too, so its branch below is reached.
                    if (root.getInt("code") == 0 || root.getInt("code") == 2) {
                        Gson gson = new Gson();
                        TranslateBean bean = gson.fromJson(root.toString(), TranslateBean.class);
                        getActivity().runOnUiThread(() -> {
                            // Code 0 fills the matching panels. Nothing clears the panels first,
                            // so an engine missing from this reply keeps its earlier text.
                            if (bean.getCode() == 0) {
                                for (int i = 0; i < bean.getData().getResult().size(); i++) {
                                    if (bean.getData().getResult().get(i).getEngine().equals("chatgpt")) {
                                        mTvChat.setText(bean.getData().getResult().get(i).getReply());
                                    }
                                    if (bean.getData().getResult().get(i).getEngine().equals("baidu")) {
                                        mTvBaidu.setText(bean.getData().getResult().get(i).getReply());
                                    }
                                    if (bean.getData().getResult().get(i).getEngine().equals("google")) {
                                        mTvGoogle.setText(bean.getData().getResult().get(i).getReply());
                                    }
                                }
                            } else if (bean.getCode() == 2) {
                                ToastUtils.showToastShort(getActivity(), "当天免费次数已用完,普通用户每天可调用10次,付费用户每天可调用200次。");
                            } else {
                                ToastUtils.showToastShort(getActivity(), bean.getMessage());
                            }
                        });
                    } else {
                        // A code other than 0 or 2 skips parsing and shows the server's message
                        // directly.
                        ToastUtils.showToastShort(getActivity(), root.getString("message"));
                    }
                } catch (JSONException je) {
                    // A reply without a readable code or message is rethrown as an unchecked
                    // exception after the finally block dismisses the dialog.
                    throw new RuntimeException(je);
                } finally {
                    getActivity().runOnUiThread(() -> {
                        sweetAlertDialog.dismiss();
                    });
                }
            }

            @Override
            public void connectionGotError(int errorCode) {
                if (getActivity() == null) return;
                sweetAlertDialog.dismiss();
                // 30500 gets the busy toast, and any other error is shown as its bare number.
                if (errorCode == 30500) {
                    //接口请求频繁
                    ToastUtils.showToastShort(getActivity(), "请求人数过多，稍后请尝试");
                } else {
                    ToastUtils.showToastShort(getActivity(), "" + errorCode);
                }

            }
        };
        // Posts the signed params to the translate endpoint. The reply comes back through the
        // listener just set on this request's helper.
        conn.postRequest("https://api.dictionary-service.example/word_api/api_v3/chat/access/trans", params);

    }

}
