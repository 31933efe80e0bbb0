/*
 * Builds a custom top-centered Toast from the SDK's own layout, looking up the layout and text
 * view ids through the Res held by GALoginSdkUtil.
 */
package com.belvonia.gasdk.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belvonia.loginsdk.GALoginSdkUtil;

public class ToastUtil {

	
	public static Toast createToast(Context context,String toastStr,int time){
		Toast toast = null;
		// A null context yields a null Toast, so callers must check before calling show().
		if (context != null) {
			Context appcxt = context.getApplicationContext();
			GALoginSdkUtil util = GALoginSdkUtil.getInstance();
			Res res = util.getRes();
			// getRes() is null until GALoginSdkUtil.init has run, so this must be called after SDK
			// initialization.
			View view = LayoutInflater.from(appcxt).inflate(res.layout("toast_login_layout"), null);
			TextView showTv = (TextView)view.findViewById(res.id("toast_login_tv"));
			showTv.setText(toastStr);
			toast = new Toast(appcxt);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, -30);
			toast.setDuration(time);
			toast.setView(view);
			
		}
		return toast;
	}

}
