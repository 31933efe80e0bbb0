/*
 * A process-wide singleton that holds the current login's account, phone number and login type.
 * loginType uses the constants 1 to 4; its starting value 0 matches none of them.
 */
package com.bridanix.domain;

public class GALoginAccoutInfo {
	
	//用户登录信息
	private String account;//用户账户
	private String phone;//手机号码
	private int loginType =0;//登录类型
	
	public static final int GALogin = 1; //账号登录
	public static final int GAPhoneLogin = 2;//手机号登录
	public static final int WechatLogin = 3;//微信登录
	public static final int QQLogin = 4;//QQ登录
	
	private static GALoginAccoutInfo instance = null;
	
	private GALoginAccoutInfo() {
		super();
	}
	
	public static GALoginAccoutInfo getInstance()
	{
		if (instance == null) {
			instance = new GALoginAccoutInfo();
		}
		return instance;
	}

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}


	public String getPhone() {
		// The literal text "null" is treated as having no phone, so callers receive a real null.
		if (phone != null && phone.equals("null")) {
			return null;
		}
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}



}
