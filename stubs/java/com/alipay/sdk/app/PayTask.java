/*
 * Stand-in for the Alipay SDK's payment call (com.alipay.sdk.app.PayTask), a billing service. No
 * Alipay account or app is here to pay with, so every order comes back unpaid: resultStatus 4000
 * (payment failed), as Alipay reports it.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Blocks like the real call, so it is run off the main thread. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("memo", "订单支付失败");
        return result;
    }
}
