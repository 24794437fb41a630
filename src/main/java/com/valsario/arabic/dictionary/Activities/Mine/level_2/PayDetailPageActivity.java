package com.valsario.arabic.dictionary.Activities.Mine.level_2;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valsario.arabic.dictionary.Activities.Basic.BaseActivity;
import com.valsario.arabic.dictionary.Adapters.UpgradeVIPAdapter;
import com.valsario.arabic.dictionary.Beans.PayResultVerifyBean;
import com.valsario.arabic.dictionary.Interface.ConnectionHelperListener;
import com.valsario.arabic.dictionary.Interface.PayDetailPageItemClickDelegate;
import com.valsario.arabic.dictionary.Modules.ConnectRequestParameterHelper;
import com.valsario.arabic.dictionary.Modules.ConnectionHttpsHelper;
import com.valsario.arabic.dictionary.Modules.ToastUtils;
import com.valsario.arabic.dictionary.Modules.UserSettings;
import com.valsario.arabic.dictionary.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开通VIP: what the membership gives, and buying it with WeChat Pay (item 0) or Alipay (item 1).
 * A pay way asks the server for an order and keeps its number and pay way for verifying (here,
 * in wxapi.WXPayEntryActivity, or at the next start in SplashActivity), then hands the order to
 * the payment app: WeChat, whose result comes back to WXPayEntryActivity, or Alipay, after which
 * the server is asked whether the order is paid. A paid user is shown PaySucceedPageActivity.
 */
public class PayDetailPageActivity extends BaseActivity implements PayDetailPageItemClickDelegate {
    /** The app id WeChat knows this app by, as in WXPayEntryActivity. */
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    /** order_type of the product sold here: the VIP membership (pay state 2). */
    private static final String ORDER_TYPE = "2";
    /** By item: the order endpoint, and the pay way SplashActivity verifies a stored order by. */
    private static final String[] ORDER_URLS = {
            "https://service.example/arabic_dict/api/wechat_pay_order",
            "https://service.example/arabic_dict/api/alipay_order"};
    private static final String[] PAY_TYPES = {"wechatPay", "aliPay"};

    private ImageButton ibBack;
    private ListView listView;
    private Button wechatPayBtn;
    private Button alipayBtn;
    private ConnectionHttpsHelper conn;
    private ConnectRequestParameterHelper jsonDataHelper;

    @Override
    public void connectLayouts(ViewGroup view) {
        super.connectLayouts(view);
        setContentView(R.layout.activity_pay_detail_page);
        ibBack = findViewById(R.id.back_ib);
        listView = findViewById(R.id.pay_detail_vip_function_list_view);
        wechatPayBtn = findViewById(R.id.wechat_pay_btn);
        alipayBtn = findViewById(R.id.alipay_btn);
    }

    @Override
    public void bindActions() {
        super.bindActions();
        ibBack.setOnClickListener(v -> onBackPressed());
        wechatPayBtn.setOnClickListener(v -> itemClicked(0));
        alipayBtn.setOnClickListener(v -> itemClicked(1));
    }

    @Override
    public void initDatas() {
        super.initDatas();
        conn = new ConnectionHttpsHelper(this);
        jsonDataHelper = new ConnectRequestParameterHelper(this);
        listView.setAdapter(new UpgradeVIPAdapter(this, getResources().getStringArray(R.array.pay_detail_vip_functions)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (UserSettings.getPayState(this) >= 2) {
            showPaidPage();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
            sweetAlertDialog.dismiss();
        }
    }

    private void showPaidPage() {
        startActivity(new Intent(this, PaySucceedPageActivity.class));
        finish();
    }

    private void showProgress(String title) {
        sweetAlertDialog.setTitleText(title);
        sweetAlertDialog.show();
    }

    /** Closes the progress dialog and says the server could not be reached. */
    private void serverFailed() {
        runOnUiThread(() -> {
            sweetAlertDialog.dismiss();
            ToastUtils.showToastShort(this, "服务器访问失败，请重试");
        });
    }

    /** A pay way is chosen: 0 WeChat Pay, 1 Alipay. */
    @Override
    public void itemClicked(int pos) {
        showProgress("正在创建订单...");
        conn.completionListener = new ConnectionHelperListener() {
            @Override
            public void connectionGotData(JSONObject reply) {
                JSONObject order = reply.optJSONObject("data");
                JSONObject error = reply.optJSONObject("error");
                runOnUiThread(() -> {
                    sweetAlertDialog.dismiss();
                    if (order == null) {
                        ToastUtils.showToastShort(PayDetailPageActivity.this, error != null ? error.optString("msg") : "创建订单失败");
                        return;
                    }
                    UserSettings.saveVerifyOrderNumber(PayDetailPageActivity.this, order.optString("order_number"));
                    UserSettings.saveVerifyOrderType(PayDetailPageActivity.this, PAY_TYPES[pos]);
                    if (pos == 0) {
                        payByWechat(order);
                    } else {
                        payByAlipay(order.optString("order_info"));
                    }
                });
            }

            @Override
            public void connectionGotError(int code) {
                serverFailed();
            }
        };
        conn.postRequest(ORDER_URLS[pos], jsonDataHelper.createRequestJsonDataForWechatPayOrAlipay(ORDER_TYPE));
    }

    /** Sends the order to WeChat; its result comes back to wxapi.WXPayEntryActivity. */
    private void payByWechat(JSONObject order) {
        IWXAPI api = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID);
        if (!api.isWXAppInstalled()) {
            ToastUtils.showToastShort(this, "请先安装微信客户端");
            return;
        }
        PayReq req = new PayReq();
        req.appId = WECHAT_APP_ID;
        req.partnerId = order.optString("partnerid");
        req.prepayId = order.optString("prepayid");
        req.nonceStr = order.optString("noncestr");
        req.timeStamp = order.optString("timestamp");
        req.packageValue = order.optString("package");
        req.sign = order.optString("sign");
        api.sendReq(req);
    }

    /** Pays the order in Alipay (a blocking call), then asks the server whether it is paid. */
    private void payByAlipay(String orderInfo) {
        showProgress("正在支付...");
        new Thread(() -> {
            new PayTask(this).payV2(orderInfo, true);
            verifyAlipayOrder();
        }).start();
    }

    private void verifyAlipayOrder() {
        JSONObject json = new JSONObject();
        try {
            json.put("order_number", UserSettings.getVerifyOrderNumber(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        conn.completionListener = new ConnectionHelperListener() {
            @Override
            public void connectionGotData(JSONObject reply) {
                PayResultVerifyBean bean = new Gson().fromJson(reply.toString(), PayResultVerifyBean.class);
                PayResultVerifyBean.Data data = bean.getData();
                runOnUiThread(() -> {
                    sweetAlertDialog.dismiss();
                    if (data != null && data.isOrder_result()) {
                        UserSettings.savePayState(PayDetailPageActivity.this, data.getOrder_type());
                        UserSettings.saveVipEndTime(PayDetailPageActivity.this, data.getEnd_time());
                        UserSettings.saveVerifyOrderNumber(PayDetailPageActivity.this, "");
                        UserSettings.saveVerifyOrderType(PayDetailPageActivity.this, "");
                        showPaidPage();
                    } else {
                        ToastUtils.showToastShort(PayDetailPageActivity.this, bean.getError() != null ? bean.getError().getMsg() : "支付未完成");
                    }
                });
            }

            @Override
            public void connectionGotError(int code) {
                serverFailed();
            }
        };
        conn.postRequest("https://service.example/arabic_dict/api/alipay_vertify_payment", json);
    }
}
