/*
 * Lets the user report a mistake in a word entry. onCreate builds the HTTPS and parameter helpers,
 * reads the word, its id and its translation from the intent, shows the word and translation, and
 * opens the soft keyboard on the input field. On submit, the text is trimmed and empty input is
 * refused with a toast. Otherwise a progress dialog is shown, an analytics event is recorded, a
 * fresh listener is set on the helper, and the report is posted. A reply with a data object shows
 * a success toast and leaves the screen. Any other outcome only closes the dialog. The keyboard is
 * hidden on pause, and the dialog is closed on destroy.
 */
package com.valsario.arabic.dictionary.Activities.Dictionary.level_3;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.valsario.arabic.dictionary.Activities.Basic.BaseActivity;
import com.valsario.arabic.dictionary.Beans.UserBean;
import com.valsario.arabic.dictionary.Interface.ConnectionHelperListener;
import com.valsario.arabic.dictionary.Modules.ConnectRequestParameterHelper;
import com.valsario.arabic.dictionary.Modules.ConnectionHttpsHelper;
import com.valsario.arabic.dictionary.Modules.ToastUtils;
import com.valsario.arabic.dictionary.Modules.TypefaceHelper;
import com.valsario.arabic.dictionary.Modules.WindowSoftInputModeHelper;
import com.valsario.arabic.dictionary.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * mistake submission
 */

public class WordErrorSubmitActivity extends BaseActivity {
    //back
    private Button ibBack;
    //submit
    private Button submitBtn;
    //word
    private String word;
    //vocabulary id
    private String wordId;
    //translation
    private String translation;

    private TextView wordLabel;

    private TextView meanLabel;

    private EditText userContent;
    //initialize network connection
    private ConnectionHttpsHelper helper;

    //initialize parameters to be passed in
    private ConnectRequestParameterHelper parameterHelper;

    /**
     * Trimming means whitespace-only input counts as empty, and no request is sent then.
     */
    private void submitContent(){
        String content = userContent.getText().toString().trim();
        if(!TextUtils.isEmpty(content)) {
            // sweetAlertDialog is inherited from BaseActivity. When it is null, the request still
            // goes out with no progress dialog.
            if(sweetAlertDialog != null){
                sweetAlertDialog.setTitleText("正在提交...");
                sweetAlertDialog.show();
            }
            MobclickAgent.onEvent(this,"error_report");
            // Assigned on every submit, replacing the listener from an earlier tap.
            helper.completionListener = new ConnectionHelperListener() {
                @Override
                public void connectionGotData(JSONObject json) {
                    // isShowing is checked on the callback's thread, but the dismiss itself is
                    // posted to the UI thread.
                    if ((sweetAlertDialog != null)
                            && (sweetAlertDialog.isShowing())) {
                        runOnUiThread(() -> sweetAlertDialog.dismiss());
                    }
                    // Success needs both a non-null reply and a non-null data object. Any other
                    // reply keeps the screen open, so the user can submit again.
                    if(json != null){
                        UserBean userBean = new Gson().fromJson(json.toString(), UserBean.class);
                        UserBean.Data data = userBean.getData();
                        if(data != null){
                            runOnUiThread(() -> {

                                ToastUtils.showToastShort(WordErrorSubmitActivity.this,"提交成功");
                                onBackPressed();
                            });
                        }
                    }
                }

                @Override
                public void connectionGotError(int errorCode) {
                    if ((sweetAlertDialog != null)
                            && (sweetAlertDialog.isShowing())) {
                        runOnUiThread(() -> sweetAlertDialog.dismiss());
                    }
                }
            };
            // Sent once the listener is in place, so a failure that comes back at once reaches it.
            // Sends the intent's wordId and word together with the user's text.
            helper.postRequest("https://dictionary.example/arabic_dict/api//word_report", parameterHelper.createErrorSubmitParamter(wordId, word, content));

        }else{
            ToastUtils.showToastShort(this,"提交内容为空");
        }
    }

    /**
     * Bind action
     */
    @Override
    public void bindActions() {
        super.bindActions();
        ibBack.setOnClickListener(v -> onBackPressed());
        submitBtn.setOnClickListener(v -> submitContent());
    }

    /**
     * Initialization interface
     */
    @Override
    public void connectLayouts(ViewGroup container) {
        super.connectLayouts(container);
        setContentView(R.layout.activity_word_error_submit);
        ibBack = findViewById(R.id.back_ib);
        submitBtn = findViewById(R.id.submit_btn);
        wordLabel = findViewById(R.id.error_text);
        meanLabel = findViewById(R.id.error_text_translation);
        userContent = findViewById(R.id.user_submit_content);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both helpers are created here, and submitContent depends on them; wordLabel and the
        // other views must already be bound before the texts below are set.
        helper = new ConnectionHttpsHelper(this);
        parameterHelper = new ConnectRequestParameterHelper(this);
        Intent intent = getIntent();
        word = intent.getStringExtra("word");
        wordId = intent.getStringExtra("word_id");
        translation = intent.getStringExtra("translation");
        wordLabel.setText(word);
        // The word gets the helper's typeface, and the translation keeps the layout's font.
        wordLabel.setTypeface(TypefaceHelper.getTypeface(WordErrorSubmitActivity.this,null));
        meanLabel.setText(translation);

        //Pop up the soft keyboard
        WindowSoftInputModeHelper.showKbTwo(WordErrorSubmitActivity.this,userContent,200);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closing the dialog here keeps it from outliving the activity's window.
        if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
            sweetAlertDialog.dismiss();
        }
    }

    /**
     Hide the soft keyboard
     */
    @Override
    protected void onPause() {
        // Hidden on every pause, matching the keyboard opened in onCreate, so it does not stay up
        // over the next screen.
        WindowSoftInputModeHelper.hintKbTwo(WordErrorSubmitActivity.this,userContent);
        super.onPause();
    }
}
