/*
 * Exercises PlatformTool's device calls against a running CustomUnityPlayerActivity, checking each
 * result where Robolectric's shadows or TestHost's record of Unity messages can see it. Several
 * calls are followed by TestHost.waitFor before their assertions, so any work they hand on has run
 * first. The helpers battery and netType set up the sticky battery broadcast and the active
 * network.
 */
package cn.pridalor.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;
import android.widget.Toast;

import com.yy1758.aibei.zhul.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.File;

/** The platform calls Unity makes through PlatformTool, read where a user or Unity sees them. */
@RunWith(RobolectricTestRunner.class)
public class PlatformToolTest {
    private CustomUnityPlayerActivity activity;
    private PlatformTool tool;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        activity = Robolectric.buildActivity(CustomUnityPlayerActivity.class).setup().get();
        tool = PlatformTool.getInstance();
    }

    private void battery(int level, int status) {
        // The broadcast is sticky, so a receiver registered afterwards still receives the last one
        // at once, and the first assertions depend on that.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", level).putExtra(BatteryManager.EXTRA_STATUS, status));
    }

    @Test
    public void batteryLevelAndChargingStateReachUnityUntilUnregistered() {
        // Example: level 57 while charging yields two messages, the level first and then
        // BatteryStatusIsCharge.
        battery(57, BatteryManager.BATTERY_STATUS_CHARGING);
        tool.regBatteryReceiver(true);
        TestHost.waitFor("battery", () -> TestHost.unity().size() == 2);
        assertEquals("ObjManager.BatteryChangedCallback(57)", TestHost.unity().get(0));
        assertEquals("ObjManager.BatteryChangedCallback(BatteryStatusIsCharge)", TestHost.unity().get(1));

        battery(20, BatteryManager.BATTERY_STATUS_DISCHARGING);
        // A new broadcast adds two more messages, four in all, and the fourth is
        // BatteryStatusNoCharge.
        TestHost.waitFor("discharging", () -> TestHost.unity().size() == 4);
        assertEquals("ObjManager.BatteryChangedCallback(BatteryStatusNoCharge)", TestHost.unity().get(3));

        tool.regBatteryReceiver(false);
        battery(10, BatteryManager.BATTERY_STATUS_DISCHARGING);
        TestHost.waitFor("idle", () -> true);
        // Once the receiver is unregistered, a further broadcast adds nothing, so the count stays
        // at four.
        assertEquals(4, TestHost.unity().size());
    }

    @Test
    public void wifiLevelIsOneOfFourSteps() {
        // Example: full signal gives level 3, and 34 percent gives 1.
        ShadowWifiManager.setSignalLevelInPercent(1f);
        assertEquals(3, tool.getWifiSingleLevel());
        ShadowWifiManager.setSignalLevelInPercent(0.34f);
        assertEquals(1, tool.getWifiSingleLevel());
    }

    /**
     * A type below zero leaves no active network at all; otherwise a connected network of that
     * type and subtype, with the subtype name, is made active before getMobileNetType is read.
     */
    private int netType(int type, int subtype, String subtypeName) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        if (type >= 0) {
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED);
            info.setSubtype(subtype, subtypeName);
        }
        shadowOf(cm).setActiveNetworkInfo(info);
        return tool.getMobileNetType();
    }

    @Test
    public void mobileNetTypeBySubtypeAndName() {
        // Expected codes: 0 for no network or Wi-Fi, 2 for EDGE, 3 for UMTS, and 4 for LTE;
        // TD-SCDMA, named in lower case, still gives 3, and NR gives 1.
        assertEquals(0, netType(-1, 0, ""));
        assertEquals(0, netType(ConnectivityManager.TYPE_WIFI, 0, ""));
        assertEquals(2, netType(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, "EDGE"));
        assertEquals(3, netType(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, "UMTS"));
        assertEquals(4, netType(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, "LTE"));
        assertEquals(3, netType(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_TD_SCDMA, "td-scdma"));
        assertEquals(1, netType(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR, "NR"));
    }

    @Test
    public void toastShortOrLong() {
        // true asks for a short toast and false for a long one.
        tool.showToast("short", true);
        assertEquals("short", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        tool.showToast("long", false);
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void brightnessIsAppliedOnTheUiThreadAndAboveOneIgnored() {
        tool.setScreenBrightness(0.4f);
        TestHost.waitFor("idle", () -> true);
        // 0.4 reaches the window's screenBrightness once the UI thread has run.
        assertEquals(0.4f, activity.getWindow().getAttributes().screenBrightness, 0.0001f);
        // 1.5 is above one and is ignored, so getScreenBrightness still returns 0.4.
        tool.setScreenBrightness(1.5f);
        TestHost.waitFor("idle", () -> true);
        assertEquals(0.4f, tool.getScreenBrightness(), 0.0001f);
    }

    @Test
    public void installApkStartsTheInstallerOnlyForAnExistingFile() throws Exception {
        File apk = new File(activity.getFilesDir(), "game.apk");
        // The file must exist for the installer to start, and an empty one is enough.
        apk.createNewFile();
        assertTrue(tool.installApkAtPath(apk.getPath()));
        Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());

        // A null path and a path with no file both give false.
        assertFalse(tool.installApkAtPath(null));
        assertFalse(tool.installApkAtPath(new File(activity.getFilesDir(), "none.apk").getPath()));
    }

    @Test
    public void textIsCopiedToTheClipboard() {
        // Non-ASCII text must come through the clipboard unchanged.
        tool.copyTextToClipboard("邀请码 42");
        TestHost.waitFor("idle", () -> true);
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("邀请码 42", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void notificationsSwitchedOffAreReported() {
        // Notifications start enabled under Robolectric, so the first check reports true.
        assertTrue(tool.isNotiPushOpen());
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertFalse(tool.isNotiPushOpen());
    }

    @Test
    public void restartFinishesAndStartsTheSameIntent() {
        tool.restarApplication();
        assertTrue(activity.isFinishing());
        // The very Intent object the activity was started with is started again, not a copy.
        assertSame(activity.getIntent(), shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    @Test
    public void assetsFolderIsCopiedWithProgressAndResult() {
        File dest = new File(activity.getFilesDir(), "copy");
        // Robolectric lists an asset folder's nested files as its entries, so a folder without
        // subfolders is copied here.
        tool.CopyAssetsPath("ClientRes/Android/xml", dest.getPath());
        // Success reaches Unity as an AsyncFunctionCallback message, and a CopyAssetFile_NowNum2
        // progress message is among those sent.
        TestHost.unityMessage("ObjManager.AsyncFunctionCallback(CopyAssetFile_Success)");
        assertTrue(TestHost.unity().contains("ObjManager.AsyncFunctionCallback(CopyAssetFile_NowNum2)"));
        assertTrue(new File(dest, "localVersion.xml").length() > 0);

        // A missing asset folder ends in CopyAssetFile_Fail instead.
        tool.CopyAssetsPath("NoSuchFolder", new File(activity.getFilesDir(), "none").getPath());
        TestHost.unityMessage("ObjManager.AsyncFunctionCallback(CopyAssetFile_Fail)");
    }

    @Test
    public void loadingDialogShowsItsTextAndOnlyOneAtATime() {
        tool.ShowLodingDialog("加载中", true);
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first instanceof LoadingDialog && first.isShowing());
        assertEquals("加载中", ((TextView) first.findViewById(R.id.tv_loading_dialog)).getText().toString());

        // Showing again dismisses the dialog already up and creates a new one, so only one shows
        // at a time.
        tool.ShowLodingDialog("again", false);
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        assertFalse(first.isShowing());

        tool.HideLodingDialog();
        // A second hide, with no dialog showing, must not throw.
        tool.HideLodingDialog();
        assertFalse(second.isShowing());
    }
}
