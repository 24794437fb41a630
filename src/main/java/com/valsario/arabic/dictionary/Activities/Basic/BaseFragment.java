/*
 * Base Android fragment that inflates a page layout chosen by a "type" argument, then runs the
 * subclass hooks connectLayouts, bindActions and initDatas in that order. It also gives its
 * subclasses shared services: runtime permission requests, status and navigation bar styling,
 * text-to-speech playback and continuous speech recognition. For playback, onSpeech builds a
 * synthesizer per request and hands a SpeakingRunnable to a single-thread executor, which streams
 * the synthesized PCM into the one AudioTrack made by initSpeech; the volatile stopped flag,
 * guarded by synchronizedObj, is how stopSynthesizing ends that loop. For recognition, a
 * MicrophoneStream feeds a SpeechRecognizer whose events rebuild the text of an EditText from the
 * content list, while a Handler cycles the microphone animation frames. initSpeech must run before
 * onSpeech, and speechConfig must exist before startRecord; lifecycle callbacks stop playback on
 * pause and release everything on destroy.
 */
package com.valsario.arabic.dictionary.Activities.Basic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.microsoft.cognitiveservices.speech.AudioDataStream;
import com.microsoft.cognitiveservices.speech.KeywordRecognitionModel;
import com.microsoft.cognitiveservices.speech.SpeechConfig;
import com.microsoft.cognitiveservices.speech.SpeechRecognizer;
import com.microsoft.cognitiveservices.speech.SpeechSynthesisOutputFormat;
import com.microsoft.cognitiveservices.speech.SpeechSynthesisResult;
import com.microsoft.cognitiveservices.speech.SpeechSynthesizer;
import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.valsario.arabic.dictionary.Activities.Basic.Interfaces.BasicLogicDelegates;
import com.valsario.arabic.dictionary.Activities.ai.MicrophoneStream;
import com.valsario.arabic.dictionary.App.MyApp;
import com.valsario.arabic.dictionary.Interface.RequestPermissionCallBack;
import com.valsario.arabic.dictionary.Modules.ToastUtils;
import com.valsario.arabic.dictionary.Modules.UserSettings;
import com.valsario.arabic.dictionary.R;
import com.valsario.arabic.dictionary.Views.CustomLoadingDialog.SweetAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Subclasses pick their layout by overriding getLayoutByName or checkFragmentType and fill in the
 * three view hooks; the speech and permission helpers here are called from those hooks.
 */
public class BaseFragment extends Fragment implements BasicLogicDelegates {

