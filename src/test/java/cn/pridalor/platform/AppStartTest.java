/*
 * Checks that launching ActivityCheckNew leads to CustomUnityPlayerActivity, which becomes Unity's
 * current activity and shows its start loading view.
 */
package cn.pridalor.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import cn.pridalor.platform.ui.ActivityCheckNew;

import com.unity3d.player.UnityPlayer;
import com.yy1758.aibei.zhul.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Before
    public void setUp() throws Exception {
        TestHost.reset();
    }

    @Test
    public void launcherEndsInUnityActivityWithLogo() {
        // setup runs the launcher through create, start and resume, so its onward start has
        // happened by the next line.
        Robolectric.buildActivity(ActivityCheckNew.class).setup();
        // The Unity activity is built from the intent the launcher started, as the system would
        // build it.
        Intent main = TestHost.startedActivity(CustomUnityPlayerActivity.class);

        CustomUnityPlayerActivity unity = Robolectric.buildActivity(CustomUnityPlayerActivity.class, main).setup().get();
        assertEquals(unity, UnityPlayer.currentActivity);
        View loading = unity.findViewById(R.id.tv_start_loading);
        assertNotNull(loading);
        assertEquals(View.VISIBLE, loading.getVisibility());
    }
}
