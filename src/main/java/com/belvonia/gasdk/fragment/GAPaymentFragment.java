/*
 * Shows a payment-method picker with one row each for Alipay and WeChat, built from a shared item
 * layout. getView keeps the inflater and container so that addView can inflate rows later, during
 * initView. Each row carries its method name as its tag and sends clicks to this fragment's
 * onClick, which reads the tag back.
 */
package com.belvonia.gasdk.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonia.gasdk.util.GALog;
import com.belvonia.loginsdk.GALoginSdkUtil;
import com.belvonia.suspension.SuspensionMedallion;

public class GAPaymentFragment extends BaseFragment implements OnClickListener{
	
	private LayoutInflater inflater;
	private ViewGroup container;
    private static String WECHAT = "wechat";
	private static String ALIPAY = "alipay";

	protected View getView(LayoutInflater inflater, ViewGroup container) {
		GALog.print("come in GAPaymentFragment");
		this.inflater =	inflater;
		this.container = container;
		
		View view = inflater.inflate(GALoginSdkUtil.getInstance().getRes().layout("ga_fragment_payment"), container, false);
		return view;
	}
	
	protected void initView(View view) {	
		super.initView(view);
		
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Turns the floating view back on before the activity is finished.
				SuspensionMedallion.setFloatViewShown(getActivity(), true);
				getActivity().finish();
			}
		});
		tilte.setText("支付中心");
		
		LinearLayout layout =  (LinearLayout)view.findViewById(res.id("layout"));
		addView(layout,ALIPAY);
		addView(layout,WECHAT);
	}
	
	/**
	 * Inflates one row against the saved container without attaching it, and the explicit addView
	 * at the end places it; relies on getView having stored inflater and container first.
	 */
	private View addView(LinearLayout layout, String tag){
		View view = inflater.inflate(res.layout("ga_payment_item"), container, false);
		view.setOnClickListener(this); 
		view.setTag(tag);		
		ImageView icon = (ImageView)view.findViewById(res.id("paymentIcon"));
		TextView isHot = (TextView)view.findViewById(res.id("isHot"));

		// Tags are compared by reference with the same constants that initView passes in; only the
		// WeChat row hides the isHot label.
		if (tag == ALIPAY) {
			icon.setImageResource(res.drawable("ipay_icon_paytype_alipay"));
		} else if (tag == WECHAT) {
			icon.setImageResource(res.drawable("ipay_icon_paytype_weixin"));
			isHot.setVisibility(View.GONE);
		}
		
		layout.addView(view);
		return view;
	}
	
	//点击事件方法实现
	@Override
	public void onClick(View v) {
		GALog.print(v.getTag().toString());
		String tag = (String)v.getTag();
		if(tag == ALIPAY){
			GALog.print("come in");
		}
		
	}

}
