/*
 * Signs in and pays through WeChat as one shared instance built on Center's request helpers. login
 * sends an auth request, and WeChat's answer comes back through onNewIntent into onResp, which
 * trades the code for an account on a background thread. payment fetches a prepay order on a
 * background thread and hands it to WeChat, whose answer also arrives in onResp. payListener
 * doubles as the in-progress flag that isPaying reports, so it is cleared whenever a payment ends.
 */
package com.belvonia.center;

import android.app.Activity;
import android.content.Intent;

import com.belvonia.gasdk.util.Http_Client;
import com.belvonia.loginsdk.Setting;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WeChatCenter extends Center implements IWXAPIEventHandler {

	private static WeChatCenter instance;

	private String wxAppId;
	private WeChatCenterListener loginListener;
	private WeChatCenterListener payListener;

	private WeChatCenter() {
		super();
	}

	public static WeChatCenter getInstance() {
		if (instance == null)
			instance = new WeChatCenter();
		return instance;
	}

	// wxAppKey (the secret) belongs to the server, which exchanges the auth code
	public void init(String wxAppId, String wxAppKey) {
		this.wxAppId = wxAppId;
	}

	public void onCreate(Activity act) {
		this.activity = act;
	}

	/**
	 * A fresh IWXAPI is built and registered on each call; until onCreate has set activity,
	 * GALoginCenter's activity is used instead.
	 */
	private IWXAPI api() {
		Activity act = activity != null ? activity : GALoginCenter.getInstance().activity;
		IWXAPI api = WXAPIFactory.createWXAPI(act, wxAppId);
		api.registerApp(wxAppId);
		return api;
	}

	// 服务器请求用 SDK 的 appid、渠道和 appKey
	private void useSdkIds() {
		GALoginCenter sdk = GALoginCenter.getInstance();
		appId = sdk.appId;
		appKey = sdk.appKey;
		channelId = sdk.channelId;
		deviceId = sdk.deviceId;
	}

	public boolean isInstalled() {
		return wxAppId != null && api().isWXAppInstalled();
	}

	public void login(WeChatCenterListener listener) {
		loginListener = listener;
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "ga_login";
		// When sendReq returns false the request never reached WeChat, so the listener is told of
		// the failure at once.
		if (!api().sendReq(req)) {
			listener.completion(false, "未安装微信");
		}
	}

	public void onNewIntent(Intent intent) {
		api().handleIntent(intent, this);
	}

	//向服务器取预支付数据，再调起微信支付；未安装微信返回 false
	public boolean payment(final WeChatCenterListener listener) {
		if (!api().isWXAppInstalled()) {
			return false;
		}
		useSdkIds();
		// Set before the thread starts, so isPaying already reports true and onResp finds the
		// listener when WeChat answers.
		payListener = listener;
		final String url = orderUrl("wxorder");
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject data = requestData(url);
				if (data == null) {
					// Cleared first, so isPaying reports false before the listener hears of the
					// failure.
					payListener = null;
					listener.completion(false, "获取订单失败");
					return;
				}
				PayReq req = new PayReq();
				req.appId = data.optString("appid");
				req.partnerId = data.optString("partnerid");
				req.prepayId = data.optString("prepayid");
				req.nonceStr = data.optString("noncestr");
				req.timeStamp = data.optString("timestamp");
				req.packageValue = data.optString("package");
				req.sign = data.optString("sign");
				api().sendReq(req);
			}
		}).start();
		return true;
	}

	public boolean isPaying() {
		return payListener != null;
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp instanceof PayResp) {
			// Taken and cleared before the callback, so a second PayResp for the same payment
			// finds no listener and is ignored.
			WeChatCenterListener listener = payListener;
			payListener = null;
			if (listener != null) {
				boolean paid = resp.errCode == BaseResp.ErrCode.ERR_OK;
				// Example: ERR_OK gives (true, ""); any other code gives false with WeChat's
				// errStr, or, when that is null, a message carrying the code.
				listener.completion(paid, paid ? "" : (resp.errStr != null ? resp.errStr : "支付失败 errCode = " + resp.errCode));
			}
		} else if (resp instanceof SendAuth.Resp && loginListener != null) {
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				loginWithCode(((SendAuth.Resp) resp).code);
			} else {
				loginListener.completion(false, "微信授权失败");
			}
		}
	}

	//用微信授权码向服务器换取账号
	private void loginWithCode(String code) {
		useSdkIds();
		Map<String, String> map = new HashMap<String, String>();
		map.put("appid", appId);
		map.put("channel_id", channelId);
		map.put("deviceid", deviceId);
		map.put("code", code);
		// getSign sees appid, channel_id, deviceid and code only, because timestamp is added after
		// it.
		map.put("sign", getSign(map));
		map.put("timestamp", "" + getTimestamp());
		final String url = Setting.getGobleBaseUrl() + appId + "/wxlogin?" + Http_Client.mapToHttpString(map);
		// Copied now, because loginListener may be replaced by a later login before this request
		// returns.
		final WeChatCenterListener listener = loginListener;
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject data = requestData(url);
				if (data == null) {
					listener.completion(false, "微信登录失败");
					return;
				}
				// These fields of the shared instance are filled from the server's reply before
				// success is reported.
				account = data.optString("account");
				uid = data.optString("uid");
				token = data.optString("token");
				listener.completion(true, "");
			}
		}).start();
	}

	public interface WeChatCenterListener {
		public void completion(Boolean success, String message);
	}
}
