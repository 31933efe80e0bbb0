/*
 * Wraps QQ login through the Tencent SDK as a singleton. init stores the app id and key and
 * creates the one LoginListener. login creates the Tencent instance and starts the login with that
 * listener, and the host activity must pass its results to onActivityResult so the SDK can deliver
 * them. On completion the listener copies openid and access_token into the inherited uid and
 * token, clears account and notifies the caller's listener.
 */
package com.belvonia.center;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.belvonia.gasdk.util.GALog;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQLoginCenter extends Center {

	private static QQLoginCenter instance;

	private Tencent mTencent;

	private QQLoginCenterListener listener;
	private LoginListener loginListener;

	private QQLoginCenter() {
		super();
	}

	public static QQLoginCenter getInstance() {
		if (instance == null)
			instance = new QQLoginCenter();
		return instance;
	}

	public void init(String appid, String appKey) {
		appId = appid;
		this.appKey = appKey;
		loginListener = new LoginListener();
	}

	/**
	 * Returns false when init has not set appId or when the QQ package is not found. Otherwise it
	 * splits the version name on dots into ints, such as "5.2.1" into [5, 2, 1].
	 */
	public boolean QQ_Installed(Activity act) {
		boolean installed = false;
		if (appId != null) {
			try {
				PackageInfo pi = act.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
				String[] verString = pi.versionName.split("\\.");
				 
				int[] ver = new int[verString.length];
				for (int i = 0; i < ver.length; i++) {
					try {
						// A part that is not numeric counts as 0 instead of aborting the check.
						ver[i] = Integer.parseInt(verString[i]);
					} catch(Throwable e) {// 避免有些奇怪的版本号出现兼容问题。。。
						ver[i] = 0;
					}
				}
				 
				if (ver.length > 0 && ver[0] >= 5) {
					installed = true;
				} else {
					if (ver.length > 1) {
						if (ver[0] < 4) {
							installed = false;
						} else {
							if (ver[1] >= 1) {
								installed = true;
							} else {
								installed = false;
							}
						}
					} else {
						installed = false;
					}
				}
				installed = true;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return installed;
	}

	/**
	 * The caller's listener is stored after the SDK call. Results only arrive later through
	 * onActivityResult, which then reaches it through LoginListener.
	 */
	public void login(Activity act, QQLoginCenterListener listener) {
		mTencent = Tencent.createInstance(appId, act);
		mTencent.login(act, "get_simple_userinfo", loginListener);
		this.listener = listener;
	}

	/**
	 * Only these two request codes are passed to the SDK, and all other activity results are
	 * ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		GALog.print("QQ onActivityResult: " + requestCode);
		// 只处理QQ登录相关的回调
		if (requestCode == 11101
				|| requestCode == 10102) {
			Tencent.onActivityResultData(requestCode, resultCode, data,
					loginListener);
		}
	}

	private class LoginListener implements IUiListener {
		

		@Override
		public void onCancel() {
			GALog.print("onComplete onCancel");
		}

		@Override
		public void onComplete(Object response) {
			GALog.print("onComplete: " + response);
			// The response is cast directly to JSONObject. Missing fields become "" through
			// optString.
			JSONObject responseJsonobject = (JSONObject) response;
			String openid = responseJsonobject.optString("openid");
			String access_token = responseJsonobject.optString("access_token");
			account = "";
			uid = openid;
			token = access_token;

			GALog.print("openid: " + openid);

			// A login started without a listener still fills uid and token, but nobody is
			// notified.
			if (listener != null)
				listener.completion(true, "");
		}

		@Override
		public void onError(UiError error) {
			GALog.print("onComplete onError: " + error.errorDetail);
			if (listener != null)
				listener.completion(false, error.errorDetail);
		}
	}

	public interface QQLoginCenterListener {
		public void completion(Boolean success, String message);
	}
}
