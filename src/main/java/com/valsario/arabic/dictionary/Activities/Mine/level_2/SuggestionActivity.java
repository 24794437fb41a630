/*
 * Feedback page where tapping copies either a fixed text or the stored user id to the clipboard.
 * onCreate fetches the ClipboardManager and user id after super.onCreate, and the click handlers
 * from bindActions read them later; the user-id row is hidden when no id is stored.
 */
package com.valsario.arabic.dictionary.Activities.Mine.level_2;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valsario.arabic.dictionary.Activities.Basic.BaseActivity;
import com.valsario.arabic.dictionary.Modules.ToastUtils;
import com.valsario.arabic.dictionary.Modules.UserSettings;
import com.valsario.arabic.dictionary.R;

/**
 * 意见反馈页
 */
public class SuggestionActivity extends BaseActivity {

    private TextView wechatTv;
    private TextView userIdTv;
    private RelativeLayout userIdContainer;
    private ImageButton ibBack;
    /**
     * Obtained in onCreate; when it is null each copy handler does nothing, not even the toast.
     */
    private ClipboardManager cm;
    private String userId;

    @Override
    public void bindActions() {
        super.bindActions();

        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        wechatTv.setOnClickListener(v -> {
            if (cm != null) {
                // Copies a fixed text regardless of what wechatTv displays, replacing the current
                // clipboard content.
                cm.setText("麦阿尼阿语词典");
                ToastUtils.showToastShort(this,"内容已复制到剪切板");
            }
        });

        userIdTv.setOnClickListener(v -> {
            if(cm != null){
                // Copies the id read in onCreate, not whatever text the view shows.
                cm.setText(userId);
                ToastUtils.showToastShort(this,"内容已复制到剪切板");
            }
        });
    }

    @Override
    public void connectLayouts(ViewGroup rootView) {
        super.connectLayouts(rootView);

        setContentView(R.layout.activity_suggestion_setting_page);
        ibBack = findViewById(R.id.back_ib);
        userIdContainer = findViewById(R.id.user_id_container);
        wechatTv = findViewById(R.id.wechat_tv);
        userIdTv = findViewById(R.id.user_id_tv);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        userId = UserSettings.getUserId(this);
        // TextUtils.isEmpty covers both null and ""; the whole container is hidden then, not just
        // the text view.
        if(TextUtils.isEmpty(userId)){
            userIdContainer.setVisibility(View.GONE);
        }
    }
}
