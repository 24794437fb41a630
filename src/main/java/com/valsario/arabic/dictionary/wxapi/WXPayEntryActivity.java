/*
 * Receives the WeChat Pay result that the WeChat SDK delivers to this activity. On success it
 * posts the pending order number to the server for verification. A confirmed order has its pay
 * state and VIP end time saved to UserSettings and the pending order data cleared. onCreate and
 * onNewIntent each pass their intent to api.handleIntent, which calls back onReq or onResp. The
 * sweetAlertDialog inherited from BaseActivity shows progress while the result is being verified.
 */
package com.valsario.arabic.dictionary.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.valsario.arabic.dictionary.Activities.Basic.BaseActivity;
import com.valsario.arabic.dictionary.Beans.PayResultVerifyBean;
import com.valsario.arabic.dictionary.Interface.ConnectionHelperListener;
import com.valsario.arabic.dictionary.Modules.ConnectionHttpsHelper;
import com.valsario.arabic.dictionary.Modules.ToastUtils;
import com.valsario.arabic.dictionary.Modules.UserSettings;
import com.valsario.arabic.dictionary.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";
    /**
     * Created in onCreate; onNewIntent uses it and so relies on onCreate having run first.
     */
    private IWXAPI api;

    /**
     * 连接布局方法，子类可以重写
     */
    @Override
    public void connectLayouts(ViewGroup parent) {
        super.connectLayouts(parent);
        setContentView(R.layout.wx_pay_entry_activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

        // Makes the SDK parse the launch intent and call onResp on this activity with the payment
        // outcome.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismisses the dialog so its window is not left attached after the activity is gone.
        if (null != sweetAlertDialog && sweetAlertDialog.isShowing()) {
            sweetAlertDialog.dismiss();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updates the stored intent so that later getIntent calls return the new result intent,
        // not the launch one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e(TAG, "微信返回的支付结果" + resp.errCode);
        // In the WeChat SDK, errCode 0 means the payment succeeded. Only 0 and -2 are handled, so
        // any other code leaves the activity open with no message.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == 0) {
            // 验证订单号
            JSONObject jsonObject = new JSONObject();
            // An empty value means there is no pending order to verify, which leads to the else
            // branch below.
            String order_number = UserSettings.getVerifyOrderNumber(WXPayEntryActivity.this);
            if (!TextUtils.isEmpty(order_number)) {
                if (null != sweetAlertDialog) {
                    sweetAlertDialog.setTitleText("验证支付结果...");
                    sweetAlertDialog.show();
                }
                try {
                    // The request body is a JSON object holding only the order number, for example
                    // {"order_number": "..."}.
                    jsonObject.put("order_number", order_number);
                    ConnectionHttpsHelper connectionHttpsHelper = new ConnectionHttpsHelper(this);
                    String url = "https://api.example/arabic_dict/api/wechat_vertify_payment";
                    connectionHttpsHelper.postRequest(url, jsonObject);
                    connectionHttpsHelper.completionListener = new ConnectionHelperListener() {
                        @Override
                        public void connectionGotData(JSONObject data) {
                            if (null != sweetAlertDialog && sweetAlertDialog.isShowing()) {
                                // The dismiss is posted with runOnUiThread so that the dialog is
                                // only touched on the UI thread.
                                runOnUiThread(() -> sweetAlertDialog.dismiss());
                            }
                            if (data != null) {

                                Gson gson = new Gson();
                                // Gson maps the whole response onto PayResultVerifyBean. Its data
                                // part holds the verified result, and its error part holds a
                                // message when there is no data.
                                PayResultVerifyBean bean = gson.fromJson(data.toString(), PayResultVerifyBean.class);
                                PayResultVerifyBean.Data data1 = bean.getData();
                                PayResultVerifyBean.Error error = bean.getError();
                                if (null != data1) {
                                    boolean order_result = data1.isOrder_result();
                                    int order_type = data1.getOrder_type();
                                    String end_time = data1.getEnd_time();
                                    // When the server confirms the order, order_type is stored as
                                    // the pay state and end_time as the VIP end time. The pending
                                    // number and type are then reset to empty strings, so a later
                                    // result finds no order to verify.
                                    if (order_result) {// 支付成功
                                        UserSettings.savePayState(WXPayEntryActivity.this, order_type);
                                        UserSettings.saveVipEndTime(WXPayEntryActivity.this, end_time);
                                        // 缓存数据置空
                                        UserSettings.saveVerifyOrderNumber(WXPayEntryActivity.this, "");
                                        UserSettings.saveVerifyOrderType(WXPayEntryActivity.this, "");

                                        runOnUiThread(() -> ToastUtils.showToastLong(WXPayEntryActivity.this, "支付成功"));
                                        finish();
                                    } else {
                                        // An unconfirmed order closes the screen without any
                                        // message.
                                        finish();
                                    }
                                } else {
                                    // With no data, only the server's error message is shown, and
                                    // the activity stays open.
                                    if (null != error) {
                                        ToastUtils.showToastShort(WXPayEntryActivity.this, error.getMsg());
                                    }
                                }
                            }
                        }

                        @Override
                        public void connectionGotError(int error) {
                            // A connection error only closes the dialog. The pending order number
                            // is kept, and the activity stays open.
                            runOnUiThread(() -> {
                                if (null != sweetAlertDialog && sweetAlertDialog.isShowing()) {
                                    sweetAlertDialog.dismiss();
                                }
                            });

                        }
                    };
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                if (null != sweetAlertDialog && sweetAlertDialog.isShowing()) {
                    runOnUiThread(() -> sweetAlertDialog.dismiss());
                }
                // With no saved order number, the result cannot be checked, so the user is asked
                // to log in again and the screen is left.
                ToastUtils.showToastShort(WXPayEntryActivity.this, "获取订单结果失败,请退出应用重新登录验证");
                onBackPressed();
            }
        } else if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == -2) {// 取消支付

            // -2 is the code that the branch comment above marks as a cancelled payment.
            if (null != sweetAlertDialog && sweetAlertDialog.isShowing()) {
                runOnUiThread(() -> sweetAlertDialog.dismiss());
            }
            ToastUtils.showToastShort(WXPayEntryActivity.this, "取消支付");
            onBackPressed();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Consuming Back means the hardware key cannot leave this screen while the result is
            // pending. onResp still exits itself through onBackPressed or finish.
            case KeyEvent.KEYCODE_BACK:
                return true;

            default:
                break;
        }
        // Any other key is reported as unhandled without being passed to the superclass.
        return false;
    }
}
