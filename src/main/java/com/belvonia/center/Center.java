package com.belvonia.center;

import android.app.Activity;

import com.belvonia.gasdk.util.GALog;
import com.belvonia.gasdk.util.MD5Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Center {
	protected Activity activity;
	protected String appId;
	protected String appKey;
	protected String channelId;
	protected String deviceId;
	
	protected String account, uid, token;//用户信息
    
	protected Center() {
		super();
	}
	//时间戳
	protected long getTimestamp() {
		Date date = new Date();
		long timestamp = date.getTime() / 1000;
		return timestamp;
	}
	
	//签名
	//按键排序后拼接各参数值取md5，再拼接appKey取md5
	protected String getSign(Map<String, String> data) {
		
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
