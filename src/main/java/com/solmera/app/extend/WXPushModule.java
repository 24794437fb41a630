/*
 * Reads the stored "push_id" value, or "" if absent, and sends it to JS as a "getDeviceToken"
 * module event with status 0, "success" and a data map holding it under "token".
 */
package com.solmera.app.extend;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.mireno.android.utils.k;
import com.solmera.app.c.i;

import java.util.HashMap;
import java.util.Map;

public class WXPushModule extends WXModule {

    @JSMethod
    public void getDeviceToken(){

        String pushId = k.a().a("push_id", "");
        i.a(new Exception(), "pushId : "+pushId);

        Map<String , Object> result = new HashMap<>();
        Map<String, String> data = new HashMap<>();
        data.put("token", pushId);

        result.put("status", 0);
        result.put("errorMsg", "success");
        result.put("data", data);

        i.a(new Exception(), com.alibaba.a.e_2.a(result));
        mWXSDKInstance.fireModuleEvent("getDeviceToken", this, result);
    }

}
