package com.yy1758.aibei.zhul;

import android.app.Activity;
import android.widget.TextView;

import cn.pridalor.platform.CustomUnityPlayerActivity;
import cn.pridalor.platform.ui.ActivityCheckNew;

import com.belvonia.loginsdk.GAMainActivity;
import com.welvinia.belvonia.GAMainActivityAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start, with Robolectric as Android and this class as the Unity engine: Android
 * launches ActivityCheckNew, which checks for an update and opens the Unity activity; the game's
 * scripts then start the login SDK against the account server stand-in on this machine and open
 * its login screen. Run it with: mvn test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        TestHost.reset();
        System.out.println("account server: " + TestHost.server().baseUrl());

        Robolectric.buildActivity(ActivityCheckNew.class).setup();
        Activity unity = Robolectric.buildActivity(CustomUnityPlayerActivity.class,
                TestHost.startedActivity(CustomUnityPlayerActivity.class)).setup().get();
        System.out.println("opened: " + unity.getClass().getSimpleName());

        GAMainActivityAPI.Instance().setContext(unity, "10001", "demo-key", "demo-channel", "demo-td");
        GAMainActivity screen = SdkHost.loginScreen();
        TextView title = SdkHost.view(screen, "title");
        System.out.println("opened: " + screen.getClass().getSimpleName() + " \"" + title.getText() + "\"");

        for (String message : TestHost.unity()) {
            System.out.println("Unity <- " + message);
        }
    }
}
