package com.yy1758.aibei.zhul;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.pridalor.platform.CustomUnityPlayerActivity;

import com.belvonia.gasdk.util.MD5Util;
import com.belvonia.loginsdk.GAMainActivity;
import com.welvinia.belvonia.GAMainActivityAPI;

import org.robolectric.Robolectric;

/** The game's side of the SDK in the tests: Unity's activity, setContext, and the SDK's screens. */
public final class SdkHost {
    public static final String APP_KEY = "k3y";
    public static int next = 0;

    public final String appId = "app" + (++next) + "x" + System.nanoTime() % 100000;
    public final Activity unity;

    public SdkHost() throws Exception {
        TestHost.reset();
        unity = Robolectric.buildActivity(CustomUnityPlayerActivity.class).setup().get();
        GAMainActivityAPI.Instance().setContext(unity, appId, APP_KEY, "ch1", "td1");
    }

    /** A unique account name, already on the server with that password and phone. */
    public String account(String password, String phone) throws Exception {
        String name = "user" + (System.nanoTime() % 100000000L);
        TestHost.server().addAccount(name, MD5Util.md5(password), phone);
        return name;
    }

    /** The SDK screen that was started, created as Android would. */
    public static GAMainActivity screen() {
        return Robolectric.buildActivity(GAMainActivity.class, TestHost.startedActivity(GAMainActivity.class)).setup().get();
    }

    /** Unity asks for the login screen; it opens as Android would. */
    public static GAMainActivity loginScreen() {
        GAMainActivityAPI.Instance().Login();
        TestHost.waitFor("idle", () -> true);
        GAMainActivity screen = screen();
        waitForTitle(screen, "账号登录");
        return screen;
    }

    /** Types the account and password on the login screen and taps login. */
    public static GAMainActivity login(String account, String password) {
        GAMainActivity screen = loginScreen();
        field(screen, "userView").setText(account);
        field(screen, "pwdView").setText(password);
        click(screen, "greenBtn");
        return screen;
    }

    public static <T extends View> T view(View root, String id) {
        int resId = root.getResources().getIdentifier(id, "id", root.getContext().getPackageName());
        T v = root.findViewById(resId);
        if (v == null) {
            throw new AssertionError("no view " + id);
        }
        return v;
    }

    public static <T extends View> T view(Activity activity, String id) {
        return view(activity.getWindow().getDecorView(), id);
    }

    /** The edit field of an included input row. */
    public static EditText field(Activity activity, String row) {
        return (EditText) view(activity, row).findViewWithTag("editText");
    }

    public static String title(Activity activity) {
        return ((TextView) view(activity, "title")).getText().toString();
    }

    /** Clicks and lets the UI thread and the requests it started finish what they post. */
    public static void click(Activity activity, String id) {
        view(activity, id).performClick();
        TestHost.waitFor("idle", () -> true);
    }

    /** Waits until the screen shows the view with that title. */
    public static void waitForTitle(Activity activity, String title) {
        TestHost.waitFor("title " + title, () -> {
            View t = activity.findViewById(activity.getResources().getIdentifier("title", "id", activity.getPackageName()));
            return t != null && title.equals(((TextView) t).getText().toString());
        });
    }
}
