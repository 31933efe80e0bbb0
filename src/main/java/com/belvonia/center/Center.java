/*
 * Shared base for the SDK's singleton centers. It holds the app credentials and user fields, and
 * provides the common steps for a server call. A subclass fills appId, appKey and channelId, signs
 * its parameter map with getSign, adds a timestamp and builds the query string. It then sends the
 * GET, either through requestData or on its own thread.
 */
package com.belvonia.center;

import android.app.Activity;

import com.belvonia.gasdk.util.GALog;
import com.belvonia.gasdk.util.Http_Client;
import com.belvonia.gasdk.util.MD5Util;
import com.belvonia.loginsdk.Setting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Center {
	protected Activity activity;
	protected String appId;
	protected String appKey;
	protected String channelId;
	protected String deviceId;
	
	/**
	 * This class never assigns these fields; they are only read through the getters.
	 */
	protected String account, uid, token;//用户信息
    
	protected Center() {
		super();
	}
	//时间戳
	protected long getTimestamp() {
		Date date = new Date();
		// Milliseconds divided by 1000 gives whole seconds, so 1700000000123 becomes 1700000000.
		long timestamp = date.getTime() / 1000;
		return timestamp;
	}
	
	//签名
	//按键排序后拼接各参数值取md5，再拼接appKey取md5
	protected String getSign(Map<String, String> data) {
		
		// Keys are sorted so the sign does not depend on HashMap order. Only the values are
		// joined: {appid=7, channel_id=2} gives "72". The sign is md5 of that string, then md5
		// again with appKey appended.
		List<String> keys = new ArrayList<String>(data.keySet());
		Collections.sort(keys);
		StringBuilder authInfo = new StringBuilder();
		for (int i = 0; i < keys.size(); i++) {
			String key = keys.get(i);
			String value = data.get(key);
			authInfo.append(value);
		}
		GALog.print("authInfo = "+authInfo);
		String sign = MD5Util.md5(authInfo.toString());
		GALog.print("sign1 = "+sign);
		sign = MD5Util.md5(sign + appKey);
		GALog.print("sign2 = "+sign);
		return sign;
	}
	//订单接口的请求地址：GAPaymentCenter 中的订单，签名同上
	protected String orderUrl(String name) {
		GAPaymentCenter order = GAPaymentCenter.getInstance();
		Map<String, String> map = new HashMap<String, String>();
		map.put("appid", appId);
		map.put("channel_id", channelId);
		map.put("order_id", order.getOrderId());
		map.put("money", "" + order.getIntMoney());
		map.put("subject", Http_Client.requestEncodeStr(order.getProductName()));
		map.put("data", Http_Client.requestEncodeStr(order.getJsonStr()));
		// The timestamp is added after signing, so it is not covered by the sign. subject and data
		// are signed in their URL-encoded form.
		map.put("sign", getSign(map));
		map.put("timestamp", "" + getTimestamp());
		return Setting.getGobleBaseUrl() + appId + "/" + name + "?" + Http_Client.mapToHttpString(map);
	}

	//请求服务器，ret 为 1 时返回 data，网络或服务器出错时返回 null
	protected JSONObject requestData(String url) {
		String httpReturn = Http_Client.httpClientGet(url);
		GALog.print("requestData: " + httpReturn);
		try {
			JSONObject jObj = new JSONObject(httpReturn);
			// A ret other than 1, a missing data object, or a reply that fails to parse all give
			// null.
			return jObj.optInt("ret") == 1 ? jObj.getJSONObject("data") : null;
		} catch (Exception e) {
			return null;
		}
	}

	public String getAccount() {
		return account;
	}
	public String getUid() {
		return uid;
	}
	public String getToken() {
		return token;
	}

}
