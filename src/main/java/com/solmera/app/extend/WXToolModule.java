/*
 * Starts QrcodeScanActivity for a result under request code 0 when JS calls scan, then reports the
 * outcome through onActivityResult as a "scanQrcode" module event.
 */
package com.solmera.app.extend;

import android.app.Activity;
import android.content.Intent;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.solmera.app.QrcodeScanActivity;
import com.solmera.app.c.i;

import java.util.HashMap;
import java.util.Map;

public class WXToolModule extends WXModule {

    @JSMethod
    public void scan(){
        ((Activity)mWXSDKInstance.getContext()).startActivityForResult(new Intent(mWXSDKInstance.getContext(), QrcodeScanActivity.class), 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        i.a(new Exception(), "requestCode : "+requestCode+", resultCode : "+resultCode);
        // Other request codes are only logged and fire no event.
        switch (requestCode) {
            //二维码扫描
            case 0:
                Map<String , Object> result = new HashMap<>();
                // RESULT_OK gives status 0 with the "result" extra as data; any other result,
                // including cancel, gives status 9, "failure" and empty data, so JS gets an event
                // either way.
                if (resultCode == Activity.RESULT_OK) {
                    String ret = data.getStringExtra("result");
                    i.a(new Exception(), ret);

                    result.put("status", 0);
                    result.put("errorMsg", "success");
                    result.put("data", ret);
                } else {
                    result.put("status", 9);
                    result.put("errorMsg", "failure");
                    result.put("data", "");
                }
                mWXSDKInstance.fireModuleEvent("scanQrcode", this, result);
                break;
        }
    }
}
