/*
 * Holds static state shared with FxService: the saved icon position, the feature switch and the
 * values of the latest press. From them it decides whether a press was a tap and whether the
 * floating-icon service should be started, shown, hidden or stopped.
 */
package com.belvonia.suspension;

import android.content.Context;
import android.content.Intent;

import com.belvonia.gasdk.util.GALog;
import com.belvonia.loginsdk.GALoginSdkUtil;

public class SuspensionMedallion {


	/**
	 * Last icon position, written after each touch event and read when the icon is rebuilt.
	 */
	private static double xuanfuc_X = 0;
	private static double xuanfuc_y = 0;
	private static Boolean enabled = false;
	/**
	 * Press point, release point and their stamps from the latest gesture, written by the icon's
	 * touch listener.
	 */
	private static int startX = 0;
	private static int startY = 0;
	private static int offsetX = 0;
	private static int offsetY = 0;
	private static int startTime = 0;
	private static int endTime = 0;
	
	public static void setStartTime(int startTime) {
		SuspensionMedallion.startTime = startTime;
	}
	public static void setEndTime(int endTime) {
		SuspensionMedallion.endTime = endTime;
	} 
	
	public static void setStartX(int startX) {
		SuspensionMedallion.startX = startX;
	}

	public static void setStartY(int startY) {
		SuspensionMedallion.startY = startY;
	}

	public static void setOffsetX(int offsetX) {
		SuspensionMedallion.offsetX = offsetX;
	}

	public static void setOffsetY(int offsetY) {
		SuspensionMedallion.offsetY = offsetY;
	}
	/**
	 * A tap is a press shorter than 100 ms, or one released less than 18 px from the press on both
	 * axes. A 300 ms press moved 10 px still counts, while the same press moved 40 px on one axis
	 * does not.
	 */
	public static boolean isClick() {
		return (endTime - startTime<100 || Math.abs(offsetX - startX) < 18 && Math.abs(offsetY - startY) < 18);
	}

	public static void setXuanfuc_X(double xuanfuc_X) {
		SuspensionMedallion.xuanfuc_X = xuanfuc_X;
	}

	public static double getXuanfuc_X() {
		return SuspensionMedallion.xuanfuc_X;
	}

	public static void setXuanfuc_y(double xuanfuc_y) {
		SuspensionMedallion.xuanfuc_y = xuanfuc_y;
	}

	public static double getXuanfuc_y() {
		return SuspensionMedallion.xuanfuc_y;
	}

	public static Boolean isEnabled() {
		return SuspensionMedallion.enabled;
	}

	public static void setEnabled(Boolean enabled) {
		SuspensionMedallion.enabled = enabled;
	}

	/**
	 * enabled is the master switch, and when it is false the service is stopped regardless of
	 * shown. When it is true and an account is logged in, shown true starts the service or reshows
	 * the icon, and shown false hides the icon. A null account does nothing.
	 */
	public static void setFloatViewShown(Context context, Boolean shown) {
		if (enabled) {
			String account = GALoginSdkUtil.getInstance().getLoginAccoutInfo().getAccount();

			if (account != null) {
				FxService svr = FxService.getInstance();
				if (shown) {
					if (svr == null) {
						Intent intent = new Intent(context, FxService.class);
						context.startService(intent);
						GALog.print("开启悬浮窗服务");
					} else {
						FxService.showFloatView();
					}
				} else {
					FxService.hideFloatView();
				}
			}
		} else {
			Intent intent = new Intent(context, FxService.class);
			context.stopService(intent);
		}
		
	}

}
