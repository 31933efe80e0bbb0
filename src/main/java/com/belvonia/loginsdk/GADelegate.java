package com.belvonia.loginsdk;

/**
 * Callbacks the host passes to GALoginSdk.init. onInitFinish is called inside init itself.
 */
public interface GADelegate {
	/**
	 * 登陆sdk初始化完成回调
	 * @param succesed 是否成功
	 */
	public void onInitFinish(boolean succesed);
	
	/**
	 * 玩家成功登陆
	 * @param userName 玩家用户名
	 * @param token 玩家登陆的token，登陆认证时使用
	 * @param thirdId 第三方包的用户id
	 */
	public void onLoginFinish(String userName,String token,String thirdId);
	/**
	 * 玩家成功注册
	 * @param userName 注册的用户名
	 */
	public void onRegister(String userName);
	
	/**
	 * 退出登陆
	 */
	public void onLogout();
}
