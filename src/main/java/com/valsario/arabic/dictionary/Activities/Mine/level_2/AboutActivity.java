/*
 * Shows the app's version name and offers a button that starts an update check through the XUpdate
 * library. connectLayouts inflates the layout and binds the views, and bindActions wires the back
 * button. onCreate then fills the version label, so the views must already be bound by then.
 */
package com.valsario.arabic.dictionary.Activities.Mine.level_2;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valsario.arabic.dictionary.Activities.Basic.BaseActivity;
import com.valsario.arabic.dictionary.R;
import com.xuexiang.xupdate.XUpdate;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    // ==================================Definition Layouts================================
    private ImageButton ibBack;            // 返回上一页按钮
    private TextView versionCode;           // 版本号
    private Button checkUpdate;             // 版本更新按钮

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
    }

    /**
     * 初始化所有布局结构
     */
    @Override
    public void connectLayouts(ViewGroup container) {
        super.connectLayouts(container);
        setContentView(R.layout.activity_about_setting_page);
        versionCode = findViewById(R.id.version_code);
        checkUpdate = findViewById(R.id.btn_check_update);
        // The activity itself handles clicks on the update button, routed by view id in onClick,
        // while the back button gets its own listener in bindActions.
        checkUpdate.setOnClickListener(this);
        ibBack = findViewById(R.id.back_ib);
    }

    /**
     * 获取应用版本号
     * @return 版本号
     */
    public String getVersion() {
        // Reads versionName of this app's own package through PackageManager and prefixes it with
        // the R.string.version text. Any exception is printed and the method falls through to the
        // failure string instead of throwing.
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            String versionName = info.versionName;
            return getString(R.string.version) + versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getString(R.string.get_version_code_failed);
    }

    /**
     * 检测版本更新按钮点击事件
     * @param view
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.btn_check_update) {
            // Builds a one-off update request with the JSON endpoint, theme color and top image,
            // and update() starts the check; a click routed here from any other view id does
            // nothing.
            XUpdate.newBuild(this)
                    //设置url地址
                    .updateUrl("https://dictionary-app.example/apk/lastver.json")
                    //设置自定义主题颜色
                    .promptThemeColor((getResources().getColor(R.color.update_theme_color)))
                    //设置自定义背景图
                    .promptTopResId(R.mipmap.bg_update_top)
                    //执行
                    .update();

        }
    }

    /**
     * 初始化架构以及数据
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs versionCode already bound by connectLayouts before this line runs.
        versionCode.setText(getVersion());
    }

}
