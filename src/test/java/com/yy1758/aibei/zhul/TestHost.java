package com.yy1758.aibei.zhul;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.belvonia.stub.AccountServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** The host's part in the tests: the account server, the main looper, Unity's messages. */
public final class TestHost {
    private static AccountServer server;
    private static final List<Intent> started = new ArrayList<Intent>();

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
        server();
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
                "com.belvonia.center.payment.AlipayCenter", "com.belvonia.suspension.FxService",
                "com.belvonia.loginsdk.GAPaymentActivity"};
        for (String name : classes) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m)
                        && Arrays.asList("instance", "mInstance", "mActivity", "seletedView").contains(f.getName())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        Field msgDic = Class.forName("cn.pridalor.tool.Msg.MsgTool").getDeclaredField("msgDic");
        msgDic.setAccessible(true);
        ((Map<?, ?>) msgDic.get(null)).clear();
        started.clear();
    }

    /** Routes every connection to a host other than this machine to a closed port here. */
    public static void keepOnThisMachine() {
        final List<Proxy> closed = Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                String host = uri.getHost();
                return host != null && (host.equals("127.0.0.1") || host.equals("localhost"))
                        ? Collections.singletonList(Proxy.NO_PROXY) : closed;
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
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

    /** Waits until an activity of that class is started and returns its intent. */
    public static Intent startedActivity(Class<?> activity) {
        return startedActivity(activity.getSimpleName(), intent -> intent.getComponent() != null
                && intent.getComponent().getClassName().equals(activity.getName()));
    }

    /** Waits until an intent that matches is started and returns it; the others stay for later. */
    public static Intent startedActivity(String what, Predicate<Intent> match) {
        final Intent[] found = new Intent[1];
        waitFor("start of " + what, () -> {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                started.add(next);
            }
            for (Intent intent : started) {
                if (match.test(intent)) {
                    started.remove(intent);
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** How many activities of that class were started and not yet taken. */
    public static int startedCount(Class<?> activity) {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            started.add(next);
        }
        int n = 0;
        for (Intent intent : started) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) {
                n++;
            }
        }
        return n;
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
