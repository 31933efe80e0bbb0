/*
 * Builds a loading dialog whose layout, animation and style are looked up by name through the SDK
 * resource helper. The spinner animation starts while the dialog is built, before it is shown. The
 * back key cannot cancel the dialog, so the caller must dismiss it.
 */
package com.belvonia.gasdk.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvonia.loginsdk.GALoginSdkUtil;

public class DialogUtil {

	//loading框
	public static Dialog createLoadingDialog(Context context){
		LayoutInflater inflater = LayoutInflater.from(context);
		
		Res res = GALoginSdkUtil.getInstance().getRes();
		View layout = inflater.inflate( res.layout("sdk_login_loading_layout"), null);// 得到加载view
		LinearLayout loadingDialogLay = (LinearLayout) layout.findViewById(res.id("sdk_login_loading_layout"));// 加载布局

		ImageView loadingImage = (ImageView) layout.findViewById(res.id("sdk_login_loading_iv"));

		// 加载动画
		Animation loadingAnimation = AnimationUtils.loadAnimation(context, res.anim("sdk_loading_dialog_anim"));
		// 使用ImageView显示动画
		loadingImage.startAnimation(loadingAnimation);
		
		Dialog loadingDialog = new Dialog(context, res.style("loading_dialog"));// 创建自定义样式dialog
		loadingDialog.setCancelable(false);// 不可以用“返回键”取消
		// The view found by id becomes the content, stretched to the dialog's full width and
		// height.
		loadingDialog.setContentView(loadingDialogLay, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局
		
		return loadingDialog;
	}
	
}
