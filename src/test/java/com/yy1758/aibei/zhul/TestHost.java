package com.yy1758.aibei.zhul;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.belvonia.stub.AccountServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The host's part in the tests: the account server, the main looper, Unity's messages. */
public final class TestHost {
    private static AccountServer server;

    private TestHost() {
    }

    /** The account server stand-in, started once; the SDK is pointed at it before its first use. */
    public static synchronized AccountServer server() throws Exception {
        if (server == null) {
            server = new AccountServer(0);
            System.setProperty("ga.baseurl", server.baseUrl());
        }
        return server;
    }

    /** Forgets the singletons an earlier test left, as a fresh process would. */
    public static void reset() throws Exception {
        String[] classes = {"cn.pridalor.platform.PlatformTool", "cn.pridalor.platform.CustomUnityPlayerActivity",
                "cn.pridalor.pay.alipay.AlipayBridge", "cn.pridalor.pay.mm.WXPayManager",
                "com.pridalor.slg.XunFeiMainActivity", "com.welvinia.belvonia.GAMainActivityAPI",
                "com.belvonia.loginsdk.GALoginSdk", "com.belvonia.loginsdk.GALoginSdkUtil",
                "com.belvonia.loginsdk.GAMainActivity", "com.bridanix.domain.GALoginAccoutInfo",
                "com.belvonia.gasdk.util.AccountInfo", "com.belvonia.gasdk.util.SharePerencesUtil",
                "com.belvonia.gasdk.util.PhoneInfo", "com.belvonia.view.DropdownView",
                "com.belvonia.center.GALoginCenter", "com.belvonia.center.GAAdverCenter",
                "com.belvonia.center.GAGSCenter", "com.belvonia.center.GAPaymentCenter",
                "com.belvonia.center.WeChatCenter", "com.belvonia.center.QQLoginCenter",
                "com.belvonia.center.payment.AlipayCenter", "com.belvonia.suspension.FxService"};
        for (String name : classes) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m)
                        && (f.getName().equals("instance") || f.getName().equals("mInstance") || f.getName().equals("mActivity"))) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        Field msgDic = Class.forName("cn.pridalor.tool.Msg.MsgTool").getDeclaredField("msgDic");
        msgDic.setAccessible(true);
        ((Map<?, ?>) msgDic.get(null)).clear();
        server();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until an activity of that class is started and returns its intent; others are skipped. */
    public static Intent startedActivity(Class<?> activity) {
        final Intent[] found = new Intent[1];
        waitFor("start of " + activity.getSimpleName(), () -> {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** What Unity received so far, each as "object.method(text)". */
    public static List<String> unity() {
        List<String> list = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            list.add(item.msg);
        }
        return list;
    }

    /** Waits until Unity received a message that starts with prefix, and returns it. */
    public static String unityMessage(String prefix) {
        final String[] found = new String[1];
        waitFor("Unity message " + prefix, () -> {
            for (String msg : unity()) {
                if (msg.startsWith(prefix)) {
                    found[0] = msg;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