    /**
     * Tag shared by all recognition log lines, so they can be filtered together.
     */
    public static final String logTag = "reco 3";//用于语音识别日志
    /**
     * Static, so every instance of every subclass shares one cached pool;
     * setOnTaskCompletedListener blocks one of its threads for each future it waits on.
     */
    public static ExecutorService s_executorService = Executors.newCachedThreadPool();//多线程需要用到的线程池
    /**
     * Passed with every permission request made here and checked in onRequestPermissionsResult, so
     * results carrying any other request code are ignored there.
     */
    private final int mRequestCode = 1028;//运行时权限请求验证标识
    /**
     * Target of the recording animation; set by the three-argument startRecord and read by the
     * handler on every frame.
     */
    private ImageView voiceIV = null;//录音的ImageView
    /**
     * @desc 录音动画控制
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            // Each message n shows frame n+1 and schedules message n+1 after 280 ms, and 12 wraps
            // back to 1. The twelve frames voice_white_2 to voice_white_13 therefore loop every 12
            // × 280 = 3360 ms until finishRecording removes messages 1 to 12. The null checks let
            // the loop keep cycling without effect when no ImageView has been set.
            switch (msg.what) {
                case 1:
                    if (null != voiceIV)
                        voiceIV.setImageResource(R.drawable.voice_white_2);
                    handler.sendEmptyMessageDelayed(2, 280);
                    break;
                case 2:
                    if (null != voiceIV)
                        voiceIV.setImageResource(R.drawable.voice_white_3);
                    handler.sendEmptyMessageDelayed(3, 280);
                    break;
                case 3:
                    if (null != voiceIV)
                        voiceIV.setImageResource(R.drawable.voice_white_4);
                    handler.sendEmptyMessageDelayed(4, 280);
                    break;
                case 4:
                    if (null != voiceIV)
                        voiceIV.setImageResource(R.drawable.voice_white_5);
                    handler.sendEmptyMessageDelayed(5, 280);
                    break;
                case 5:
                    if (null != voiceIV)
                        voiceIV.setImageResource(R.drawable.voice_white_6);
                    handler.sendEmptyMessageDelayed(6, 280);
                    break;
                case 6:
                    if (null != voiceIV)
                        voiceIV.setImageResource(R.drawable.voice_white_7);
                    handler.sendEmptyMessageDelayed(7, 280);
                    break;
                case 7:
                    if (null != voiceIV)
                        voiceIV.setImageResource(R.drawable.voice_white_8);
                    handler.sendEmptyMessageDelayed(8, 280);
                    break;
                case 8:
                    if (null != voiceIV)
                        voiceIV.setImageResource(R.drawable.voice_white_9);
                    handler.sendEmptyMessageDelayed(9, 280);
                    break;
                case 9:
                    if (null != voiceIV)
                        voiceIV.setImageResource(R.drawable.voice_white_10);
                    handler.sendEmptyMessageDelayed(10, 280);
                    break;
                case 10:
                    if (null != voiceIV)
                        voiceIV.setImageResource(R.drawable.voice_white_11);
                    handler.sendEmptyMessageDelayed(11, 280);
                    break;
                case 11:
                    if (null != voiceIV)
                        voiceIV.setImageResource(R.drawable.voice_white_12);
                    handler.sendEmptyMessageDelayed(12, 280);
                    break;
                case 12:
                    if (null != voiceIV)
                        voiceIV.setImageResource(R.drawable.voice_white_13);
                    handler.sendEmptyMessageDelayed(1, 280);
                    break;
            }
        }
    };
    /**
     * Root view inflated in onCreateView; loadTheme and subclasses use it, so it is null before
     * then.
     */
    protected ViewGroup overallView;//当前页面的总布局
    /**
     * Set in onAttach; getContext falls back to the application instance while it is null.
     */
    protected Activity activity;//当前页面对应的Activity
    /**
     * Kept by setArguments; onCreateView reads its "type" entry to pick the layout.
     */
    protected Bundle bundle;//传入过来的参数
    /**
     * @desc 语音合成的相关对象
     */
    public SpeechConfig speechConfig = null;//语音配置对象
    /**
     * Replaced on every onSpeech call; each SpeakingRunnable keeps its own reference, so replacing
     * this field does not change a run already queued.
     */
    public SpeechSynthesizer synthesizer = null;//语音合成控制对象
    public KeywordRecognitionModel kwsModel = null;//关键词识别模型对象
    /**
     * Locale and voice-name pairs meant for the language and pronouncer arguments of onSpeech,
     * e.g. awen together with awen_sound.
     */
    public final String chinese = "zh-CN";
    public final String chinese_sound = "zh-CN-XiaoxiaoNeural";
    public final String english = "en-US";
    public final String english_sound = "en-US-JennyNeural";
    public final String awen = "ar-AE";
    public final String awen_sound = "ar-AE-FatimaNeural";
    public final String farsi = "fa-IR";
    public final String farsi_sound = "fa-IR-DilaraNeural";
    public final String urdu = "ur-IN";
    public final String urdu_sound = "ur-IN-GulNeural";
    /**
     * Set true only from a pool thread once startContinuousRecognitionAsync completes, and false
     * once a stop completes; startRecord checks it before starting.
     */
    public boolean continuousListeningStarted = false;//默认是没有在录音的
    public SpeechRecognizer reco = null;                        //语音识别控制对象
    public AudioConfig audioInput = null;                       //音频输入配置
    /**
     * Holds only final recognized phrases; partial results are added and then removed again in the
     * recognizing listener.
     */
    public ArrayList<String> content = new ArrayList<String>(); //保存所有的音频结果数据
    protected String fragmentName;//当前页面对应的Fragment的名称
    /**
     * Stored by requestPermissions and called from onRequestPermissionsResult, so a request must
     * be made through this class first.
     */
    private RequestPermissionCallBack mRequestPermissionCallBack;//运行时权限请求回调接口
    /**
     * ImageView from the latest onSpeech call; its icon shows icon_voice_end while playing and
     * icon_voice again once playback stops or ends.
     */
    private ImageView mSoundIv = null; //当前点击需要播放的ImageView
    /**
     * Created once in initSpeech as a 24 kHz mono 16-bit streaming track, matching the
     * Raw24Khz16BitMonoPcm synthesis format, and reused by every playback until onDestroy releases
     * it.
     */
    private AudioTrack audioTrack = null;//语音播放控制对象
    private final Object synchronizedObj = new Object(); //用于线程间同步stopped标志的锁对象
    /**
     * True while no playback is running. stopSynthesizing writes it, and so does SpeakingRunnable
     * at the start and end of each run; onSpeech and the playback loop read it on other threads,
     * hence volatile.
     */
    private volatile boolean stopped = false; //语音播放是否已停止的标志
    /**
     * Text of the latest onSpeech call, compared with the next call so that a repeat tap toggles
     * playback off.
     */
    private String lastContent = ""; //语音播放时的文本内容
    /**
     * Runs playbacks and the closing of old synthesizers one at a time in submission order, which
     * is what lets onSpeech close an old synthesizer only after the run using it has ended.
     */
    private ExecutorService singleThreadExecutor; //提供了一个线程执行声音播放音频
    /**
     * At most one stream is open at a time; createMicrophoneStream closes the old one before
     * making a new one.
     */
    private MicrophoneStream microphoneStream; //语音识别模块的音频流控制对象
    /**
     * Shown when a run starts synthesizing and dismissed once audio starts or the run ends.
     */
    protected SweetAlertDialog sweetAlertDialog;//提示正在合成语音的弹窗
    private SpeakingRunnable speakingRunnable;//用于线程池使用
    /**
     * Top of the visible display frame, measured in onCreateView, for subclasses that lay out
     * under the status bar.
     */
    protected int statusBarHeight;

