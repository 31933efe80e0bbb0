/*
 * Tests GAPaymentActivity as opened by GAMainActivityAPI.Pay. open requests a payment, lets queued
 * work run, and builds the started activity through a controller kept for delivering new intents
 * later. Small helpers read the payment type list, its selection marks, the pay button and the
 * loading spinner by view name. Tests cover the order display and selection, the zero-amount
 * refusal, the Alipay order request, and the WeChat path with and without its package, with
 * replies passed through WXPayEntryActivity back into the screen. setUp saves the default
 * ProxySelector before TestHost.keepOnThisMachine runs, and tearDown restores it.
 */
package com.belvonia.loginsdk;

import static com.yy1758.aibei.zhul.SdkHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.modelpay.PayResp;
import com.welvinia.belvonia.GAMainActivityAPI;
import com.yy1758.aibei.zhul.SdkHost;
import com.yy1758.aibei.zhul.TestHost;
import com.yy1758.aibei.zhul.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.net.ProxySelector;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/** The SDK's payment screen, with the real Alipay SDK and the WeChat stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaymentScreenTest {
    private SdkHost host;
    private ProxySelector proxy;
    private ActivityController<GAPaymentActivity> controller;
    private GAPaymentActivity screen;

    @Before
    public void setUp() throws Exception {
        host = new SdkHost();
        proxy = ProxySelector.getDefault();
        TestHost.keepOnThisMachine();
    }

    @After
    public void tearDown() {
        // Puts back the default saved in setUp so later tests in the same JVM see it.
        ProxySelector.setDefault(proxy);
    }

    private void open(int money) {
        // Money is in the smallest currency unit (600 is shown as 6.0 below), and the cp order id
        // embeds the amount, e.g. cp-600.
        GAMainActivityAPI.Instance().Pay(money, "钻石礼包", "u1", "role7", "s2", "cp-" + money);
        TestHost.waitFor("idle", () -> true);
        // Built from the intent Pay started; the controller is kept so answer() can hand a new
        // intent to this same instance.
        controller = Robolectric.buildActivity(GAPaymentActivity.class, TestHost.startedActivity(GAPaymentActivity.class)).setup();
        screen = controller.get();
    }

    private View item(int index) {
        return ((LinearLayout) view(screen, "paytypelayout")).getChildAt(index);
    }

    private boolean checked(int index) {
        // An item counts as chosen when its isSelected mark is visible.
        return view(item(index), "isSelected").getVisibility() == View.VISIBLE;
    }

    private Button payButton() {
        return view(screen, "pay");
    }

    private boolean spinning() {
        return view(screen, "sdk_login_loading_iv").getVisibility() == View.VISIBLE;
    }

    private static void installWeChat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void payOpensTheScreenWithTheOrderAndTellsTalkingData() {
        open(600);
        assertEquals("钻石礼包", ((TextView) view(screen, "productName")).getText().toString());
        // 600 in the smallest unit becomes 6.0 for both the price and the amount to pay.
        assertEquals("￥6.0", ((TextView) view(screen, "productPrice")).getText().toString());
        assertEquals("￥6.0", ((TextView) view(screen, "payNumber")).getText().toString());
        // The first payment type is chosen by default; clicking another moves the mark there.
        assertTrue(checked(0));
        assertFalse(checked(1));
        assertFalse(spinning());
        // Pay is reported as a log line under that tag that carries the role and the cp order id.
        assertTrue(ShadowLog.getLogsForTag("TalkingData").stream().anyMatch(l -> l.msg.equals("onPay role7 cp-600 1 CNY Undef")));

        item(1).performClick();
        assertTrue(checked(1));
        assertFalse(checked(0));
    }

    @Test
    public void zeroMoneyOpensNothing() {
        GAMainActivityAPI.Instance().Pay(0, "钻石礼包", "u1", "role7", "s2", "cp0");
        TestHost.waitFor("idle", () -> true);
        assertEquals("支付金额为0", ShadowToast.getTextOfLatestToast());
        // A zero amount shows a toast and starts no payment activity.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void alipayAsksTheServerForTheOrderAndAnUnpaidAnswerBringsThePayButtonBack() throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        open(600);
        payButton().performClick();
        // While the order is pending, the button is disabled and the spinner shows; both revert
        // when the unpaid reply arrives.
        assertFalse(payButton().isEnabled());
        assertTrue(spinning());

        TestHost.waitFor("Alipay's answer", () -> payButton().isEnabled());
        assertFalse(spinning());
        assertFalse(screen.isFinishing());
        // The last aliorder request carries the app id, the amount as text, the subject and a data
        // JSON holding the cp order id.
        List<Map<String, String>> orders = TestHost.server().received("aliorder");
        Map<String, String> order = orders.get(orders.size() - 1);
        assertEquals(host.appId, order.get("appid"));
        assertEquals("600", order.get("money"));
        assertEquals("钻石礼包", order.get("subject"));
        assertTrue(order.get("data").contains("\"order_id\":\"cp-600\""));
    }

    @Test
    public void weChatNotInstalledIsSaid() {
        open(600);
        item(1).performClick();
        payButton().performClick();
        // Without the package, a toast says so and the button and spinner stay as they were.
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertTrue(payButton().isEnabled());
        assertFalse(spinning());
    }

    /** WeChat's answer, delivered to the pay entry activity and on to the payment screen as Android would. */
    private void answer(Intent answer) {
        // The entry activity handles the reply and starts the payment screen again; newIntent
        // delivers that intent to the existing screen instead of building a new one.
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
        controller.newIntent(TestHost.startedActivity(GAPaymentActivity.class));
        TestHost.waitFor("idle", () -> true);
    }

    @Test
    public void weChatPayCarriesTheServersPrepayFieldsAndAnUnpaidAnswerBringsThePayButtonBack() {
        installWeChat();
        open(600);
        item(1).performClick();
        payButton().performClick();
        assertTrue(spinning());

        Bundle req = TestHost.startedActivity("WeChat", i -> "com.tencent.mm".equals(i.getPackage())).getExtras();
        // The request carries the app id prefixed with wx, the partner and prepay ids from the
        // server, the fixed package value, and a 32-character sign.
        assertEquals("wx" + host.appId, req.getString("wx_pay_appid"));
        assertEquals("1900000109", req.getString("wx_pay_partnerid"));
        assertTrue(req.getString("wx_pay_prepayid").startsWith("wx"));
        assertEquals("Sign=WXPay", req.getString("wx_pay_package"));
        assertEquals(32, req.getString("wx_pay_sign").length());

        // Passing the entry intent on as it was started yields the cancel toast, and the screen
        // stays open with its button enabled.
        answer(TestHost.startedActivity(WXPayEntryActivity.class));
        assertTrue(payButton().isEnabled());
        assertFalse(spinning());
        assertEquals("用户取消", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void paidWeChatAnswerClosesTheScreen() {
        installWeChat();
        open(600);
        item(1).performClick();
        payButton().performClick();
        TestHost.startedActivity(WXPayEntryActivity.class);

        PayResp paid = new PayResp();
        // errCode 0 marks the reply as paid; toBundle writes it into extras in the form the entry
        // activity reads.
        paid.errCode = 0;
        Bundle bundle = new Bundle();
        paid.toBundle(bundle);
        answer(new Intent().putExtras(bundle));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void closeForgetsTheChoice() {
        open(600);
        item(1).performClick();
        // Closing finishes the screen, and the next open starts again from the default first
        // choice.
        view(screen, "close").performClick();
        assertTrue(screen.isFinishing());

        open(300);
        assertTrue(checked(0));
        assertFalse(checked(1));
    }
}
