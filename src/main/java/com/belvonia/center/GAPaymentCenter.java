/*
 * Holds one pending purchase in a singleton: createOrder stores the amount in fen and the
 * game-side ids, and the getters return them. getMoney converts fen to yuan, so 600 gives 6.0.
 * getOrderId builds an id from the current millisecond time on each call and keeps only the latest
 * one. getJsonStr joins the stored order with GALoginCenter's app and channel ids, so that center
 * must be initialised first.
 */
package com.belvonia.center;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GAPaymentCenter extends Center {

	private static GAPaymentCenter instance;

	private String orderId;
	private int money;// 单位：分
	private String productName;
	private String account;
	private String roleId;
	private String serverId;
	private String cpOrderid;

	private GAPaymentCenter() {
		super();
	}

	public static GAPaymentCenter getInstance() {
		if (instance == null)
			instance = new GAPaymentCenter();
		return instance;
	}

	public void createOrder(int money, String productName, String account,
			String roleId, String serverId, String cpOrderid) {
		this.money = money;
		this.productName = productName;
		this.account = account;
		this.roleId = roleId;
		this.serverId = serverId;
		this.cpOrderid = cpOrderid;
	}

	public int getIntMoney() {
		return money;
	}
	
	public double getMoney() {
		return money/100.0;
	}

	public String getProductName() {
		return productName;
	}

	/**
	 * Returns the payment account stored by createOrder, which hides the inherited account field.
	 */
	@Override
	public String getAccount() {
		return account;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getServerId() {
		return serverId;
	}

	public String getCpOrderid() {
		return cpOrderid;
	}
	
	/**
	 * 客户不凭传值，充值SDK内获
	 */
	public String getOrderId(){
		Date d = new Date();
		long time = d.getTime();
		StringBuffer billNOSB = new StringBuffer();
		billNOSB.append(time);
		this.orderId = billNOSB.toString();
		return orderId;
	}

	public String getJsonStr() {
		GALoginCenter center = GALoginCenter.getInstance();
		JSONObject data = new JSONObject();
		try {
			data.put("appid", center.appId);
			data.put("channel_id", center.channelId);
			data.put("account_id", account);
			data.put("role_id", roleId);
			data.put("server_id", serverId);
			// Sends the caller's cpOrderid, not the time-based id from getOrderId.
			data.put("order_id", cpOrderid);
		} catch (JSONException ex) {
			throw new RuntimeException(ex);
		}
		return data.toString();
	}
}
