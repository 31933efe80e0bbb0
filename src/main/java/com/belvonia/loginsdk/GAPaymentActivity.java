/*
 * Payment screen. It reads the product and amount from GAPaymentCenter, builds an Alipay row and a
 * WeChat row, keeps one of them selected, and on pay hands off to AlipayCenter or WeChatCenter
 * while a loading spinner shows. A successful callback finishes the activity, and a failure
 * re-enables the pay button. The static fields outlive each activity: seletedView carries the last
 * chosen payment type into the next opening, and instance lets showView and getPackgetName reach
 * the latest screen from static code.
 */
package com.belvonia.loginsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvonia.center.GAPaymentCenter;
import com.belvonia.center.WeChatCenter;
import com.belvonia.center.payment.AlipayCenter;
import com.belvonia.gasdk.util.GALog;
import com.belvonia.gasdk.util.Res;

public class GAPaymentActivity extends Activity implements View.OnClickListener{
	/**
	 * Set to the most recently created screen. It is used by the static helpers and by the WeChat
	 * failure toast.
	 */
	private static GAPaymentActivity instance;
	private Res res;
	private Button closeBtn;
	private Button payBtn;
	private ImageView loadingView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		
		res = GALoginSdkUtil.getInstance().getRes();
		int id = res.layout("ga_activity_payment");
		setContentView(id);
		
		// WeChatCenter receives the activity at creation, and onNewIntent forwards later intents
		// to it as well.
		WeChatCenter.getInstance().onCreate(this);
		
