/*
 * Talks to the account server for password login, registration, password change and reset, phone
 * lookup, verification codes, phone quick login and phone binding. Each request method builds a
 * GET URL from the values stored by init and the request parameters, adds an MD5 signature, runs
 * the call on a new thread and reports through GALoginCenterListener.completion from that thread.
 * Successful calls write shared state (account, token, uid, phone, session) into this singleton,
 * and later calls read it: updatePassword and bindPhone sign with the stored account, and
 * resetPassword sends the stored phone. init must run before any request, because every URL is
 * built from appId.
 */
package com.belvonia.center;

import android.app.Activity;
import android.util.Log;

import com.bridanix.domain.GALoginAccoutInfo;
import com.belvonia.gasdk.util.GALog;
import com.belvonia.gasdk.util.Http_Client;
import com.belvonia.gasdk.util.MD5Util;
import com.belvonia.loginsdk.GALoginSdkUtil;
import com.belvonia.loginsdk.Setting;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GALoginCenter extends Center {

	/**
	 * Created lazily by getInstance on first call, with no locking.
	 */
	private static GALoginCenter instance;
	
	private String phone;
	private String session;

	/**
	 * Read once when the class loads. Every endpoint URL is this value plus appId plus a path such
	 * as "/login?".
	 */
	static final String baseURL = Setting.getGobleBaseUrl();

	private GALoginCenter() {
		super();
	}

	public static GALoginCenter getInstance() {
		if (instance == null)
			instance = new GALoginCenter();
		return instance;
	}

	/**
	 * Stores the ids and key that every request and signature uses. deviceId comes from the SDK's
	 * phone info and is signed into login and both quick-login requests.
	 */
	public void init(Activity act, String appId, String appKey, String channelId) {
		this.activity = act;
		this.appId = appId;
		this.appKey = appKey;
		this.channelId = channelId;
		this.deviceId = GALoginSdkUtil.getInstance().getPhoneInfo().getDevId();
	}

	public String getPhone() {
		return phone;
	}
	
	public String getSession() {
		return session;
	}
	
	/**
	 * Maps the server's "ret" code to a Chinese message for the listener. 1 means success. An
	 * unknown code keeps its number, so 42 gives "出错 errCode = 42".
	 */
	private String getError(int err){
		String errString;
		switch (err) {
		case 1:
			errString = "成功";
			break;
		case 3:
			errString = "参数错误";
			break;
		case 6:
			errString = "用户名不存在";
			break;
		case 7:
			errString = "用户名或者密码错误";
			break;
		case 8:
			errString = "注册失败，请联系客服";
			break;
		case 9:
			errString = "账号未绑定手机，请联系客服";
			break;
		case 12:
			errString = "账号已存在";
			break;
		default:
			errString = "出错 errCode = " + err;
			break;
		}
		return errString;
	}
	/**
	 * With a null listener it returns before sending anything. The password is MD5-hashed once,
	 * and that hash is both signed and sent. The signature is
	 * md5(md5(account+appId+channelId+deviceId+pwd)+appKey). The account is URL-encoded in the
	 * query but signed raw, and the timestamp is sent but not signed.
	 */
	public void login(String account, String password, final GALoginCenterListener listener) {
		if (listener == null)
			return;
		
		final String pwd = MD5Util.md5(password);
		long time = this.getTimestamp();
		
		String csMD5Sign = MD5Util.md5(account + appId + channelId + deviceId + pwd);
		String sign = MD5Util.md5(csMD5Sign + appKey);
		
		final StringBuffer UrlLogin = new StringBuffer();
		UrlLogin.append(baseURL + appId + "/login?");
		UrlLogin.append("account=" + Http_Client.requestEncodeStr(account));
		UrlLogin.append("&appid=" + appId);
		UrlLogin.append("&channel_id=" + channelId);
		UrlLogin.append("&deviceid=" + deviceId);
		UrlLogin.append("&passwd=" + pwd);
		UrlLogin.append("&timestamp=" + time);
		UrlLogin.append("&sign=" + sign);
		new Thread(new Runnable() {

			@Override
			public void run() {
				String httpReturn = Http_Client
						.httpClientGet(UrlLogin.toString());
				String errString = "";
				if (httpReturn != null) {
					JSONObject jObj;
					try {
						jObj = new JSONObject(httpReturn);
						// optInt gives 0 when "ret" is missing, which ends in getError's default
						// text "出错 errCode = 0".
						int errorCode = jObj.optInt("ret");
						// "data" holds a nested JSON string that is parsed again on success. If it
						// is absent, optString gives "", and parsing that throws JSONException,
						// which is reported as "登陆结果出错".
						String data =  jObj.optString("data");
						if(errorCode == 1){
							jObj = new JSONObject(data);
							// The qualifier is needed because the parameter named account hides
							// the inherited field.
							GALoginCenter.this.account = jObj.optString("acc");
							token = jObj.optString("token");
							uid = jObj.optString("uid");

							phone = jObj.optString("phone");
							GALog.print("--------- phone = " + phone);
							// errString is still "" here, so success carries an empty message.
							listener.completion(true, errString);
							return;
						}else{
							errString = getError(errorCode);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						errString = "登陆结果出错";
					}
				} else {
					if(httpReturn == null)
						errString = "网络错误";
				}
				listener.completion(false, errString);
			}
		}).start();
	}

	/**
	 * Unlike login, the signature comes from getSign over the parameter map. sign and timestamp
	 * are added after signing, so they are not part of the signed set, while reg_time carries the
	 * same time value and is signed.
	 */
	public void register(String account, String password, final GALoginCenterListener listener){
		if (listener == null)
			return;
		
		long time = this.getTimestamp();
		StringBuffer Url = new StringBuffer();
		
		Map<String, String> map = new HashMap<String, String>();
		
		map.put("appid", appId);
		map.put("channel_id", channelId);
		map.put("account", account);
		map.put("passwd", MD5Util.md5(password));
		map.put("reg_time", "" + time);
		map.put("reg_deviceid", deviceId);
		
		String sign = getSign(map); 
		map.put("sign", sign);
		map.put("timestamp", "" + time);
		
		Url.append(baseURL + appId + "/register?");
		Url.append(Http_Client.mapToHttpString(map));
		new Thread(new Runnable() {
			@Override
			public void run() {
				String httpReturn = Http_Client.httpClientGet(Url.toString());
				if (httpReturn != null) {
					GALog.print("---数据返回：" + httpReturn);
					try {
						JSONObject jObj = new JSONObject(httpReturn);
						// The 999 default turns a missing "ret" into "出错 errCode = 999".
						int error_code = jObj.optInt("ret", 999);
						if (error_code == 1) {
							listener.completion(true, "");
						} else {
							listener.completion(false, getError(error_code));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						listener.completion(false, "注册结果出错");
					}
				} else {
					listener.completion(false, "网络错误");
				}
			}
		}).start();
	}

	/**
	 * Takes no account parameter: it signs and sends the account field filled by an earlier login
	 * or quick login. The signature order is account, appId, channelId, new hash, old hash.
	 */
	public void updatePassword(String old_password, String new_password, final GALoginCenterListener listener){
		String oldPawMd5 = MD5Util.md5(old_password);
		String newPawMd5 = MD5Util.md5(new_password);
		long time = this.getTimestamp();
		
		String csMD5Sign = MD5Util.md5(account + appId + channelId + newPawMd5 + oldPawMd5);
		String sign = MD5Util.md5(csMD5Sign + appKey);
		
		final StringBuffer Url = new StringBuffer();
		Url.append(baseURL + appId + "/updatepasswd?");
		Url.append("account=").append(Http_Client.requestEncodeStr(account));
		Url.append("&channel_id=").append(channelId);
		Url.append("&newPasswd=").append(newPawMd5);
		Url.append("&oldPasswd=").append(oldPawMd5);
		Url.append("&sign=").append(sign);
		Url.append("&timestamp=").append(time);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String httpReturn = Http_Client.httpClientGet(Url.toString());
				if (httpReturn != null) {
					try {
						JSONObject jObj = new JSONObject(httpReturn);
						int error_code = jObj.optInt("ret", 999);
						if (error_code == 1) {
							listener.completion(true, "");
						} else {
							// On this endpoint ret 0 means the old password was wrong, so it gets
							// its own message instead of getError's default.
							if(error_code == 0)
								listener.completion(false, "原密码错误");
							else
								listener.completion(false, getError(error_code));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						listener.completion(false, "返回json结果出错");
					}
				} else {
					listener.completion(false, "网络错误");
				}
			}
		}).start();
	}

	
	/**
	 * Sends the stored phone field, which login, sendBindPhoneCode or bindPhone set earlier. The
	 * account is URL-encoded before it goes into the map, so getSign sees the encoded form.
	 */
	public void resetPassword(String account, String newPassword, String verificatinoCode, final GALoginCenterListener listener){
		long timestam = this.getTimestamp();
		String pawMd5Str = MD5Util.md5(newPassword);
		
		final StringBuffer Url = new StringBuffer();
	
		Map<String, String> map = new HashMap<String, String>();
		map.put("account", Http_Client.requestEncodeStr(account));
		map.put("appid", appId);
		map.put("channel_id", channelId);
		map.put("telephone", phone);
		map.put("code", verificatinoCode);
		map.put("newPasswd", pawMd5Str);
		
		
		String sign = getSign(map); 
		map.put("sign", sign);
		map.put("timestamp", "" + timestam);
		
		Url.append(baseURL + appId + "/resetpasswd?");
		Url.append(Http_Client.mapToHttpString(map));
		new Thread(new Runnable() {
			@Override
			public void run() {
				String httpReturn = Http_Client.httpClientGet(Url.toString());

				if (httpReturn != null) {
					try {
						JSONObject jObj = new JSONObject(httpReturn);
						int error_code = jObj.optInt("ret", 999);
						if (error_code == 1) {
							listener.completion(true, "");
						} else {
							// Every non-1 ret is reported as a wrong verification code.
							listener.completion(false, "验证码错误");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						listener.completion(false, "返回json结果出错");
					}
				} else {
					listener.completion(false, "网络错误");
				}
			}
		}).start();
	}
	
	
	
	
	
	
	/******************************************绑定手机*****************************************************/

	// 查询账号绑定的手机号
	public void sendBindPhoneCode(String account,
			final GALoginCenterListener listener) {
		// Seconds since the epoch, computed here directly instead of through getTimestamp.
		Date d = new Date();
		long timestam = d.getTime() / 1000;
		// Only account, appId and channelId are signed.
		String csMD5Sign = MD5Util.md5(account + appId + channelId);
		String sign = MD5Util.md5(csMD5Sign + appKey);

		final StringBuffer Url = new StringBuffer();
		Url.append(baseURL + appId + "/selectphone?");
		Url.append("appid=").append(appId);
		Url.append("&account=").append(Http_Client.requestEncodeStr(account));
		Url.append("&channel_id=").append(channelId);
		Url.append("&timestamp=").append(timestam);
		Url.append("&sign=").append(sign);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String httpReturn = Http_Client.httpClientGet(Url.toString());

				if (httpReturn != null) {
					try {
						JSONObject jObj = new JSONObject(httpReturn);
						int error_code = jObj.optInt("ret", 999);
						if (error_code == 1) {
							jObj = new JSONObject(jObj.optString("data"));
							// Storing the phone lets a later resetPassword send it.
							phone = jObj.optString("phone");
							listener.completion(true, "");
						} else {
							listener.completion(false, getError(error_code));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						listener.completion(false, "返回json结果出错");
					}
				} else {
					listener.completion(false, "网络错误");
				}
			}
		}).start();
	}

	/**
	 * Asks the server to send a code to phoneNumber with type "1". There is no listener: the
	 * response is only logged, so the caller does not learn whether sending succeeded.
	 */
	public void sendCode(String phoneNumber){
		StringBuffer Url = new StringBuffer();
		Map<String, String> map = new HashMap<String, String>();
		
		map.put("appid", appId);
		map.put("channel_id", channelId);
		map.put("to", phoneNumber);
		map.put("type", "1");
		
		String sign = getSign(map); 
		map.put("sign", sign);
		map.put("timestamp", "" + getTimestamp());
		
		Url.append(baseURL + appId + "/Code?");
		Url.append(Http_Client.mapToHttpString(map));
		new Thread(new Runnable() {
			@Override
			public void run() {
				String httpReturn = Http_Client.httpClientGet(Url.toString());
				Log.e("TAG", "----httpReturn2---->" + httpReturn);
			}
		}).start();
	}
	
	/**
	 * type 2 marks the session-based form of quick login. The int is concatenated into the
	 * signature as the digit "2". The timestamp is sent but not signed.
	 */
	public void phoneQuickLoginWithSession(String phoneNumber, String sessionStr, final GALoginCenterListener listener){
		int type = 2;
		
		String csMD5Sign = MD5Util.md5(appId + channelId + deviceId + sessionStr + phoneNumber + type);
		String sign = MD5Util.md5(csMD5Sign + appKey);
		
		StringBuffer Url = new StringBuffer();
		Url.append(baseURL + appId + "/quickloginbyphone?");
		Url.append("channel_id=").append(channelId);
		Url.append("&deviceid=").append(deviceId);
		Url.append("&session=").append(sessionStr);
		Url.append("&sign=").append(sign);
		Url.append("&telephone=").append(phoneNumber);
		Url.append("&timestamp=").append(getTimestamp());
		Url.append("&type=").append(type);
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				String httpReturn = Http_Client
						.httpClientGet(Url.toString());
				if (httpReturn != null) {
					GALog.print("httpReturn = " + httpReturn);
					try {
						JSONObject jObj = new JSONObject(httpReturn);
						int error_code = jObj.optInt("ret", 999);
						
						if(error_code == 1){
							jObj = new JSONObject(jObj.optString("data"));
							token = jObj.optString("token");
							uid = jObj.optString("uid");
							account = jObj.optString("account");
							session = jObj.optString("session");
							// On success the new session is passed as the message so the caller
							// can keep it for the next quick login.
							listener.completion(true, session);
						}else if (error_code == 10) {
							// ret 10 is passed as the literal text "10" so the caller can tell it
							// apart from the translated errors.
							listener.completion(false, "10");
						} else {
							listener.completion(false, getError(error_code));
						}
						
						
					} catch (JSONException e) {
						e.printStackTrace();
						listener.completion(false, "返回json结果出错");
					}
					
				} else {
					listener.completion(false, "网络错误");
				}
			}
		}).start();
	}
	
	// 手机快速登陆
	public void phoneQuickLoginWithCode(String phone, String verificatinoCode, final GALoginCenterListener listener) {
		// type 1 is the code-based form of the same endpoint. Note that the signature puts the
		// code before deviceId, while the session form puts deviceId first.
		int type = 1;
		
		String csMD5Sign = MD5Util.md5(appId + channelId + verificatinoCode + deviceId + phone + type);
		String sign = MD5Util.md5(csMD5Sign + appKey);
		
		StringBuffer Url = new StringBuffer();
		Url.append(baseURL + appId + "/quickloginbyphone?");
		Url.append("channel_id=").append(channelId);
		Url.append("&deviceid=").append(deviceId);
		Url.append("&code=").append(verificatinoCode);
		Url.append("&sign=").append(sign);
		Url.append("&telephone=").append(phone);
		Url.append("&timestamp=").append(getTimestamp());
		Url.append("&type=").append(type);
		GALog.print("111");
		new Thread(new Runnable() {
			@Override
			public void run() {
				String httpReturn = Http_Client
						.httpClientGet(Url.toString());
				GALog.print("222");
				if (httpReturn != null) {
					GALog.print("httpReturn = " + httpReturn);
					try {
						JSONObject jObj = new JSONObject(httpReturn);
						int error_code = jObj.optInt("ret", 999);
						
						if(error_code == 1){
							jObj = new JSONObject(jObj.optString("data"));
							uid = jObj.optString("uid");
							token = jObj.optString("token");
							account = jObj.optString("account");
							// Defaults to "" so a reply without "session" still reports success
							// with an empty message.
							session = jObj.optString("session", "");
							GALog.print("session = " + session);
							listener.completion(true, session);
						} else if(error_code == 0){
							listener.completion(false, "输入验证码错误");
						} else {
							listener.completion(false, getError(error_code));
						}
						
						
					} catch (JSONException e) {
						e.printStackTrace();
						listener.completion(false, "返回json结果出错");
					}
					
				} else {
					listener.completion(false, "网络错误");
				}
			}
		}).start();
	}
	
	/**
	 * Signs with the stored account field, not a parameter. The signature is lowercased before it
	 * is sent.
	 */
	public void bindPhone(String phoneNumber, String verificatinoCode, final GALoginCenterListener listener) {
		long timestam = this.getTimestamp();
		
		String csMD5Sign = MD5Util.md5(account + appId + channelId + verificatinoCode + phoneNumber);
		String sign = MD5Util.md5(csMD5Sign + appKey);
		sign = sign.toLowerCase(Locale.US);

		final StringBuffer Url = new StringBuffer();
		Url.append(baseURL + appId + "/bindacc?");
		Url.append("account=").append(Http_Client.requestEncodeStr(account));
		Url.append("&channel_id=").append(channelId);
		Url.append("&telephone=").append(phoneNumber);
		Url.append("&code=").append(verificatinoCode);
		Url.append("&timestamp=").append(timestam);
		Url.append("&sign=").append(sign);

		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.e("TAG", "---Url--->" +  Url.toString());
				String httpReturn = Http_Client.httpClientGet(Url.toString());
				Log.e("TAG", "---httpReturn-->" + httpReturn);
				if (httpReturn != null) {
					try {
						JSONObject jObj = new JSONObject(httpReturn);

						// The value is compared as a string, so a numeric 1 and a string "1" both
						// count as success.
						if (jObj.opt("ret").toString().equals("1")) { // 绑定成功
							// Updates both this singleton's phone and the SDK's shared account
							// info, so both show the new binding.
							phone = phoneNumber;
							GALoginAccoutInfo info = GALoginSdkUtil.getInstance().getLoginAccoutInfo();
							info.setPhone(phoneNumber);
							listener.completion(true, "");
						} else {
							listener.completion(false, "验证码错误");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						listener.completion(false, "返回json结果出错");
					}
				} else {
					listener.completion(false, "网络错误");
				}

			}
		}).start();
	}
	
	
	/**
	 * completion runs on the request's background thread. On failure the message is error text. On
	 * success it is "" except for quick login, which passes the session.
	 */
	public interface GALoginCenterListener {
		public void completion(Boolean success, String message);
	}
}
