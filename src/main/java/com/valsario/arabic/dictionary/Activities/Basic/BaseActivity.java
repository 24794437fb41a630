/*
 * Base for the app's activities: onCreate locks portrait, records the class's simple name, builds
 * a loading dialog, measures the status bar, finds the window's content frame, then calls the
 * hooks connectLayouts, bindActions and initDatas in that order, so each hook can use what the one
 * before it set up. A shared permission flow links requestPermissions with
 * onRequestPermissionsResult through mRequestCode and the stored callback. Pause and resume report
 * page analytics once the first-run flag is cleared, and loadTheme and setNavigationBarColor
 * restyle the screen when called.
 */
package com.valsario.arabic.dictionary.Activities.Basic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.valsario.arabic.dictionary.Activities.Basic.Interfaces.BasicLogicDelegates;
import com.valsario.arabic.dictionary.Interface.RequestPermissionCallBack;
import com.valsario.arabic.dictionary.Modules.UserSettings;
import com.valsario.arabic.dictionary.R;
import com.valsario.arabic.dictionary.Views.CustomLoadingDialog.SweetAlertDialog;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends AppCompatActivity implements BasicLogicDelegates {

    /**
     * Evaluates to 1028 (0x404); as a final field set from a constant expression it is a
     * compile-time constant, which is what lets onRequestPermissionsResult use it as a case label.
     */
    protected final int mRequestCode = 0x400 + 4;
    /**
     * Set by each requestPermissions call and read again when the system reports the result, so a
     * later request replaces the callback of an earlier one.
     */
    protected RequestPermissionCallBack mRequestPermissionCallBack;
    protected Context mContext;
    /**
     * The window's content frame (android.R.id.content), found in onCreate; loadTheme paints it
     * and connectLayouts receives it.
     */
    protected ViewGroup overallView;
    protected String activityName;
    public SweetAlertDialog sweetAlertDialog;

    protected int statusBarHeight;

    @Override
    public String getAssetsContent(String fileName) {
        return null;
    }

    @Override
    public void connectLayouts(ViewGroup view) {

    }

    @Override
    public void bindActions() {

    }

    /**
     * get status bar height (px).
     *
     * @param context Context
     * @return status bar height (px)
     */
    private static int getStatusBarHeight(Context context) {
        // Looks up the platform's own "status_bar_height" dimension by name; getDimensionPixelSize
        // converts it to whole pixels for this device's density.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resourceId);
    }

    @Override
    public void initDatas() {

    }

    /**
     * 加载主题
     */
    public void loadTheme() {
        int color;
        // Theme 0 gives a white background and any other value a near-black one; overallView must
        // already be set, so call this only after onCreate.
        if (UserSettings.getTheme(BaseActivity.this) == 0) {
            color = Color.parseColor("#ffffff");
        } else {
            color = Color.parseColor("#161616");
        }
        overallView.setBackgroundColor(color);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mContext = this;
        activityName = getClass().getSimpleName();
        sweetAlertDialog = new SweetAlertDialog(this);
        statusBarHeight = getStatusBarHeight(this);
        overallView = findViewById(android.R.id.content);
        // connectLayouts finds views, bindActions attaches to them and initDatas loads data;
        // reordering these breaks subclasses such as ShareActivity, whose bindActions writes to a
        // view found in connectLayouts.
        connectLayouts(overallView);
        bindActions();
        initDatas();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page tracking is skipped while the first-run flag is still set; the page is named by
        // activityName, e.g. "ShareActivity".
        if (!UserSettings.getIsFirst(this)) {
            MobclickAgent.onPause(this);
            MobclickAgent.onPageEnd(activityName);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        StringBuilder permissionSb = new StringBuilder();
        for (String permission : permissions) {
            permissionSb.append(permission + "\r\n");
        }
        // An empty result means the request was interrupted, so nothing was granted.
        boolean granted = grantResults.length > 0;
        switch (requestCode) {
            case mRequestCode:
                //授予或者拒绝权限情况
                for (int index = 0; index < grantResults.length; index++) {
                    if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        //拒绝权限的是，是否需要提示用户申请权限的必要性  true：是   false：为不再提示才会返回false
                        if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.this, permissions[index])) {
                            if (mRequestPermissionCallBack != null) {
                                mRequestPermissionCallBack.denied();
                            }
                        }
                        break;
                    } else {
                        granted = true;
                    }
                }
                if (granted) {
                    if (mRequestPermissionCallBack != null) {
                        mRequestPermissionCallBack.granted();
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!UserSettings.getIsFirst(this)) {
            MobclickAgent.onResume(this);
            MobclickAgent.onPageStart(activityName);
        }
    }


    /**
     * Stores the callback, then checks each permission and stops at the first missing one. If a
     * rationale is due, a dialog's button launches the system request; otherwise it launches at
     * once. Either way the whole array is requested under mRequestCode, so the answer arrives in
     * onRequestPermissionsResult.
     */
    public void requestPermissions(final Context context, final String[] permissions, RequestPermissionCallBack requestPermissionCallBack) {
        mRequestPermissionCallBack = requestPermissionCallBack;
        StringBuilder permissionSb = new StringBuilder();
        for (String permission : permissions) {
            permissionSb.append(permission + "，");
        }
        boolean granted = true;
        for (String permission : permissions) {
            //检查权限
            int permissionState = androidx.core.content.ContextCompat.checkSelfPermission(context, permission);
            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(((Activity) context), permission)) { //true：是
                    new AlertDialog.Builder(context)
                            .setTitle(R.string.get_permission_tip)
                            .setMessage(R.string.get_permission_content)
                            .setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //没有权限，请求权限
                                    androidx.core.app.ActivityCompat.requestPermissions(((Activity) context), permissions, mRequestCode);
                                }
                            })
                            .show();
                } else {
                    //请求权限
                    androidx.core.app.ActivityCompat.requestPermissions(((Activity) context), permissions, mRequestCode);
                }
                break;
            } else {
                granted = true;
            }
        }
        // When every permission is already held, granted() runs synchronously inside this call;
        // when one is missing, denied() runs here at once, and granted() may follow later from
        // onRequestPermissionsResult.
        if (granted) {
            if (mRequestPermissionCallBack != null) {
                mRequestPermissionCallBack.granted();
            }
        } else {
            if (mRequestPermissionCallBack != null) {
                mRequestPermissionCallBack.denied();
            }
        }
    }

    public void setNavigationBarColor() {
        // Window.setNavigationBarColor exists only from API 21, so older devices keep their
        // default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Do something for lollipop and above versions
            Window window = getWindow();
            window.setNavigationBarColor(getResources().getColor(R.color.colorPrimary));
        }
    }

}
