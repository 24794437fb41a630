/*
 * Weex module that starts WeChat and Alipay payments and reports each result to script as a module
 * event named after the method. A success is sent as status 0 with errorMsg "success". payByWeixin
 * passes this module to c_2.a().a, sets hasRegister, then builds a PayReq from server JSON and
 * sends it; the outcome arrives later in onRecvNativeMessage. payByAlipay builds and signs order
 * parameters with j helpers and runs PayTask.payV2 on a background thread. It hands the result map
 * to handler, whose handleMessage fires the event.
 */
package com.solmera.app.extend;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.mireno.android.utils.n;
import com.solmera.app.WXPageActivity;
import com.solmera.app.c.i;
import com.solmera.app.c.j;
import com.solmera.app.c.k;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

/**
 * 支付模块 支持微信 支付宝
 */
public class WXPaymentModule extends WXModule {

    /**
     * Marks the Alipay result message; handleMessage ignores any other what value.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Set by payByWeixin, so onActivityStop makes its c_2.a().c call only when a c_2.a().a call
     * came before it, and then clears the flag.
     */
    private boolean hasRegister;


    /**
     * 微信支付，支付结果通过onRecvNativeMessage回调
     * @param obj 服务端返回的支付参数
     */
    @JSMethod
    public void payByWeixin(Object obj) {
        hasRegister=true;
        org.greenrobot.eventbus.c_2.a().a(this);
        IWXAPI api = WXAPIFactory.createWXAPI(mWXSDKInstance.getContext(), "YOUR_WEIXIN_APP_ID");

        // obj is turned into text with toString and parsed as JSON; the fields are read by these
        // exact lowercase keys, such as "partnerid" and "noncestr".
        com.alibaba.a.e_2 bodyToProcess = com.alibaba.a.a_2.b(obj.toString());

        PayReq req = new PayReq();
        req.appId = bodyToProcess.w("appid");
        req.partnerId = bodyToProcess.w("partnerid");
        req.prepayId = bodyToProcess.w("prepayid");
        req.nonceStr = bodyToProcess.w("noncestr");
        req.timeStamp = bodyToProcess.w("timestamp");
        req.packageValue = bodyToProcess.w("package");
        req.sign = bodyToProcess.w("sign");
        req.extData = "app data"; // optional
        // sendReq returns no payment outcome; that comes back later through onRecvNativeMessage.
        api.sendReq(req);
    }

    @Override
    public void onActivityStop() {
        i.e(new Exception());
        if (hasRegister) {
            org.greenrobot.eventbus.c_2.a().c(this);
            hasRegister=false;
        }
    }

    /**
     * 处理支付宝支付结果
     */
    public Handler handler=new Handler(){

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case SDK_PAY_FLAG:
                    Map<String,Object> data = new HashMap<>();

                    // msg.obj is the map returned by payV2; k wraps it and supplies the strings
                    // held in resultInfo and resultStatus.
                    k payResult = new k((Map<String, String>) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultInfo = payResult.c();

                    String resultStatus = payResult.a();

                    // 判断resultStatus 为9000则代表支付成功
                    i.a(new Exception(),"alipay.resultInfo : "+resultInfo+", alipay.resultStatus : "+resultStatus);
                    // Only "9000" is sent as status 0; any other status string is passed on
                    // unchanged as a String, so script sees a number on success but a string
                    // otherwise.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        data.put("status",0);
                        data.put("errorMsg","success");
                        n.a().a("支付成功");
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        data.put("status",resultStatus);
                        data.put("errorMsg","success");
                        n.a().a("支付失败");
                    }

                    // data is an empty string in both branches; the result info is only logged.
                    data.put("data","");
                    mWXSDKInstance.fireModuleEvent(
                            "payByAlipay",
                            WXPaymentModule.this,
                            data);
                    break;
                default:
                    break;
            }

        }
    };

    @JSMethod
    public void payByAlipay(String orderInfo) {


        i.a(new Exception(),"orderinfo : "+orderInfo);

        // rsa2 is true exactly when this literal is non-empty, and it is passed to both j.a calls
        // that build and sign the params.
        boolean rsa2 = ("YOUR_RSA2_PRIVATE_KEY".length() > 0);
        Map<String, String> params = j.a("YOUR_ALIPAY_APP_ID", rsa2,orderInfo);
        String orderParam = j.a(params);

        String sign = j.a(params, "YOUR_RSA2_PRIVATE_KEY", rsa2);

        // 完整的符合支付宝参数规范的订单信息
        final String payInfo = orderParam + "&" + sign;

        // The string handed to payV2 is the encoded params, then "&", then the signature.
        final String orderInfoTaobao = payInfo;//签好名的字符串
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // The instance context must be a WXPageActivity, or the cast throws
                // ClassCastException; payV2 waits for the result, so it runs on its own thread.
                PayTask alipay = new PayTask((WXPageActivity) mWXSDKInstance.getContext());
                Map<String, String> result = alipay.payV2(orderInfoTaobao, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // The result goes to handler's thread, where handleMessage fires the payByAlipay
                // event.
                handler.sendMessage(msg);
            }
        };
        new Thread(payRunnable).start();


    }





    /**
     * 接收来自activity发来的微信支付结果消息
     * @param event 包含了微信发来的resp
     */
    @org.greenrobot.eventbus.j(a = ThreadMode.MAIN)
    public void onRecvNativeMessage(com.mireno.android.b.a_2 event){
        // Only events whose a field equals "weixin.pay.result" are handled, and their b field is
        // then cast to BaseResp.
        if (event.a.equals("weixin.pay.result")){

            i.a(new Exception(),"eventType : "+event.a);
            BaseResp resp = (BaseResp) event.b;
            Map<String,Object> data = new HashMap<>();
            // errCode 0 is success; any other code is sent as the status with errorMsg "failure".
            if (resp.errCode==0) {
                data.put("status",0);
                data.put("errorMsg","success");
            } else {
                data.put("status",resp.errCode);
                data.put("errorMsg","failure");
            }
            data.put("data","");
            mWXSDKInstance.fireModuleEvent(
                    "payByWeixin",
                    this,
                    data);



        }

    }


}