    /**
     * append string
     *
     * @param text:string
     * @param replace:true replaces the text, false appends a new line
     * @param et:target EditText
     */
    private void appendTextLine(final String text,
                                final Boolean replace,
                                EditText et) {
        // Recognition events arrive on SDK threads, so the EditText is only touched on the UI
        // thread, and moving the selection to the end keeps the newest text in view. Example: with
        // "a" shown and replace false, the text "b" gives "a", a line separator, then "b".
        getActivity().runOnUiThread(() -> {
            if (replace) {
                et.setText(text);
            } else
                et.setText(et.getText().toString() + System.lineSeparator() + text);

            et.setSelection(et.getText().length());
        });
    }

    /**
     * @desc 先尝试从缓存中找这个文件，没有找到再到asset中找
     */
    private String copyAssetToCacheAndGetFilePath(String filename) {
        // 在缓存目录创建目标文件对象
        File cacheFile = new File(getContext().getCacheDir() + "/" + filename);
        // The asset is copied only on the first call; later calls return the cached path even if
        // the asset has changed. Any read or write error is rethrown unchecked.
        if (!cacheFile.exists()) {
            try {
                // 以InputStream的方式读入assets目录下目标文件
                InputStream is = getContext().getAssets().open(filename);
                // The whole asset is read into one buffer sized by available() and written out in
                // a single call.
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                // 实例化cacheFile对应的uri输出流
                FileOutputStream fos = new FileOutputStream(cacheFile);
                // 以OutputStream的方式往目标文件写入数据
                fos.write(buffer);
                is.close();
                fos.close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        // 返回缓存目录里指定文件的全路径
        return cacheFile.getPath();
    }

    /**
     * @param isShow
     * @desc 设置是否显示状态栏
     */
    private void setStatusBar(boolean isShow) {
        // isShow true lays the content out under the status bar, and false keeps it below the bar.
        // On KitKat only the translucent flag exists, so false pads the content's first child down
        // by the status bar height and true resets that padding to 0. From Lollipop the bar is
        // made transparent for true or colored colorPrimaryDark for false. Below KitKat nothing
        // changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (isShow) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            } else {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
            ViewGroup contentView = window.findViewById(Window.ID_ANDROID_CONTENT);
            View mContentView = contentView.getChildAt(0);
            if (mContentView != null) {
                int paddingTop = 0;
                if (!isShow) {
                    paddingTop = getStatusBarHeight(getActivity());
                }

                mContentView.setPadding(mContentView.getPaddingLeft(), paddingTop, mContentView.getPaddingRight(), mContentView.getPaddingBottom());
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (isShow) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(Color.TRANSPARENT);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            } else {
                window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimaryDark));
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    /**
     * @desc 停止正在播放的语音
     */
    private void stopSynthesizing() {
        // The icon reset is posted to the UI thread because this may be called from any thread.
        // Setting stopped under the lock makes the playback loop exit at its next check, and pause
        // plus flush drop audio already queued in the track, so sound stops at once instead of
        // after the buffer drains.
        getActivity().runOnUiThread(() -> {
            if (mSoundIv != null) {
                mSoundIv.setImageResource(R.mipmap.icon_voice);
            }
        });

        if (synthesizer != null) {
            synthesizer.StopSpeakingAsync();
        }

        if (audioTrack != null) {
            synchronized (synchronizedObj) {
                stopped = true;
            }

            audioTrack.pause();
            audioTrack.flush();
        }
    }

    /**
     * Create a new microphone stream
     *
     * @return Newly created microphone stream
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public MicrophoneStream createMicrophoneStream() {
        // Releasing first means a new recognition never leaves the previous stream open.
        releaseMicrophoneStream();

        microphoneStream = new MicrophoneStream();

        return microphoneStream;
    }

    /**
     * @param iv     录音控制的ImageView
     * @param iv2    录音动画的ImageView
     * @param lay    录音界面的布局
     * @param layout 录音界面的另一个布局
     * @desc 结束录音
     */
    public void finishRecording(ImageView iv, ImageView iv2, LinearLayout lay, LinearLayout layout) {
        // Stopping is asynchronous: the UI reset and the flag update run only after the stop
        // future completes, first on a pool thread and then posted to the UI thread. Removing
        // messages 1 to 12 clears the one pending animation step, which ends the loop, and the
        // frame goes back to voice_white_1. With no recognizer only the flag is cleared.
        if (reco != null) {
            Future<Void> task = reco.stopContinuousRecognitionAsync();

            //我们运用一个匿名对象来实现OnTaskCompletedListener接口，接受语音识别结束后的返回值。
            setOnTaskCompletedListener(task, result -> {
                Log.i(logTag, "Continuous recognition stopped.");

                getActivity().runOnUiThread(() -> {
                    lay.setVisibility(View.GONE);
                    layout.setVisibility(View.GONE);
                    iv.setImageResource(R.mipmap.sound_record);

                    if (handler != null) {
                        for (int i = 1; i < 13; i++) {
                            handler.removeMessages(i);
                        }
                    }

                    getActivity().runOnUiThread(() -> iv2.setImageResource(R.drawable.voice_white_1));
                });

                continuousListeningStarted = false;
            });
        } else {
            continuousListeningStarted = false;
        }
    }

    /**
     * @desc 需要重置或者初始化的界面控件与变量和适配器
     */
    @Override
    public void initDatas() {

    }

    /**
     * @desc 绑定布局控件的操作
     */
    @Override
    public void bindActions() {

    }

    /**
     * @param overallView
     * @desc 关联和当前页面相关的布局控件
     */
    @Override
    public void connectLayouts(ViewGroup overallView) {

    }

    /**
     * @return 当前上下文对象
     * @desc 如果fragment已经依附到activity环境中，就返回对应的activity, 否则就返回默认的全局上下文对象Context
     */
    @Override
    public Context getContext() {
        // Overrides the Fragment method so callers get a usable Context even before onAttach,
        // through the application instance.
        return activity == null ? MyApp.getInstance() : activity;
    }

    /**
     * @param argumentType 页面类型，未知类型返回字典页面
     * @return 传入的argumentType指定的fragment布局名指向的布局
     * @desc (子类添加布局)返回当前页面对应的布局
     */
    @LayoutRes
    protected int getLayoutByName(String argumentType) {
        // Maps the page type to its layout. An unknown or empty type, as when no arguments were
        // given, yields the dictionary layout.
        switch (argumentType) {
            case "dictionary":
                return R.layout.fragment_dictionary;

            case "discover":
                return R.layout.fragment_discover;

            case "mine":
                return R.layout.fragment_mine;

            case "translation":
                return R.layout.fragment_translation;

            case "translate":
                return R.layout.fragment_translate;

            case "composition":
                return R.layout.fragment_composition;

            case "study":
                return R.layout.fragment_study;

            case "reciting":
                return R.layout.fragment_reciting_study;

            default:
                return R.layout.fragment_dictionary;
        }
    }

    /**
     * @desc 通过Fragment的参数检查当前页面类型
     */
    protected String checkFragmentType(String argumentType) {
        // Returns its argument unchanged; subclasses can override it to change the type before
        // getLayoutByName sees it.
        return argumentType;
    }

    /**
     * @param fileName
     * @return 获取需根据语言环境加载的文件内容
     * @desc 读取assets中的内容，传入文件名
     */
    @Override
    public String getAssetsContent(String fileName) {
        // Returns null by default; subclasses that load assets override it.
        return null;
    }

    /**
     * @param activity
     * @return
     * @desc 获取状态栏高度(可见区域的顶部位置)
     */
    public int getStatusBarHeight(Activity activity) {
        // Uses the top edge of the window's visible display frame as the status bar height; e.g. a
        // 72 px status bar that is showing gives 72.
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }

    /**
     * @desc 初始化语音合成相关对象
     */
    public void initSpeech() {
        // Runs its setup only once per fragment. A non-null speechConfig means setup is done, so
        // later calls keep the existing executor and AudioTrack.
        if (speechConfig != null) {
            return;
        }

        singleThreadExecutor = Executors.newSingleThreadExecutor();
        speakingRunnable = new SpeakingRunnable();

        speechConfig = SpeechConfig.fromSubscription("YOUR_SPEECH_SUBSCRIPTION_KEY", "eastasia");
        speechConfig.setSpeechSynthesisOutputFormat(SpeechSynthesisOutputFormat.Raw24Khz16BitMonoPcm);
        // The buffer is twice the minimum size the platform reports for this format, and
        // MODE_STREAM lets the playback loop keep writing chunks as it reads them.
        audioTrack = new AudioTrack(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build(),
                new AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .setSampleRate(24000)
                        .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                        .build(),
                AudioTrack.getMinBufferSize(24000,
                        AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT) * 2,
                AudioTrack.MODE_STREAM, 0);
    }

    /**
     * @desc 加载主题
     */
    public void loadTheme() {
        // Theme 0 gives a white background and any other value gives #161616; overallView must
        // already be inflated.
        int color = UserSettings.getTheme(getActivity()) == 0 ? Color.parseColor("#ffffff") : Color.parseColor("#161616");
        overallView.setBackgroundColor(color);
    }

    /**
     * Caches the host activity so getContext can return it instead of the application context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * connectLayouts runs before bindActions and initDatas so subclasses can bind and fill the
     * views they found. The dialog and the status bar height are set up first, so all three hooks
     * can use them.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        fragmentName = this.getClass().getSimpleName();
        // bundle is set in setArguments. Without arguments or a type entry the type is empty, so
        // getLayoutByName falls back to its default.
        String fragmentType = bundle != null ? bundle.getString("type", "") : "";
        int layoutType = this.getLayoutByName(this.checkFragmentType(fragmentType));
        overallView = (ViewGroup) inflater.inflate(layoutType, container, false);
        sweetAlertDialog = new SweetAlertDialog(this.getContext());
        statusBarHeight = this.getStatusBarHeight(this.getActivity());
        this.connectLayouts(overallView);
        this.bindActions();
        this.initDatas();
        return overallView;
    }

    /**
     * Stops recognition and playback, then closes the synthesizer, the config and the track.
     * audioTrack is only set by initSpeech, which also creates singleThreadExecutor, so
     * shutdownNow has an executor to act on. An exception skips the remaining releases and is
     * swallowed so onDestroy itself does not throw.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            this.finishRecording();//结束语音识别
            this.stopSpeech();//释放资源

            if (synthesizer != null) {
                synthesizer.close();
            }

            if (speechConfig != null) {
                speechConfig.close();
            }

            if (audioTrack != null) {
                singleThreadExecutor.shutdownNow();
                audioTrack.flush();
                audioTrack.stop();
                audioTrack.release();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Playback stops whenever the page leaves the foreground; recognition keeps running.
     */
    @Override
    public void onPause() {
        super.onPause();

        try {
            this.stopSpeech();//释放资源
        } catch (Exception ex) {

        }
    }

    /**
     * Only the first denied permission is handled. If the user chose not to be asked again, the
     * rationale check is false and a dialog offers the app's settings page; its cancel button
     * exits the process, and dismissing the dialog reports denied. Otherwise denied is reported at
     * once.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        StringBuilder permissionBuilder = new StringBuilder();

        for (String tempPermission : permissions) {
            permissionBuilder.append(tempPermission + "\r\n");
        }

        if (requestCode == mRequestCode) {
            // An empty result means the request was interrupted, so nothing was granted.
            boolean isAllGranted = grantResults.length > 0;
            for (int i = 0; i < grantResults.length; i++) {
                // Handling stops at the first denied permission, so denied() is reported at most
                // once.
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    isAllGranted = false;
                    //检查如果用户选择了拒绝权限
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i])) {//不在提示的回调
                        //权限被回收后，每次请求运行时权限都会被拒绝并且下面的弹窗框不再弹出
                        //可以提示用户进入系统设置界面手动授权
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.get_permission_tip)
                                .setMessage(R.string.manually_get_permission_content)
                                .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Opens this app's details page in system settings, where
                                        // permissions can be granted by hand.
                                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                        intent.setData(uri);
                                        startActivity(intent);
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Declining here ends the whole process.
                                        System.exit(0);
                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        mRequestPermissionCallBack.denied();
                                    }
                                }).show();
                    } else {
                        //将权限设置回调给UI界面，让他直接回调UI界面的denied方法。
                        mRequestPermissionCallBack.denied();
                    }

                    break;
                }
            }

            if (isAllGranted) {
                mRequestPermissionCallBack.granted();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * @param value      需要合成的文字内容
     * @param iv         显示播放状态的ImageView
     * @param language   文本使用的语言
     * @param pronouncer 发音人的名字
     * @desc 文本合成语音的方法, 如果只是播放音频，那么audioTrack.play()、audioTrack.write和audioTrack.pause()依次执行即可。如果我们需要文本到语音的转化，我们会调用Speech替换掉write()函数的写入内容。
     */
    public void onSpeech(String value, ImageView iv, String language, String pronouncer) {
        //同一内容正在播放时再次点击则停止播放
        if (lastContent.equals(value) && !stopped) {
            // A second tap on the text that is still playing acts as a stop and starts nothing
            // new.
            stopSpeech();
            return;
        }
        //即正在播放时进入
        if (!stopped) {
            // A different text while playing stops the current run first; its loop sees stopped
            // and exits, so the newly queued run starts soon after.
            stopSpeech();
        }
        lastContent = value;
        //释放上一次的合成对象并重新创建
        if (synthesizer != null) {
            // Closed on the playback thread, after the run that may still be using them has ended.
            singleThreadExecutor.execute(speechConfig::close);
            singleThreadExecutor.execute(synthesizer::close);

            if (mSoundIv != null) {
                mSoundIv.setImageResource(R.mipmap.icon_voice);
            }
        }

        // Requires initSpeech first, because the executor and AudioTrack come from there. A fresh
        // config per call carries the chosen language and voice, and the recognition language set
        // here also applies to a later startRecord, which reuses speechConfig.
        speechConfig = SpeechConfig.fromSubscription("YOUR_SPEECH_SUBSCRIPTION_KEY", "eastasia");
        speechConfig.setSpeechSynthesisOutputFormat(SpeechSynthesisOutputFormat.Raw24Khz16BitMonoPcm);
        speechConfig.setSpeechRecognitionLanguage(language);
        speechConfig.setSpeechSynthesisVoiceName(pronouncer);
        // The null audio config keeps the synthesized audio in the result instead of sending it to
        // the default speaker, so SpeakingRunnable can stream it into audioTrack.
        synthesizer = new SpeechSynthesizer(speechConfig, null);

        // The runnable created below copies synthesizer when it is constructed, so it must be
        // built after the new synthesizer has been assigned.
        mSoundIv = iv;
        // Each call gets its own runnable, holding its text and this synthesizer. The single-thread
        // executor runs calls one after another, and the stop above ends the one already playing.
        speakingRunnable = new SpeakingRunnable();
        speakingRunnable.setContent(value);
        singleThreadExecutor.execute(speakingRunnable);
    }

    /**
     * Close the microphone stream
     */
    public void releaseMicrophoneStream() {
        // Nulling the field after close makes repeated calls do nothing.
        if (microphoneStream != null) {
            microphoneStream.close();
            microphoneStream = null;
        }
    }

    /**
     * @param context
     * @param permissions 需要请求验证的运行时权限(字符串数组)
     * @param callBack    UI界面的运行时权限回调接口
     * @desc 申请权限
     */
    public void requestPermissions(final Context context, final String[] permissions, RequestPermissionCallBack callBack) {
        // Checks the permissions in order. At the first one not granted it either explains and
        // then requests them all, or requests them all directly, and stops checking; the results
        // come back through onRequestPermissionsResult with mRequestCode. granted is called here
        // synchronously only when every permission is already granted, which includes an empty
        // array.
        mRequestPermissionCallBack = callBack;
        StringBuilder permissionBuilder = new StringBuilder();

        for (String tempPermission : permissions) {
            permissionBuilder.append(tempPermission + "\r\n");
        }

        boolean isAllGranted = true;

        for (String permission : permissions) {//循环运行时权限数组
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {//依次检查该数组包含的所有运行时权限的权限状态
                isAllGranted = false;
                Activity activity = (Activity) context;//此处的context必须是Activity
                //返回true说明用户拒绝了本次权限申请,但是没有勾选再也不提示并点击了不同意，每次重新申请都弹出下面的弹窗框
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {//步骤2:缺少权限是否提示过用户,也就是说系统权限弹窗框一旦被禁止，下次不会再弹出。
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.get_permission_tip)
                            .setMessage(R.string.get_permission_content)
                            .setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Requests the whole array again, not only the missing
                                    // permission.
                                    ActivityCompat.requestPermissions((Activity) context, permissions, mRequestCode);
                                }
                            })
                            .show();
                } else {//第一次运行时运行此处
                    //步骤3:申请权限，在这个方法内部点击同意或拒绝，最后也会回调 onRequestPermissionsResult()
                    ActivityCompat.requestPermissions(activity, permissions, mRequestCode);
                }

                break;
            }
        }

        if (isAllGranted) {//步骤1:检查当前权限,不进入步骤2、3
            mRequestPermissionCallBack.granted();
            return;
        }
    }

    /**
     * @param arguments 传过来的Fragment参数bundle包
     * @desc 接收传来的Fragment参数
     */
    @Override
    public void setArguments(Bundle arguments) {
        // Keeps a direct reference so onCreateView can read the type from bundle.
        super.setArguments(arguments);
        this.bundle = arguments;
    }

    /**
     * @desc 设置导航栏背景色
     */
    public void setNavigationBarColor() {
        // Has no effect before Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().setNavigationBarColor(this.getResources().getColor(R.color.colorPrimary));
        }
    }

    /**
     * @param future   需要等待完成的异步任务
     * @param listener 任务完成后的回调
     * @desc 在线程池中等待future完成，然后把结果交给listener
     */
    public <T> void setOnTaskCompletedListener(final Future<T> future, final OnTaskCompletedListener<T> listener) {
        // future.get blocks a pool thread until the task ends, and the listener then runs on that
        // same pool thread, not the UI thread, so listeners must post any view changes themselves.
        // If get throws, the listener is never called and the exception stays in the discarded
        // submit result.
        s_executorService.submit(() -> {
            final T result = future.get();

            (listener).onCompleted(result);

            return null;
        });
    }

    /**
     * @param s  语音识别返回的文本
     * @param et 最终结果返回的EditText
     * @desc 将解析的结果显示在UI界面
     */
    public void setRecognizedText(String s, EditText et) {
        // Always replaces the whole text, because callers pass the full joined transcript each
        // time.
        appendTextLine(s, true, et);
    }

    /**
     * @desc 切换语音识别语言类型(简单封装)
     */
    public void setSpeechLanguage(String s) {
        // Ignored until speechConfig exists; the next onSpeech replaces the config and sets its
        // own recognition language.
        if (speechConfig != null) {
            speechConfig.setSpeechRecognitionLanguage(s);
        }
    }

    /**
     * @desc 切换语音播放语言类型
     */
    public void setSpeechVoiceLanguage(String s) {
        // Rebuilds the synthesizer so the new voice takes effect; the old one is closed on the
        // playback executor, after any run queued before it. Unlike onSpeech, this uses the
        // one-argument constructor. Ignored until speechConfig exists.
        if (speechConfig != null) {
            speechConfig.setSpeechSynthesisVoiceName(s);
            if (synthesizer != null) {
                // Closed on the playback thread, after a run that may still be using it.
                singleThreadExecutor.execute(synthesizer::close);
            }
            synthesizer = new SpeechSynthesizer(speechConfig);
        }
    }

    /**
     * @desc 安卓6.0以上没有打开权限时，弹出的提示窗
     */
    public void showCheckPermissionDialog() {
        // Unlike the dialog in onRequestPermissionsResult, cancelling here only closes the dialog
        // and neither exits nor reports a result.
        new AlertDialog.Builder(getActivity()).setTitle(R.string.get_permission_tip)
                .setCancelable(false)
                .setMessage(R.string.manually_get_permission_content)
                .setPositiveButton(R.string.grant_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package",
                                getContext().getApplicationContext().getPackageName(), null));
                        startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * @param lay 已在录音时重新显示的布局
     * @param et  操作录音结果获取返回值来源的EditText控件
     * @param iv  显示录音动画的ImageView
     * @desc 开始录音
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void startRecord(LinearLayout lay, EditText et, ImageView iv) {
        // While recognition is running, only the recording layout is shown again, and no second
        // recognizer or animation loop is started.
        if (continuousListeningStarted) {
            lay.setVisibility(View.VISIBLE);
            return;
        }

        voiceIV = iv;
        handler.sendEmptyMessage(1);

        // Needs speechConfig from initSpeech or onSpeech; the recognizer takes its recognition
        // language from it. Any error is shown as a short toast instead of being thrown.
        try {
            content.clear();
            audioInput = AudioConfig.fromStreamInput(createMicrophoneStream());
            reco = new SpeechRecognizer(speechConfig, audioInput);

            // Partial text is shown after the final phrases so far and then removed, so content
            // keeps only finals. Example: content ["hello"] with partial "wor" shows "hello wor"
            // and leaves ["hello"].
            reco.recognizing.addEventListener((sender, recognitionEventArgs) -> {
                //语音识别
                final String text = recognitionEventArgs.getResult().getText();
                Log.i(logTag, "Intermediate result received: " + text);
                //本次录音结果的ArrayList对象
                content.add(text);
                final String s = TextUtils.join(" ", content);
                //录音结果显示在设置的EditText中
                setRecognizedText(s, et);
                //目的：不让这个数的长度增加
                content.remove(content.size() - 1);
            });

            // Final phrases are kept, so the shown text grows; e.g. "hello" and then "world" shows
            // "hello world".
            reco.recognized.addEventListener((sender, recognitionEventArgs) -> {
                String s = recognitionEventArgs.getResult().getText();
                Log.i(logTag, "Final result received: " + s);
                content.add(s);
                s = TextUtils.join(" ", content);
                setRecognizedText(s, et);
            });

            // The flag is set only after the start future completes, on a pool thread.
            setOnTaskCompletedListener(reco.startContinuousRecognitionAsync(), result -> {
                continuousListeningStarted = true;
            });
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            ToastUtils.showToastShort(getContext(), "startRecord " + ex.getMessage());
        }
    }

    /**
     * @desc 停止语音合成
     */
    public void stopSpeech() {
        // Swallows any error, for example when getActivity returns null, so lifecycle methods can
        // call it safely.
        try {
            stopSynthesizing();
        } catch (Exception ex) {

        }
    }

    /**
     * @desc 结束录音
     */
    public void finishRecording() {
        // Variant without views, used by onDestroy: it stops recognition and clears the flag but
        // leaves the animation and layouts as they are.
        if (reco != null) {
            Future<Void> task = reco.stopContinuousRecognitionAsync();

            //我们运用匿名对象实现OnTaskCompletedListener接口，接受语音识别返回的信息
            setOnTaskCompletedListener(task, result -> {
                Log.i(logTag, "Continuous recognition stopped.");
                continuousListeningStarted = false;
            });
        } else {
            continuousListeningStarted = false;
        }
    }

    /**
     * @param et 操作录音结果获取返回值来源的EditText控件
     * @desc 开始录音
     */
    public void startRecord(EditText et) {
        // Same flow as the three-argument startRecord, without the animation or layouts; a call
        // while listening does nothing.
        if (continuousListeningStarted) {
            return;
        }

        try {
            content.clear();
            audioInput = AudioConfig.fromStreamInput(createMicrophoneStream());
            reco = new SpeechRecognizer(speechConfig, audioInput);

            reco.recognizing.addEventListener((sender, recognitionEventArgs) -> {
                //语音识别
                final String text = recognitionEventArgs.getResult().getText();
                Log.i(logTag, "Intermediate result received: " + text);
                //本次录音结果的ArrayList对象
                content.add(text);
                final String s = TextUtils.join(" ", content);
                //录音结果显示在设置的EditText中
                setRecognizedText(s, et);
                //目的：不让这个数的长度增加
                content.remove(content.size() - 1);
            });

            reco.recognized.addEventListener((sender, recognitionEventArgs) -> {
                String s = recognitionEventArgs.getResult().getText();
                Log.i(logTag, "Final result received: " + s);
                content.add(s);
                s = TextUtils.join(" ", content);
                setRecognizedText(s, et);
            });

            setOnTaskCompletedListener(reco.startContinuousRecognitionAsync(), result -> {
                continuousListeningStarted = true;
            });
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            ToastUtils.showToastShort(getContext(), "startRecord " + ex.getMessage());
        }
    }

    /**
     * @desc 由语音合成类进行调用（ImageView）的使用不能放在非UI线程中
     */
    class SpeakingRunnable implements Runnable {
        /**
         * Text this run speaks; setContent sets it before the runnable is submitted.
         */
        private String content;
        // The synthesizer current when this run was made, kept when the field is later replaced.
        private final SpeechSynthesizer synthesizer = BaseFragment.this.synthesizer;

        @Override
        public void run() {
            try {
                // The track starts before any data arrives; in stream mode each later write is
                // then heard as it is queued.
                audioTrack.play();

                // Cleared here so the loop below runs; a stop that arrives later sets it again.
                synchronized (synchronizedObj) {
                    stopped = false;
                }

                // The loading dialog is shown only when an icon view exists.
                getActivity().runOnUiThread(() -> {
                    if (mSoundIv != null) {
                        mSoundIv.setImageResource(R.mipmap.icon_voice_end);
                        sweetAlertDialog.show();
                    }
                });

                // Blocks this thread until the synthesizer returns a result that audio can be
                // streamed from.
                SpeechSynthesisResult result = synthesizer.StartSpeakingTextAsync(content).get();
//               音频文本数据为流数据，故只能使用流形式合成播放。
                AudioDataStream audioDataStream = AudioDataStream.fromResult(result);// 从合成结果中得到流式数据
                // 2400 bytes of 16-bit mono audio at 24 kHz is 1200 samples, about 50 ms per
                // write.
                byte[] byteStream = new byte[2400];
                long readSize;// 在循环中使用流式数据结果到本段定义的字节数组中。
                // stopped is checked on every pass, so a stop takes effect within one chunk; the
                // dismiss is posted on every pass, not only the first.
                while (!stopped) {
                    getActivity().runOnUiThread(() -> sweetAlertDialog.dismiss());

                    readSize = audioDataStream.readData(byteStream);
                    if (readSize == 0) {
                        // 如果readSize为0，则表明它已到达流数据的末尾
                        break;
                    }
                    // 将数据写入扬声器移动到下一个缓冲区。
                    audioTrack.write(byteStream, 0, (int) readSize);
                }
                audioDataStream.close();
            } catch (Exception e) {
                Log.e("Speech Synthesis Demo", "unexpected " + e.getMessage());
                e.printStackTrace();
            } finally {
                // Marks playback finished, also after a failed synthesis or read, so a later
                // onSpeech with the same text plays it again instead of acting as a stop.
                synchronized (synchronizedObj) {
                    stopped = true;
                }
                // getActivity returns null once the fragment is detached, and in that case the UI
                // reset is skipped.
                Activity current = getActivity();
                if (current != null) {
                    current.runOnUiThread(() -> {
                        if (mSoundIv != null) {
                            mSoundIv.setImageResource(R.mipmap.icon_voice);
                        }
                        // Also when a stop came before the first chunk, so the loop never dismissed it.
                        sweetAlertDialog.dismiss();
                    });
                }
            }
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    /**
     * Callbacks given to setOnTaskCompletedListener run on a pool thread of s_executorService.
     */
    public interface OnTaskCompletedListener<T> {
        /**
         * Handles a task after it has completed
         *
         * @param result result of an ASYNC task
         */
        void onCompleted(T result);
    }
}
