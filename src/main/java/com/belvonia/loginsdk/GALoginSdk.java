/*
 * A lazily created singleton that the game calls into. init stores the delegate and an application
 * context, then initializes the util singleton, account info, login, ad, gift-code and Alipay
 * centers in that order, and finally reports success to the delegate. The other methods use that
 * stored context: they open GAMainActivity or GAPaymentActivity, switch the floating button
 * through SuspensionMedallion, or forward role events to GAGSCenter. init must therefore run
 * before showLogin, showUserCenter, logout, exit and the float-button calls.
 */
package com.belvonia.loginsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.belvonia.center.GAAdverCenter;
import com.belvonia.center.GAGSCenter;
import com.belvonia.center.GALoginCenter;
import com.belvonia.center.GAPaymentCenter;
import com.belvonia.center.QQLoginCenter;
import com.belvonia.center.WeChatCenter;
import com.belvonia.center.payment.AlipayCenter;
import com.belvonia.gasdk.util.GALog;
import com.belvonia.suspension.SuspensionMedallion;

public class GALoginSdk {

	// 单例模式将 构造函数 变为 private 类型
	private GALoginSdk() {
	}
	
	/**
	 * Set by init and read by GALoginSdkUtil.notifyLoginSuccess to report logins to the game.
	 */
	private GADelegate delegate;
	public GADelegate getDelegate() {
		return delegate;
	}

	/**
	 * Application context kept from init; used to start GAMainActivity, to show toasts and to
	 * attach the floating view.
	 */
	private Context cxt;

	private static GALoginSdk instance = null;
	/**
	 * Creates the instance on the first call; every later call returns that same object.
	 */
	public static GALoginSdk getInstance(){
		if (instance==null) {
			instance = new GALoginSdk();
		}
		return instance;
	}
	
	/**
	 * 登陆sdk的初始化
	 * @param cxt 必须是 Activity
	 * @param appId 应用id
	 * @param appKey appId 的key
	 * @param channelId 渠道id
	 * @param delegate 回调代理
	 */
	public void init(Context cxt, String appId, String appKey, String channelId, GADelegate delegate){
		this.delegate = delegate;
		// The application context is stored instead of the caller's Activity, so this long-lived
		// singleton does not hold on to the Activity.
		this.cxt = cxt.getApplicationContext();
		
		// 初始化工具类
		GALoginSdkUtil.getInstance().init(cxt);
		// These casts throw ClassCastException if init receives a non-Activity context, which is
		// why the parameter must be an Activity.
		GALoginSdkUtil.getInstance().getAccountInfo().init((Activity)cxt);
		GALoginCenter.getInstance().init((Activity)cxt, appId, appKey, channelId);
		
		GAAdverCenter.getInstance().init(appId, appKey, channelId);
		GAGSCenter.getInstance().init(appId, appKey, channelId);
		
		AlipayCenter.getInstance().init((Activity)cxt, appId, appKey, channelId);
		// Called synchronously with true before init returns; no shown path in init reports false.
		delegate.onInitFinish(true);
		GALog.print("GALoginSDK init finish");
	}

	public void WX_Init(String wxAPPid, String wxAPPkey) {
		WeChatCenter.getInstance().init(wxAPPid, wxAPPkey);
	}

	public void QQ_Init(String QQApp_id) {
		QQLoginCenter.getInstance().init(QQApp_id, "");
	}

	private void showActivity(){
		Intent intent = new Intent();
		intent.setClass(cxt, GAMainActivity.class);
		// NEW_TASK is required because the start is made from an application context rather than
		// from an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		cxt.startActivity(intent);
	}
	
	/**
	 * 展示玩家登录界面
	 */
	public void showLogin(){
		GALog.print("come in showLogin");
		showActivity();
		// startActivity returns before the activity is created, so this static call runs before
		// GAMainActivity's onCreate.
		GAMainActivity.showLoginView();
	}
	
