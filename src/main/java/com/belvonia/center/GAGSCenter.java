/*
 * Reports game-server role events as a singleton center. init must run first, because it stores
 * the credentials and the device id that every request uses. roleRegist, accLogin and gsBind each
 * build a parameter map, sign it with getSign, append the timestamp and send a GET on a new
 * thread. The server's reply is only logged.
 */
package com.belvonia.center;

import com.belvonia.gasdk.util.GALog;
import com.belvonia.gasdk.util.Http_Client;
import com.belvonia.loginsdk.GALoginSdkUtil;
import com.belvonia.loginsdk.Setting;

import java.util.HashMap;
import java.util.Map;

public class GAGSCenter extends Center{
	/**
	 * This is fixed when the class initializes, so every request uses the base URL that was
	 * current at that moment.
	 */
	private static final String baseURL = Setting.getGobleBaseUrl();
	private static GAGSCenter instance;

	public static GAGSCenter getInstance() {
		if (instance == null) {
			instance = new GAGSCenter();
		}
		return instance;
	}

	private GAGSCenter(){
		super();
	}

	public void init(String appId, String appKey, String channelId){
		this.appId = appId;
		this.appKey = appKey;
		this.channelId = channelId;
		// The device id is captured once at init; later requests reuse it.
		this.deviceId = GALoginSdkUtil.getInstance().getPhoneInfo().getDevId();
	}

	//roleRegist角色注册（相当于创角）
	//在游戏服内注册角色时发起
	public void roleRegist(String roleId,String roleName){

		//时间戳
		String timestamp = getTimestamp()+"";
	    //map参数
	    Map<String, String> map = new HashMap<String, String>();
	    map.put("appid", appId);
	    map.put("channel_id", channelId);
	    map.put("deviceid", deviceId);
	    // The account and uid are read from GALoginCenter at the time of the call, not stored in
	    // this class.
	    map.put("account", GALoginCenter.getInstance().getAccount());
	    map.put("account_id", GALoginCenter.getInstance().getUid());
	    map.put("role_id", roleId);
	    map.put("role_name", roleName);
	    // The sign covers the seven fields above but not the timestamp, which is added afterwards.
	    String sign = this.getSign(map);
	    map.put("sign", sign);
	    map.put("timestamp", timestamp);
	    //拼各个参数生成参数字符串，
	    String data = Http_Client.mapToHttpString(map);
	    GALog.print(data);
	    StringBuffer Url = new StringBuffer();
	    // The request goes to the roleRegist path under the appId.
	    Url.append(baseURL+appId+"/roleRegist?");
	    Url.append(data);
		// The request is fire-and-forget. The caller gets no result, and a failed request leaves
		// no trace beyond what Http_Client itself does.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String httpReturn =Http_Client.httpClientGet(Url.toString());
				if (httpReturn != null) {
					GALog.print("httpReturn = "+httpReturn);
				}
			}
		}).start();
	}
	   
	//accLogin账号登陆，
	//在游戏服登陆时发起
	public void accLogin(String roleId,String roleName){
	    
		//时间戳
		String timestamp = getTimestamp()+"";
	    //map参数
	    Map<String, String> map = new HashMap<String, String>();
	    map.put("appid", appId);
	    map.put("channel_id", channelId);
	    map.put("deviceid", deviceId);
	    // The same account fields as roleRegist are read, again at call time.
	    map.put("account", GALoginCenter.getInstance().getAccount());
	    map.put("account_id", GALoginCenter.getInstance().getUid());
	    map.put("role_id", roleId);
	    map.put("role_name", roleName);
	    String sign = this.getSign(map);
	    map.put("sign", sign);
	    map.put("timestamp", timestamp);
	    //拼各个参数生成参数字符串，
	    String data = Http_Client.mapToHttpString(map);
	    GALog.print(data);
	    StringBuffer Url = new StringBuffer();
	    // Although the method is named accLogin, the request goes to the roleLogin path.
	    Url.append(baseURL+appId+"/roleLogin?");
	    Url.append(data);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String httpReturn =Http_Client.httpClientGet(Url.toString());
				if (httpReturn != null) {
					GALog.print("httpReturn = "+httpReturn);
				}
			}
		}).start();
	}
	   
	//gsBind绑定角色注册信息
	//在游戏服绑定角色时发起
    public void gsBind(String roleId,String roleName,String giftCode){

	    //时间戳
	    String timestamp = getTimestamp()+"";
	    //map参数
	    Map<String, String> map = new HashMap<String, String>();
	    map.put("appid", appId);
	    map.put("channel_id", channelId);
	    // Here the device id is sent under the key device_id, and no account fields are included.
	    map.put("device_id", deviceId);
	    map.put("role_id", roleId);
	    map.put("role_name", roleName);
	    // giftCode is signed together with the role fields.
	    map.put("gift_code", giftCode);
	    String sign = this.getSign(map);
	    map.put("sign", sign);
	    map.put("timestamp", timestamp);
	    //拼各个参数生成参数字符串，
	    String data = Http_Client.mapToHttpString(map);
	    GALog.print(data);
	    StringBuffer Url = new StringBuffer();
	    Url.append(baseURL+appId+"/gsBind?");
	    Url.append(data);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String httpReturn =Http_Client.httpClientGet(Url.toString());
				if (httpReturn != null) {
					GALog.print("httpReturn = "+httpReturn);
				}
			}
		}).start();
	}
}
