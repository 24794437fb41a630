/*
 * Shows text recognized from a scanned photo next to the photo, and lets the user edit it, copy
 * it, translate it or start a new scan. connectLayouts reads the intent extras into fields and
 * views. bindActions then wires the buttons to those views, so it needs connectLayouts to have run
 * first. A translation passes through a count check, a target-language dialog that sets `to`, and
 * post(). post() sends the text over HTTP and parses the reply on a worker thread, then hands it
 * to the main-thread handler for display. onPause writes the current text and translation back
 * into the history record keyed by `id`. A new scan goes from the camera or the album to
 * CropPhotoActivity, and this screen then finishes.
 */
package com.valsario.arabic.dictionary.Activities.scan;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.valsario.arabic.dictionary.Activities.Basic.BaseActivity;
import com.valsario.arabic.dictionary.Activities.Mine.level_2.PayDetailPageActivity;
import com.valsario.arabic.dictionary.App.MyApp;
import com.valsario.arabic.dictionary.Beans.FanyiResultBean;
import com.valsario.arabic.dictionary.Beans.PostFanyiBody;
import com.valsario.arabic.dictionary.Beans.ScanHistoryBean;
import com.valsario.arabic.dictionary.Modules.ToastUtils;
import com.valsario.arabic.dictionary.Modules.UserSettings;
import com.valsario.arabic.dictionary.R;
import com.valsario.arabic.dictionary.util.Loading;
import com.valsario.arabic.dictionary.util.PhotoPickerHelper;
import com.valsario.arabic.dictionary.util.PhotoUtil;
import com.valsario.arabic.dictionary.util.ToolbarHelper;
import com.umeng.analytics.MobclickAgent;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ScanResponseActivity extends BaseActivity {


    /**
     * Translated text and its container. The container stays hidden until a translation exists,
     * either passed in as "yiWen" or received from post().
     */
    public TextView tvYiwen;
    public LinearLayout llYiwen;

    private ImageView ivCopy, ivAdd, ivResult, ivFanyi;
    private TextView tvEdit;
    public EditText etResult;
    /**
     * Language extra from the intent. onPause stores it unchanged only while the text still equals
     * `result`.
     */
    private String language;
    /**
     * Recognized text as it arrived. onPause compares it with the field's current text to tell
     * whether the user edited it.
     */
    private String result;
    /**
     * Last parsed translation reply. It is assigned on the HTTP worker thread and read in the
     * handler.
     */
    public FanyiResultBean bean;
    /**
     * Code extra from the intent. The handler checks whether it contains "ar".
     */
    public String code;
    /**
     * Primary key of this scan's history record. It is -1 when the intent has no "id" extra.
     */
    private long id;
    /**
     * File the camera writes into. It is set before the camera starts so the 1001 result can find
     * the file, and it is saved across recreation.
     */
    private String photoPath;
    private Dialog dialog;
    /**
     * Remaining free-translation count, read fresh on each translate tap.
     */
    private int fyCount;
    private Dialog fanyiDialog;
    /**
     * Target language code appended to the request URL. Each option in the language dialog sets it
     * before calling post().
     */
    private String to = "";
    /**
     * Remaining free-recognition count, read fresh on each add tap.
     */
    private int sbCount;


    // Message 0: a translation has arrived and is shown below the text
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (bean != null) {
                        llYiwen.setVisibility(View.VISIBLE);
                        // Only the first translation of the first result item is read. For
                        // example, with code "ar" and a target of "ar", the field's own text is
                        // shown instead of the service output.
                        if (code.contains("ar") && bean.getData().get(0).getTranslations().get(0).getTo().contains("ar")) {
                            tvYiwen.setText(etResult.getText().toString());
                        } else {
                            tvYiwen.setText(bean.getData().get(0).getTranslations().get(0).getText());
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Photos returned by the album picker. Only the first one is used.
     */
    private List<LocalMedia> photos;


    private void post() {
        // The free count drops before the request is sent, so a failed call still uses one. For
        // example, a count of 3 is saved as 2 right away.
        UserSettings.saveFanyiTimes(this, UserSettings.getFanyiTimes(this) - 1);
        MobclickAgent.onEvent(this, "tap_translate");
        Loading.show(this, "翻译中...");
        List<PostFanyiBody> list = new ArrayList<>();
        PostFanyiBody postFanyiBody = new PostFanyiBody();
        postFanyiBody.setText(etResult.getText().toString());
        list.add(postFanyiBody);
        // The body is a one-element JSON array holding the field's current text, including any
        // edits.
        String jsonBody = new Gson().toJson(list);
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url("https://api.cognitive.microsofttranslator.com/translate?api-version=3.0&to=" + to)
                .post(RequestBody.create(MediaType.parse("application/json"), jsonBody))
                .addHeader("content-type", "application/json")
                .addHeader("ocp-apim-subscription-key", "YOUR_SUBSCRIPTION_KEY")
                .build();

        // enqueue returns at once and runs the callbacks on an OkHttp worker thread. That is why
        // success is passed on through the handler and not applied to views here.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Loading.dismiss();
                ToastUtils.showToastShort(ScanResponseActivity.this, "翻译失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only status 200 counts as success. Any other status closes the response and
                // shows the failure toast, the same as a network failure.
                if (response.code() == 200) {
                    Loading.dismiss();
                    bean = null;
                    // The service answers with a bare JSON array, wrapped here to fit FanyiResultBean
                    bean = new Gson().fromJson("{\"data\":" + response.body().string() + "}", FanyiResultBean.class);
                    // Posts to the handler, which was created on the main thread while the
                    // activity was built, so the views are updated there.
                    handler.sendEmptyMessage(0);
                } else {
                    response.close();
                    Loading.dismiss();
                    ToastUtils.showToastShort(ScanResponseActivity.this, "翻译失败");
                }
            }
        });
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera may outlive this screen, so the photo's path comes back with its state.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath");
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", photoPath);
    }

    /**
     * Runs each time the screen pauses and overwrites the stored record with what is on screen.
     * The translation is saved even if empty.
     */
    @Override
    public void onPause() {
        super.onPause();
        ScanHistoryBean bean = MyApp.getDaoInstant().getScanHistoryBeanDao().load(id);
        bean.setYiWen(tvYiwen.getText().toString());
        // If the text is unedited, the language is kept. If it was edited, the language field
        // receives the edited text itself.
        if (result.equals(etResult.getText().toString())) {
            bean.setLanguage(language);
        } else {
            bean.setLanguage(etResult.getText().toString());
        }
        bean.setResult(etResult.getText().toString());
        MyApp.getDaoInstant().getScanHistoryBeanDao().update(bean);
    }

    /**
     * Builds the photo-source sheet once and reuses it on later taps.
     */
    private void showDialog() {
        if (dialog == null) {
            dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
            View inflate = LayoutInflater.from(this).inflate(R.layout.bottom_image_select_dialog, null);
            inflate.findViewById(R.id.txtTakePhone).setOnClickListener(v -> {
                // Without camera permission, the request uses code 1 and
                // onRequestPermissionsResult continues the flow. With permission, the camera opens
                // at once.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
                } else {
                    File file = PhotoUtil.createFile(this);
                    photoPath = file.getAbsolutePath();
                    PhotoUtil.showCamera(this, file);
                }
            });
            inflate.findViewById(R.id.txtAlbum).setOnClickListener(v -> {
                // Request code 2000 is matched in onActivityResult.
                PhotoPickerHelper.selectSinglePhoto(this, 2000, false, false);
            });
            inflate.findViewById(R.id.txtCancel).setOnClickListener(v -> dialog.cancel());


            dialog.setContentView(inflate);
            Window window = dialog.getWindow();
            // Pins the sheet to the bottom edge at full width.
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.y = 0;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }
        dialog.show();
    }


    /**
     * Builds the target-language sheet once. Each language option closes the sheet and then starts
     * the translation.
     */
    private void showFanyiDialog() {
        if (fanyiDialog == null) {
            fanyiDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
            View inflate = LayoutInflater.from(this).inflate(R.layout.pop_fanyi_type, null);
            inflate.findViewById(R.id.tv_ar).setOnClickListener(v -> {
                to = "ar";
                // `to` must be set before post(), because post() reads it when building the URL.
                fanyiDialog.cancel();
                post();
            });
            inflate.findViewById(R.id.tv_zh).setOnClickListener(v -> {
                to = "zh-Hans";
                fanyiDialog.cancel();
                post();
            });

            inflate.findViewById(R.id.tv_en).setOnClickListener(v -> {
                to = "en";
                fanyiDialog.cancel();
                post();
            });

            inflate.findViewById(R.id.txtCancel).setOnClickListener(v -> {
                fanyiDialog.cancel();
            });

            fanyiDialog.setContentView(inflate);
            Window window = fanyiDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.y = 0;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }
        fanyiDialog.show();
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(etResult, 0);
    }


    @Override
    public void bindActions() {
        super.bindActions();
        // Without a user id, the sheet opens only if the recognition count is above zero. With a
        // user id and a pay state of 2 or more, it always opens. Otherwise the count decides. For
        // example, a signed-in user with pay state 1 and a count of 0 gets the recharge dialog.
        ivAdd.setOnClickListener(v -> {
            sbCount = UserSettings.getShibieTimes(this);
            if (TextUtils.isEmpty(UserSettings.getUserId(this))) {
                if (sbCount <= 0) {
                    showChongzhiDialog();
                } else {
                    showDialog();
                }
            } else {
                if (UserSettings.getPayState(this) >= 2) {
                    showDialog();
                } else {
                    if (sbCount <= 0) {
                        showChongzhiDialog();
                    } else {
                        showDialog();
                    }
                }
            }
        });
        ivCopy.setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // Copies the text and the translation joined by a newline. The second line is empty if
            // there is no translation yet.
            ClipData clip = ClipData.newPlainText("Label", etResult.getText().toString() + "\n" + tvYiwen.getText().toString());
            clipboard.setPrimaryClip(clip);
            ToastUtils.showToastLong(this, "文字已复制到剪切板上");
        });


        ivFanyi.setOnClickListener(v -> {
            // Applies the same gating as the add button, but uses the translation count and the
            // translation wording.
            fyCount = UserSettings.getFanyiTimes(this);
            if (TextUtils.isEmpty(UserSettings.getUserId(this))) {
                if (fyCount <= 0) {
                    showChongzhiDialog("翻译");
                } else {
                    showFanyiDialog();
                }
            } else {
                if (UserSettings.getPayState(this) >= 2) {
                    showFanyiDialog();
                } else {
                    if (fyCount <= 0) {
                        showChongzhiDialog("翻译");
                    } else {
                        showFanyiDialog();
                    }
                }
            }
        });

        tvEdit.setOnClickListener(v -> {

            // connectLayouts made the field unfocusable, so focus must be enabled again before
            // requesting it and showing the keyboard.
            etResult.setFocusable(true);
            etResult.setFocusableInTouchMode(true);
            etResult.requestFocus();
            showKeyboard();
        });
    }

    @Override
    public void connectLayouts(ViewGroup parent) {
        super.connectLayouts(parent);
        // The content view must be set before any findViewById below. These view fields are later
        // used by bindActions and onPause.
        setContentView(R.layout.activity_scan_result);
        ToolbarHelper.init(this, "识别", R.mipmap.back_nomal, v -> onBackPressed());
        tvYiwen = findViewById(R.id.tv_yiwen);
        ivResult = findViewById(R.id.iv_result);
        llYiwen = findViewById(R.id.ll_yiwen);
        ivAdd = findViewById(R.id.iv_add);
        ivFanyi = findViewById(R.id.iv_fanyi);
        ivCopy = findViewById(R.id.iv_copy);
        tvEdit = findViewById(R.id.tv_edit);
        etResult = findViewById(R.id.et_result);
        result = getIntent().getStringExtra("result");
        String file = getIntent().getStringExtra("file");
        language = getIntent().getStringExtra("language");
        code = getIntent().getStringExtra("code");
        id = getIntent().getLongExtra("id", -1);
        String yiWen = getIntent().getStringExtra("yiWen");
        // Loads the image from the "file" extra path.
        Glide.with(this).load(file).into(ivResult);
        etResult.setText(result);
        // The text stays read-only until the edit button is tapped.
        etResult.setFocusable(false);
        etResult.setFocusableInTouchMode(false);
        // A translation saved with the history record is shown at once. A null or empty one keeps
        // the section hidden.
        if (yiWen != null && !yiWen.equals("")) {
            llYiwen.setVisibility(View.VISIBLE);
            tvYiwen.setText(yiWen);
        } else {
            llYiwen.setVisibility(View.GONE);
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The album branch checks only for non-null data, not the result code. It forwards the
        // first photo's path and size to cropping, then closes this screen.
        if (requestCode == 2000 && data != null) {
            photos = PictureSelector.obtainMultipleResult(data);
            startActivity(new Intent(this, CropPhotoActivity.class).putExtra("photo", photos.get(0).getPath())
                    .putExtra("width", photos.get(0).getWidth())
                    .putExtra("height", photos.get(0).getHeight()));
            finish();
        }
        // The camera branch requires RESULT_OK. It passes the path saved in photoPath with a width
        // and height of 0.
        boolean isSuccess = (RESULT_OK == resultCode);
        if (isSuccess && requestCode == 1001) {
            startActivity(new Intent(this, CropPhotoActivity.class).putExtra("photo", photoPath)
                    .putExtra("width", 0)
                    .putExtra("height", 0));
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Code 1 matches the camera permission request in showDialog. When it is granted, the
            // same camera steps run as in the already-granted branch.
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    File file = PhotoUtil.createFile(this);
                    photoPath = file.getAbsolutePath();
                    PhotoUtil.showCamera(this, file);
                } else {
                    Toast.makeText(this, "权限申请失败", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    /**
     * Uses the "识别" wording, which is the one the add button needs.
     */
    public void showChongzhiDialog(){
        showChongzhiDialog("识别");
    }

    /**
     * Shown when the relevant free count is zero or less; what names it ("识别" or "翻译"). The
     * positive button opens the payment page, and the negative one only closes the dialog.
     */
    public void showChongzhiDialog(String what){

        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setIcon(R.mipmap.app_icon);
        alertDialog.setTitle("提示");
        alertDialog.setMessage("今日免费" + what + "次数已用完，请明日再来。购买麦阿尼VIP,享无限次" + what + "内容特权。");
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "去开通", (dialog, which) -> {
            startActivity(new Intent(this, PayDetailPageActivity.class));
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "我再想想", (dialog, which) -> {
            dialog.dismiss();
        });
        alertDialog.show();
    }
}
