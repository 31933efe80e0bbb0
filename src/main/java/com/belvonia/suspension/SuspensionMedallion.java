package com.belvonia.suspension;

import android.content.Context;
import android.content.Intent;

import com.belvonia.gasdk.util.GALog;
import com.belvonia.loginsdk.GALoginSdkUtil;

/**
 * Static state shared by FxService: the last icon position, the feature switch, and the press and
 * release data used to tell a tap from a drag.
 */
public class SuspensionMedallion {


	private static double xuanfuc_X = 0;
	private static double xuanfuc_y = 0;
	private static Boolean Boolen = false;
	private static int startX = 0;
	private static int startY = 0;
	private static int offsetX = 0;
	private static int offsetY = 0;
	private static int startData = 0;
	private static int offsetData = 0;
	
	public static void setStartData(int startData) {
		SuspensionMedallion.startData = startData;
	}
	public static void setOffsetData(int offsetData) {
		SuspensionMedallion.offsetData = offsetData;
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
	public static boolean getifOnClickListener() {
		// && binds before ||. A press is a click when its duration is under 100 timestamp units,
		// or when it moved less than 18 pixels on both axes.
		return (offsetData - startData<100 || Math.abs(offsetX - startX) < 18 && Math.abs(offsetY - startY) < 18);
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

	public static Boolean getBoolen() {
		return SuspensionMedallion.Boolen;
	}

	public static void setBoolen(Boolean boolen) {
		SuspensionMedallion.Boolen = boolen;
	}

	/**
	 * Boolen is the master switch, and when it is false the service is stopped regardless of
	 * blean. When it is true and an account is logged in, blean true starts the service or reshows
	 * the icon, and blean false hides the icon. A null account does nothing.
	 */
	public static void guang(Context context, Boolean blean) {
		if (Boolen) {
			String account = GALoginSdkUtil.getInstance().getLoginAccoutInfo().getAccount();

			if (account != null) {
				FxService svr = FxService.getInstance();
				if (blean) {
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
