/*
 * Tests the payment calls PlatformTool offers Unity by asserting on the messages that reach Unity
 * and on the intent sent to WeChat. Each test starts from TestHost.reset and a running
 * CustomUnityPlayerActivity, and TestHost records Unity messages and started activities. The
 * Alipay test runs the real SDK, which answers 4000 here. The WeChat test replays WeChat's answer
 * through WXPayEntryActivity.
 */
package cn.pridalor.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import cn.pridalor.platform.CustomUnityPlayerActivity;
import cn.pridalor.platform.PlatformTool;

import com.alipay.sdk.app.EnvUtils;
import com.yy1758.aibei.zhul.TestHost;
import com.yy1758.aibei.zhul.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.ProxySelector;
import java.time.Duration;

/** Payments that Unity starts: Alipay through the real SDK, WeChat through the WeChat stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UnityPaymentTest {
    private ProxySelector proxy;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        Robolectric.buildActivity(CustomUnityPlayerActivity.class).setup();
        // The default ProxySelector is saved here and restored in tearDown, so any change made
        // during the test does not outlive it.
        proxy = ProxySelector.getDefault();
        TestHost.keepOnThisMachine();
    }

    @After
    public void tearDown() {
        ProxySelector.setDefault(proxy);
    }

    @Test
    public void alipayAnswerReachesUnityAsJson() throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        PlatformTool.getInstance().AlipayPay("app_id=2021000000000000&biz_content=%7B%7D&sign=x");
        String msg = TestHost.unityMessage("ObjManager.AlipayAsyncCallback(");
        // The message has the form ObjManager.AlipayAsyncCallback(json), so the JSON is the text
        // between the first "(" and the last character.
        JSONObject result = new JSONObject(msg.substring(msg.indexOf('(') + 1, msg.length() - 1));
        assertEquals("4000", result.getString("resultStatus"));
        assertTrue(result.has("memo"));
        // The SDK must have stayed in its normal environment, not the sandbox.
        assertFalse(EnvUtils.isSandBox());
    }

    @Test
    public void weChatPayCarriesTheFieldsAndItsAnswerReachesUnity() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registering a package named com.tencent.mm makes WeChat appear installed to the app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);

        PlatformTool.getInstance().WeiXinPay("{\"appId\":\"wxa\",\"partnerId\":\"p1\",\"prepayId\":\"pre1\",\"nonceStr\":\"n1\","
                + "\"timeStamp\":\"1700000000\",\"packageValue\":\"Sign=WXPay\",\"sign\":\"s1\",\"extData\":\"e1\"}");
        // The pay request leaves as an activity intent for that package: each JSON field arrives
        // as a wx_pay_ extra, and appId also arrives as wx_appid.
        Bundle req = TestHost.startedActivity("WeChat", i -> "com.tencent.mm".equals(i.getPackage())).getExtras();
        assertEquals("wxa", req.getString("wx_pay_appid"));
        assertEquals("wxa", req.getString("wx_appid"));
        assertEquals("p1", req.getString("wx_pay_partnerid"));
        assertEquals("pre1", req.getString("wx_pay_prepayid"));
        assertEquals("n1", req.getString("wx_pay_noncestr"));
        assertEquals("1700000000", req.getString("wx_pay_timestamp"));
        assertEquals("Sign=WXPay", req.getString("wx_pay_package"));
        assertEquals("s1", req.getString("wx_pay_sign"));
        assertEquals("e1", req.getString("wx_pay_extdata"));

        // The intent started for WXPayEntryActivity is replayed into a real instance of it, and
        // its answer must reach Unity as WXPayResponse with errCode -2.
        Intent answer = TestHost.startedActivity(WXPayEntryActivity.class);
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
        String msg = TestHost.unityMessage("ObjManager.WXPayResponse(");
        assertEquals(-2, new JSONObject(msg.substring(msg.indexOf('(') + 1, msg.length() - 1)).getInt("errCode"));
    }

    @Test
    public void malformedWeChatPaySendsNothing() throws Exception {
        // Text that isn't JSON must start no activity, for WeChat or anything else.
        PlatformTool.getInstance().WeiXinPay("{not json");
        TestHost.waitFor("idle", () -> true);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
