/*
 * Starts a recognition by taking a camera photo or picking a single image, after checking whether
 * the user may recognize another. Users with no user id, and signed-in users whose pay state is
 * below 2, need a positive remaining count, otherwise showChongzhiDialog offers the pay page; a
 * pay state of 2 or more skips the count. The camera path asks for CAMERA permission with request
 * code 1 and keeps the target file in photoPath, which survives recreation through the saved
 * state. onActivityResult treats request 1000 as the picker result and 1001, with RESULT_OK, as a
 * capture into photoPath, and both open CropPhotoActivity.
 */
package com.valsario.arabic.dictionary.Activities.scan;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.valsario.arabic.dictionary.Activities.Basic.BaseActivity;
import com.valsario.arabic.dictionary.Activities.Mine.level_2.PayDetailPageActivity;
import com.valsario.arabic.dictionary.Modules.UserSettings;
import com.valsario.arabic.dictionary.R;
import com.valsario.arabic.dictionary.util.PhotoPickerHelper;
import com.valsario.arabic.dictionary.util.PhotoUtil;
import com.valsario.arabic.dictionary.util.ToolbarHelper;

import java.io.File;
import java.util.List;

public class ScanActivity extends BaseActivity {

    private ImageView ivScan, ivChoose;
    /**
     * Result of the last picker return; only its first item is used.
     */
    private List<LocalMedia> photos;
    /**
     * File the camera was told to write to; onActivityResult passes it on for request 1001.
     */
    private String photoPath;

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

    @Override
    public void bindActions() {
        super.bindActions();
        // Worked cases: no user id and count 0 shows the dialog; signed in with pay state 2 opens
        // the camera even at count 0; signed in with pay state 1 and count 3 opens the camera.
        // This screen only reads the count, which CropPhotoActivity lowers when recognition
        // starts. The permission-then-camera step is repeated in three branches, so a change to it
        // must be made in each.
        ivScan.setOnClickListener(v -> {
            final int shibieTimes = UserSettings.getShibieTimes(this);
            if (TextUtils.isEmpty(UserSettings.getUserId(this))) {
                if (shibieTimes <= 0) {
                    showChongzhiDialog();
                } else {
                    // Without CAMERA, request 1 is made and onRequestPermissionsResult opens the
                    // camera once it is granted, so the user does not need to tap again.
                    if (ContextCompat.checkSelfPermission(ScanActivity.this, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(ScanActivity.this, new String[]{Manifest.permission.CAMERA},
                                1);
                    } else {
                        File photoFile = PhotoUtil.createFile(ScanActivity.this);
                        // photoPath is set before the camera starts so that the capture result can
                        // find the file.
                        photoPath = photoFile.getAbsolutePath();
                        PhotoUtil.showCamera(ScanActivity.this, photoFile);
                    }
                }
            } else {
                if (UserSettings.getPayState(this) >= 2) {
                    if (ContextCompat.checkSelfPermission(ScanActivity.this, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(ScanActivity.this, new String[]{Manifest.permission.CAMERA},
                                1);
                    } else {
                        File photoFile = PhotoUtil.createFile(ScanActivity.this);
                        photoPath = photoFile.getAbsolutePath();
                        PhotoUtil.showCamera(ScanActivity.this, photoFile);
                    }
                } else {
                    if (shibieTimes <= 0) {
                        showChongzhiDialog();
                    } else {
                        if (ContextCompat.checkSelfPermission(ScanActivity.this, Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(ScanActivity.this, new String[]{Manifest.permission.CAMERA},
                                    1);
                        } else {
                            File photoFile = PhotoUtil.createFile(ScanActivity.this);
                            photoPath = photoFile.getAbsolutePath();
                            PhotoUtil.showCamera(ScanActivity.this, photoFile);
                        }
                    }
                }
            }
        });
        // Uses the same gating as the camera button, but checks no permission; the picker opens
        // with request code 1000, which onActivityResult matches.
        ivChoose.setOnClickListener(v -> {
            final int shibieTimes = UserSettings.getShibieTimes(this);
            if (TextUtils.isEmpty(UserSettings.getUserId(this))) {
                if (shibieTimes > 0) {
                    PhotoPickerHelper.selectSinglePhoto(this,
                            1000, false, false);
                } else {
                    showChongzhiDialog();
                }
            } else {
                if (UserSettings.getPayState(this) >= 2) {
                    PhotoPickerHelper.selectSinglePhoto(this,
                            1000, false, false);
                } else {
                    if (shibieTimes > 0) {
                        PhotoPickerHelper.selectSinglePhoto(this,
                                1000, false, false);
                    } else {
                        showChongzhiDialog();
                    }
                }
            }
        });
    }

    @Override
    public void connectLayouts(ViewGroup parent) {
        super.connectLayouts(parent);
        setContentView(R.layout.activity_scan);
        ToolbarHelper.init(this, "识别", R.mipmap.back_nomal,
                v -> onBackPressed());
        ivScan = findViewById(R.id.iv_scan);
        ivChoose = findViewById(R.id.iv_choose);
    }

    /**
     * The positive button opens PayDetailPageActivity and the negative one only closes the dialog;
     * no count or pay state is changed here.
     */
    public void showChongzhiDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        //指定警告框的图标
        alertDialog.setIcon(R.mipmap.app_icon);
        //指定警告框的标题
        alertDialog.setTitle("提示");
        //指定警告框的消息
        alertDialog.setMessage("今日免费识别次数已用完，请明日再来。购买麦阿尼VIP,享无限次识别内容特权。");
//设置确定按钮
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "去开通", (dialog, which) -> {
            startActivity(new Intent(this, PayDetailPageActivity.class));
        });
//设置取消按钮
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "我再想想", (dialog, which) -> {
            dialog.dismiss();
        });
//显示警告框
        alertDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Only index 0 is checked because only CAMERA is requested. An interrupted
                // request comes back with empty arrays and does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 成功
                    File photoFile = PhotoUtil.createFile(ScanActivity.this);
                    photoPath = photoFile.getAbsolutePath();
                    PhotoUtil.showCamera(ScanActivity.this, photoFile);
                } else if (grantResults.length > 0) {
                    // 失败
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                        // 用户拒绝权限同时不再提示
                        new AlertDialog.Builder(ScanActivity.this)
                                .setTitle(R.string.get_permission_tip)
                                .setCancelable(false)
                                .setMessage(R.string.manually_get_permission_content)
                                .setPositiveButton(R.string.grant_btn, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Opens this app's details page in system settings, since
                                        // that is where CAMERA can still be granted once further
                                        // prompts are blocked.
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(),
                                                null);
                                        intent.setData(uri);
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
                                })
                                .show();
                    } else {
                        // Denied without blocking further prompts: only a toast is shown, so
                        // tapping scan again asks again.
                        Toast.makeText(this, "权限申请失败", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean result = resultCode == RESULT_OK;

        // The picker branch checks only that data is present, not the result code, and sends the
        // first item's path and size; the camera branch needs RESULT_OK and sends photoPath with
        // zero width and height.
        if (requestCode == 1000 && data != null) {
            photos = PictureSelector.obtainMultipleResult(data);
            startActivity(new Intent(this, CropPhotoActivity.class)
                    .putExtra("photo", photos.get(0).getPath())
                    .putExtra("width", photos.get(0).getWidth())
                    .putExtra("height", photos.get(0).getHeight()));
        } else if (result && requestCode == 1001) {
            startActivity(new Intent(this, CropPhotoActivity.class)
                    .putExtra("photo", photoPath)
                    .putExtra("width", 0)
                    .putExtra("height", 0));
        }
    }
}
