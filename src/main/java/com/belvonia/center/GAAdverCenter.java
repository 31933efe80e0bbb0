/*
 * Sends a startup report for the app, as a singleton center. init stores the credentials and calls
 * startup right away. startup signs the app, channel and device details taken from
 * GALoginSdkUtil's PhoneInfo and sends them to the init path on a new thread. The reply is only
 * logged.
 */
package com.belvonia.center;

import com.belvonia.gasdk.util.GALog;
import com.belvonia.gasdk.util.Http_Client;
import com.belvonia.gasdk.util.PhoneInfo;
import com.belvonia.loginsdk.GALoginSdkUtil;
import com.belvonia.loginsdk.Setting;

import java.util.HashMap;
import java.util.Map;

public class GAAdverCenter extends Center {
	private static GAAdverCenter instance;

	private GAAdverCenter() {
		super();
	}

	public static GAAdverCenter getInstance() {
		if (instance == null) {
			instance = new GAAdverCenter();
		}
		return instance;
	}

	public void init(String appId, String appKey, String channelId) {
		this.appId = appId;
		this.appKey = appKey;
		this.channelId = channelId;
		// Every call to init sends another startup report.
		startup();

	}

	// 广告统计==启动接口
	static final String baseURL = Setting.getGobleBaseUrl();

	public void startup() {
		long timestam = this.getTimestamp();

		Map<String, String> map = new HashMap<String, String>();

		PhoneInfo info = GALoginSdkUtil.getInstance().getPhoneInfo();
		map.put("appid", appId);
		map.put("channel_id", channelId);
		map.put("equipment", Http_Client.requestEncodeStr(info.getPhoType()));
		map.put("deviceid", info.getDevId());
		map.put("operator", info.getOperator());
		// The resolution is sent as width*height, for example 1080*1920.
		map.put("resolution", info.getPhoPixX() + "*" + info.getPhoPixY());
		map.put("net", info.getNetType());

		String sign = getSign(map);
		map.put("sign", sign);
		map.put("timestamp", timestam + "");

		String data = Http_Client.mapToHttpString(map);

		final String Url = baseURL + appId + "/init?" + data;

		// The network call runs off the caller's thread. Nothing is returned, and a null reply is
		// simply not logged.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String httpReturn = Http_Client.httpClientGet(Url);
				if (httpReturn != null) {
					GALog.print("startup:"+httpReturn);
				}
			}
		}).start();
	}


}
