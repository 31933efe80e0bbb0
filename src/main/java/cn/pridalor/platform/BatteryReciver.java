/*
 * Forwards battery broadcasts to Unity's BatteryChangedCallback. A battery-changed intent sends
 * the level as a decimal string, and every intent also sends one of the two charge-state strings.
 * Unity receives both on the same method and must tell them apart by value.
 */
package cn.pridalor.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.unity3d.player.UnityPlayer;

public class BatteryReciver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
            int level = intent.getIntExtra("level", 100);
            UnityPlayer.UnitySendMessage(PlatformStr.UnityObjName, PlatformStr.BatteryChangedCallback, level + "");
        }

        // Charging and full both count as charging; a missing status reads as -1 and counts as not
        // charging.
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;
        UnityPlayer.UnitySendMessage(PlatformStr.UnityObjName, PlatformStr.BatteryChangedCallback, isCharging ? PlatformStr.BatteryStatusIsCharge : PlatformStr.BatteryStatusNoCharge);
    }
}
