package com.belvonia.loginsdk;

import android.graphics.Color;

import com.belvonia.gasdk.util.Res;

/**
 * Colors, drawables and base URL for SDK screens. The getters are static, so no instance is
 * needed.
 */
public class Setting {
	public static Setting instance;
	private Setting(){};
	public static Setting getInstance(){
		if (instance==null) {
			instance = new Setting();
		}
		return instance;
	}
	/**
	 * 主体内容字体颜色
	 */
	public static int getTextColor(){
		
		return Color.rgb(183, 183, 183);
	}
	/**
	 * 按钮上的文字颜色
	 */
	public static int getButtonTextColor(){
		
		return Color.WHITE;
	}
	/**
	 * 非事件按钮背景图片drawable
	 */
	public static int getOtherButtonBackground(Res res){
		
		return res.drawable("sdk_btn_normal_orgin");
	}
	

	/**
	 * 服务器基础地址
	 */
	public static String getGobleBaseUrl(){
		
	 	// Ends with "/" so that relative paths can be appended directly. The system property
	 	// ga.baseurl points the SDK at another server.
	 	return System.getProperty("ga.baseurl", "https://account.sdk.example/2.0/");
	}
}
