/*
 * Opens the VIP pay page from the Mine tab's banner and drives both payment buttons against the
 * local server. Each button records its order type and order number in UserSettings, and the user
 * still ends unpaid. A made-up WeChat result claiming success is fed into WXPayEntryActivity, and
 * the test shows that the saved pay state stays unpaid. The last two tests save a paid state
 * before opening the page, which makes the pay page hand off at once to the after-payment page:
 * once for a user with an id, once for a guest.
 */
package com.valsario.arabic.dictionary.Activities.Mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.valsario.arabic.dictionary.Activities.Mine.level_2.PayDetailPageActivity;
import com.valsario.arabic.dictionary.Activities.Mine.level_2.PaySucceedPageActivity;
import com.valsario.arabic.dictionary.Activities.User.Login.LoginActivity;
import com.valsario.arabic.dictionary.LocalServerRule;
import com.valsario.arabic.dictionary.Modules.UserSettings;
import com.valsario.arabic.dictionary.R;
import com.valsario.arabic.dictionary.Wait;
import com.valsario.arabic.dictionary.wxapi.WXPayEntryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Buying VIP from the Mine tab's banner, which always ends unpaid here; the page a paid user gets. */
@RunWith(RobolectricTestRunner.class)
public class VipPurchaseTest {
    @Rule
    public LocalServerRule local = new LocalServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Static because MineScreens builds its own main screen; it taps the buy banner and opens the
     * PayDetailPageActivity intent that the tap started.
     */
    private static PayDetailPageActivity openPayPage() {
        MineScreens mine = new MineScreens();
        mine.main.findViewById(R.id.skip_to_buy_ll).performClick();
        return mine.next(PayDetailPageActivity.class);
    }

    /** What the WeChat app hands back after a payment (test code standing in for WeChat). */
    private Intent wechatPayResult(int errCode) {
        // The response is written into a bundle, and MMessageActV2.send starts WXPayEntryActivity
        // with it; Robolectric records that start instead of running it, so the recorded intent is
        // taken, given the token extra, and returned for the test to build the activity from.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://pay";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        MMessageActV2.send(app, args);
        return shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
    }

    @Test
    public void buyingVipEndsUnpaid() {
        PayDetailPageActivity pay = openPayPage();
        pay.findViewById(R.id.alipay_btn).performClick();
        // The first button's request ends with the not-completed toast, leaving its order type
        // saved for later checking.
        Wait.until(() -> ShadowToast.showedToast("支付未完成"));
        assertEquals("aliPay", UserSettings.getVerifyOrderType(app));

        // The second button saves its own order type and order number before finding no WeChat
        // installed, so that order number can be compared once the result is handled.
        pay.findViewById(R.id.wechat_pay_btn).performClick();
        Wait.until(() -> ShadowToast.showedToast("请先安装微信客户端"));
        assertEquals("wechatPay", UserSettings.getVerifyOrderType(app));
        String order = UserSettings.getVerifyOrderNumber(app);

        // WeChat, on a phone that has it, reports the payment made; the server finds it unpaid
        WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class, wechatPayResult(0)).setup().get();
        // The entry activity finishes after handling the result; the order number is unchanged,
        // the pay state stays -1, and the pay page is still open.
        Wait.until(result::isFinishing);
        assertEquals(order, UserSettings.getVerifyOrderNumber(app));
        assertEquals(-1, UserSettings.getPayState(app));
        assertFalse(pay.isFinishing());
    }

    @Test
    public void paidUserGetsTheAfterPaymentPage() {
        // test code only: the user is set to paid
        UserSettings.savePayState(app, 2);
        // Unlike the guest in the next test, this user has a saved id, and the saved invitation
        // code is what the after-payment page is expected to show.
        UserSettings.saveUserId(app, "10001");
        UserSettings.saveInvitationCode(app, "A1B2C3");
        UserSettings.saveInvitationCodeStatus(app, 0);
        PayDetailPageActivity pay = openPayPage();
        // With pay state 2 saved, the pay page finishes during setup and starts the after-payment
        // page, which is built from that recorded intent.
        assertTrue(pay.isFinishing());
        PaySucceedPageActivity paid = MineScreens.open(pay, PaySucceedPageActivity.class);
        assertEquals("A1B2C3", ((TextView) paid.findViewById(R.id.invitation_code_label)).getText().toString());
        paid.findViewById(R.id.pay_succeed_page_function_intro_container).performClick();
        // Tapping the function intro opens a dialog whose list has five rows.
        assertEquals(5, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.pay_succeed_page_listView)).getCount());
    }

    @Test
    public void paidGuestIsAskedToBindAnAccount() {
        // No user id is saved in this test, so the after-payment page shows a dialog offering to
        // bind an account; its button finishes the page and starts the login screen.
        UserSettings.savePayState(app, 2);
        PaySucceedPageActivity paid = MineScreens.open(openPayPage(), PaySucceedPageActivity.class);
        MineScreens.tapInDialog(ShadowDialog.getLatestDialog(), "立即绑定账号");
        assertTrue(paid.isFinishing());
        MineScreens.open(paid, LoginActivity.class);
    }
}