	/**
	 * 展示玩家个人中心
	 */
	public void showUserCenter(){
		showActivity();
		GAMainActivity.showUserCenterView();
	}
	/**
	 * 创建订单并打开支付界面
	 * @param context 用于启动支付界面
	 * @param money 支付金额
	 * @param productName 商品名称
	 * @param account 账号
	 * @param roleId 角色id
	 * @param serverId 服务器id
	 * @param cpOrderid 游戏方订单号
	 */
	public void showPayment(Context context,int money,String productName,String account,String roleId,String serverId,String cpOrderid){
		// A zero or negative amount stops here with a toast, before any order is created.
		if (money<=0) {
			Toast.makeText(cxt, "支付金额为0", Toast.LENGTH_SHORT).show();
			return;
		}
		// The order must be created before the activity starts, because GAPaymentActivity.initView
		// reads the product name and amount from GAPaymentCenter.
		GAPaymentCenter.getInstance().createOrder(money, productName, account,roleId,serverId,cpOrderid);
		Intent intent = new Intent();
		intent.setClass(context, GAPaymentActivity.class);
		// NEW_TASK lets the caller pass a non-Activity context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		
	}
	
	/**
	 * 注销登陆
	 */
	public void logout(){
		// The floating button is hidden before the delegate hears of the logout, and the stored
		// account is cleared only afterwards.
		SuspensionMedallion.setEnabled(false);
		SuspensionMedallion.setFloatViewShown(cxt, false);
		delegate.onLogout();
		GALoginSdkUtil.getInstance().getLoginAccoutInfo().setAccount(null);
		Toast.makeText(cxt, "注销成功！！", Toast.LENGTH_LONG).show();
	}

	/**
	 * AlertDialog needs an Activity context to show its window. exit may be null; in that case
	 * either button only closes the dialog.
	 */
	public void exit(Context context, final GAExit exit) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("是否退出游戏?")
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming hides the floating button before onsuccessful is called.
						SuspensionMedallion.setEnabled(false);
						SuspensionMedallion.setFloatViewShown(cxt, false);
						if (exit != null) {
							exit.onsuccessful();
						}

					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (exit != null) {
							exit.oncancel();
						}
					}
				}).show();
	}
	
	/**
	 * 显示浮动的小按钮
	 * 在初始化之后调用
	 */
	public void showGAFloatButton(){
		// The enabled flag is set even when the overlay permission is missing. On Android 6.0 and
		// later, nothing is shown until the user grants that permission.
		SuspensionMedallion.setEnabled(true);
		// From Android 6.0 (M), drawing over other apps needs a permission the user grants.
		// Settings.canDrawOverlays reports whether it has been granted.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (Settings.canDrawOverlays(cxt)) {
				SuspensionMedallion.setFloatViewShown(cxt, true);
			}
		} else {
			SuspensionMedallion.setFloatViewShown(cxt, true);
		}
	}
	
	/**
	 * 关闭浮动的小按钮
	 */
	public void closeGAFloatButton(){
		SuspensionMedallion.setEnabled(false);
		SuspensionMedallion.setFloatViewShown(cxt, false);
	}
	
	/**
	 * 角色注册
	 * @param roleId 游戏内部角色的ID
	 * @param roleName 游戏内部角色名称
	 */
	public void roleRegist(String roleId,String roleName){
		// Role registration, role login and gift-code binding are forwarded unchanged to
		// GAGSCenter. Role login maps to accLogin and gift codes to gsBind.
		GAGSCenter.getInstance().roleRegist(roleId, roleName);
	}
	
	/**
	 * 角色登陆
	 * @param roleId 游戏内部角色的ID
	 * @param roleName 游戏内部角色名称
	 */
	public void roleLogin(String roleId,String roleName){
		GAGSCenter.getInstance().accLogin(roleId, roleName);
	}
	
	/**
	 * 角色礼包码兑换
	 * @param roleId 游戏内部角色的ID
	 * @param roleName 游戏内部角色名称
	 * @param giftCode 礼包码
	 */
	public void bindGiftCode(String roleId,String roleName,String giftCode){
		GAGSCenter.getInstance().gsBind(roleId, roleName, giftCode);
	}
}