		initView();
	}
	
	@Override
	protected void onDestroy() {
		GALog.print("come in distroy");
		super.onDestroy();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the newest intent instead of the one that
		// started the activity.
		setIntent(intent);
		
		WeChatCenter.getInstance().onNewIntent(intent);
	}
	
	/**
	 * Tags are compared with == throughout. That works because every tag set here is one of these
	 * two String objects.
	 */
	static private String WECHAT="wechat";
	static private String ALIPAY="alipay";
	private View addView(LinearLayout layout,String tag){
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The view is inflated with no parent, so its layout params and margins are set by hand
		// below.
		View view = inflater.inflate(res.layout("ga_payment_item2"), null);
		view.setOnClickListener(this);
		view.setTag(tag);
		view.setSelected(false);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(10, 0, 10, 0);
		view.setLayoutParams(lp);
		
		ImageView icon = (ImageView) view.findViewById(res.id("paymentIcon"));
		TextView text = (TextView) view.findViewById(res.id("paymentTitle"));
		ImageView seleceted = (ImageView) view.findViewById(res.id("isSelected"));
		
		if(tag==ALIPAY){
			icon.setImageResource(res.drawable("paytype_alipay"));
			text.setText("支付宝");
			// The selection mark starts hidden; onClick shows it on the chosen row.
			seleceted.setVisibility(View.GONE);
			
		}else if(tag==WECHAT){
			icon.setImageResource(res.drawable("paytype_weixin"));
			text.setText("微信");
			seleceted.setVisibility(View.GONE);
		}
		layout.addView(view);
		return view;
	}
	
	
	private void initView(){
		GAPaymentCenter center = GAPaymentCenter.getInstance();
		
		closeBtn = (Button) findViewById(res.id("close"));
		closeBtn.setOnClickListener(this);
		payBtn = (Button) findViewById(res.id("pay"));
		payBtn.setOnClickListener(this);
		
		loadingView = (ImageView) findViewById(res.id("sdk_login_loading_iv"));
		Animation loadingAnimation = AnimationUtils.loadAnimation(this, res.anim("sdk_loading_dialog_anim"));
		loadingView.startAnimation(loadingAnimation);
		
		// The spinner keeps its animation but stays hidden until showLoading runs.
		hideLoading();
		
		TextView productName = (TextView) findViewById(res.id("productName"));
		productName.setText(center.getProductName());
		
		TextView productPrice = (TextView) findViewById(res.id("productPrice"));
		productPrice.setText("￥"+center.getMoney());
		
		TextView payNumber = (TextView) findViewById(res.id("payNumber"));
		payNumber.setText("￥"+center.getMoney());
		
		LinearLayout layout = (LinearLayout) findViewById(res.id("paytypelayout"));
		
		// The call order sets the row order: Alipay first, then WeChat.
		View ali = addView(layout, ALIPAY);
		View wechat = addView(layout, WECHAT);
		
		
		// 恢复上次选中的支付方式，默认支付宝
		View v = null;
		
		// seletedView is static, so it may hold a row from an earlier screen. Only its tag is
		// used, to pick the matching new row. When it is null (first opening, or after the close
		// button), Alipay is chosen.
		if (seletedView==null) {
			v = ali;
		}else{
			if(seletedView.getTag()==ALIPAY){
				v = ali;
			}else if(seletedView.getTag()==WECHAT){
				v = wechat;
			}
		}
		// v differs from seletedView here, so onClick marks v, unmarks the old view and stores v.
		// For example, on a first opening the Alipay row becomes selected.
		onClick(v);
	}

	private static View seletedView = null;
	private static boolean isHideLoading = true;

	private void showLoading() {
		GALog.print("come in showLoading");
		isHideLoading = false;
		// Posted to the UI thread so that payment callbacks arriving on other threads can call it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingView.setVisibility(View.VISIBLE);
			}
		});
		
	}

	private void hideLoading() {
		GALog.print("come in hideLoading");
		isHideLoading = true;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingView.setVisibility(View.GONE);
			}
		});
	}

	private void payment(){
		// The tag decides the channel. initView has already selected a row before the pay button
		// can be pressed.
		Object tag = seletedView.getTag();
		showLoading();
		if (tag == ALIPAY) {
			// On Alipay failure only the pay button is re-enabled. The WeChat path below also
			// shows the error text.
			AlipayCenter.getInstance().payment(new AlipayCenter.AlipayCenterListener() {
				
				@Override
				public void completion(Boolean isSuccess, String err) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hideLoading();
							if (isSuccess) {
								finish();
							}else{
								payBtn.setEnabled(true);
							}
						}
					});
					
				}
			});
		}else if(tag==WECHAT){
			boolean started = WeChatCenter.getInstance().payment(new WeChatCenter.WeChatCenterListener() {
				
				@Override
				public void completion(Boolean isSuccess, String err) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hideLoading();
							if (isSuccess) {
								finish();
							}else{
								payBtn.setEnabled(true);
								Toast.makeText(instance, err, Toast.LENGTH_SHORT).show();
							}
						}
					});
					
				}
			});
			// false means the payment never started; it is reported as WeChat not being installed,
			// and the loading spinner and pay button are restored at once.
			if (!started) {
				hideLoading();
				payBtn.setEnabled(true);
				Toast.makeText(this,"未安装微信", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v==closeBtn) {
			// Clearing the choice makes the next opening default to Alipay.
			seletedView = null;
			finish();
		}else if(v==payBtn){
			// Disabled until a callback reports failure or WeChat is missing, so a double tap
			// cannot start two payments.
			payBtn.setEnabled(false);
			payment();
		}else if (seletedView!=v) {
			ImageView seleceted = (ImageView) v.findViewById(res.id("isSelected"));
			seleceted.setVisibility(View.VISIBLE);
			v.setSelected(true);
			if (seletedView!=null) {
				seletedView.setSelected(false);
				seletedView.findViewById(res.id("isSelected")).setVisibility(View.GONE);
			}
			seletedView = v;
		}
		
	}
	/**
	 * Opens the URL with ACTION_VIEW from the latest payment screen. Does nothing if no screen has
	 * been created yet.
	 */
	public static void showView(String url){
		
		if (instance!=null) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			instance.startActivity(intent);
		}
	}
	public static String getPackgetName(){
		// Returns an empty string before any payment screen exists.
		return instance != null? instance.getPackageName():"";
	}


}
