/*
 * Pays through Alipay as one shared instance: init stores the activity and server ids, then
 * payment fetches a signed order on a background thread and passes its orderInfo to the Alipay
 * SDK.
 */
package com.belvonia.center.payment;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.belvonia.center.Center;

import java.util.Map;

import org.json.JSONObject;

public class AlipayCenter extends Center {

	private static AlipayCenter instance;

	private AlipayCenter() {
		super();
	}

	public static AlipayCenter getInstance() {
		if (instance == null)
			instance = new AlipayCenter();
		return instance;
	}

	public void init(Activity act, String appId, String appKey, String channelId) {
		this.activity = act;
		this.appId = appId;
		this.appKey = appKey;
		this.channelId = channelId;
	}

	//向服务器取签名后的支付宝订单，再调起支付宝；只有 9000 算支付成功
	public void payment(final AlipayCenterListener listener) {
		final String url = orderUrl("aliorder");
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject data = requestData(url);
				if (data == null) {
					listener.completion(false, "获取订单失败");
					return;
				}
				// payV2 runs on this background thread and returns Alipay's result map, whose memo
				// becomes the listener's message.
				Map<String, String> result = new PayTask(activity).payV2(data.optString("orderInfo"), true);
				listener.completion("9000".equals(result.get("resultStatus")), result.get("memo"));
			}
		}).start();
	}

	public interface AlipayCenterListener {
		public void completion(Boolean success, String message);
	}
}
