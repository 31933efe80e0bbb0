/*
 * A singleton holding shared SDK state: the resource lookup, phone info, account info and the
 * current login account. getInstance fills the two account fields when it creates the instance.
 * res and phoneInfo stay null until init runs, which GALoginSdk.init does. notifyLoginSuccess
 * shows the floating button and then forwards the login to the game's delegate.
 */
package com.belvonia.loginsdk;

import android.content.Context;

import com.bridanix.domain.GALoginAccoutInfo;
import com.belvonia.gasdk.util.AccountInfo;
import com.belvonia.gasdk.util.PhoneInfo;
import com.belvonia.gasdk.util.Res;

public class GALoginSdkUtil {

	private Context context;
	private Res res;
	private PhoneInfo phoneInfo;
	private AccountInfo accountInfo;


	private GALoginAccoutInfo loginAccoutInfo;

	public GALoginAccoutInfo getLoginAccoutInfo() {
		return loginAccoutInfo;
	}

	public void setLoginAccoutInfo(GALoginAccoutInfo loginAccoutInfo) {
		this.loginAccoutInfo = loginAccoutInfo;
	}

	private GALoginSdkUtil() {
	}

	/**
	 * getInstance fills the two account fields only when it first creates the instance.
	 */
	public static GALoginSdkUtil instance;

	public static GALoginSdkUtil getInstance() {
		if (instance == null) {
			instance = new GALoginSdkUtil();
			instance.loginAccoutInfo = GALoginAccoutInfo.getInstance();
			instance.accountInfo = AccountInfo.getInstance();
		}
		return instance;
	}

	

	public void init(Context cxt) {
		// The application context is kept, while Res is built from the context as passed in.
		context = cxt.getApplicationContext();
		res = new Res(cxt);
		phoneInfo= PhoneInfo.getInstance(cxt, "0");

	}

	public Res getRes() {
		return res;
	}

	public PhoneInfo getPhoneInfo() {
		return phoneInfo;
	}
	public AccountInfo getAccountInfo() {
		return accountInfo;
	}



	
	
	public void notifyLoginSuccess(String account, String token,String thirdId){
		GAMainActivity.showFloatButton();
		GADelegate delegate = GALoginSdk.getInstance().getDelegate();
		// The delegate is null before GALoginSdk.init runs. A login is then not reported, but the
		// floating button is still shown.
		if (delegate != null) {
			delegate.onLoginFinish(account, token, thirdId);	
		}
	}

}
