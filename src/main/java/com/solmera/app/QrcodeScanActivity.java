/*
 * Shows a full-screen scanner and returns the first non-empty decoded text to the calling
 * activity. The scanner view is set up in initView, restarted in onStart, halted in onStop and
 * released in onDestroy. The delegate callback a(String) either finishes the screen with the
 * result or shows a toast and keeps the screen open.
 */
package com.solmera.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.valsario.arabic.dictionary.R;
import com.mireno.android.utils.ToastUtil;
import com.solmera.app.util.Logger;

public class QrcodeScanActivity extends com.mireno.android.base.BaseActivity implements QRCodeView.Delegate {

    private QRCodeView scanView;

    @Override
    public void initWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(getActionBar() != null) {
            getActionBar().hide();
        }
    }

    @Override
    public View createContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_qrcode_scan, null);
    }

    @Override
    public void initView() {
        findViewById(R.id.imgBack).setOnClickListener(this);
        ((TextView)findViewById(R.id.txtTitle)).setText("扫一扫");

        // The cast needs the zxingview element in the layout to be a ZXingView, or it throws
        // ClassCastException.
        scanView = (ZXingView) findViewById(R.id.zxingview);
        scanView.setDelegate(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, so coming back from another screen repeats these calls on the
        // same view.
        scanView.c();
        scanView.a();
        scanView.e();
    }

    @Override
    public void onStop() {
        scanView.d();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        scanView.k();
        super.onDestroy();
    }

    private void vibrate2() {
        Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        // Needs the VIBRATE permission; without it this call throws SecurityException.
        vibrator.vibrate(200);
    }

    // Called with the decoded text of a scanned code
    @Override
    public void a(String result) {
        Logger.log(new Exception(), "result : " + result);
        vibrate2();
        // Runs on both branches and matches the last call in onStart.
        scanView.e();

        // isEmpty also treats null as empty, so a null decode only shows the toast.
        if(!TextUtils.isEmpty(result)) {
            // The caller reads the text from the "result" extra in onActivityResult.
            setResult(Activity.RESULT_OK, new Intent().putExtra("result",result));
            finish();
        } else {
            ToastUtil.getInstance().show("请使正确的二维码");
        }
    }

    // Called when the camera could not be opened
    @Override
    public void a() {
        ToastUtil.getInstance().show("打开相机出错");
    }

    @Override
    public boolean handleMessage(Message message) {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Finishing without setResult returns RESULT_CANCELED to the caller.
            case R.id.imgBack:
                finish();
                break;
        }
    }
}
