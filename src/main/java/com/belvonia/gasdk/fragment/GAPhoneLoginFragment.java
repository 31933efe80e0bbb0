/*
 * Runs phone-number login in two stages on one screen. doLogin first looks up a session stored for
 * the number in AccountInfo and, when one exists, tries a quick login with it. If there is no
 * session, or that attempt reports error code 10, changeView turns the row into a
 * verification-code entry and sends a code. comfirmCode then logs in with the number and the code.
 * Both successful paths store the session that GALoginCenter holds for the number, then finish
 * through loginFinish, which fills the shared login info and notifies success.
 */
package com.belvonia.gasdk.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.bridanix.domain.GALoginAccoutInfo;
import com.belvonia.center.GALoginCenter;
import com.belvonia.center.GALoginCenter.GALoginCenterListener;
import com.belvonia.gasdk.util.AccountInfo;
import com.belvonia.gasdk.util.GALog;
import com.belvonia.loginsdk.GALoginSdkUtil;
import com.belvonia.loginsdk.GAMainActivity;
import com.belvonia.view.DropdownView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class GAPhoneLoginFragment extends BaseFragment {
	
	private EditText editText;
	private LinearLayout layout;
	private ImageButton dropdown;
	private Button confirm;
	/**
	 * Phone number being logged in; set in doLogin and reused by changeView and comfirmCode to
	 * send the code and to log in.
	 */
	private String number;
	private AccountInfo accountInfo;

	protected View getView(LayoutInflater inflater, ViewGroup container) {
		GALog.print("come in GALoginFragment");
		View view = inflater.inflate(GALoginSdkUtil.getInstance().getRes().layout("ga_fragment_phonelogin"), container, false);
		return view;
	}

	protected void initView(View view) {
		super.initView(view);
		
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GAMainActivity.showLoginView();
			}
		});
		tilte.setText("手机登录");
		
		accountInfo = GALoginSdkUtil.getInstance().getAccountInfo();
		
		View phoneView = view.findViewById(res.id("phoneView"));
		editText = getPhoneEditText(view);		
		
		layout = (LinearLayout)phoneView.findViewWithTag("layout");
		// Prefills the last phone number loaded from AccountInfo.
		editText.setText(accountInfo.loadLastLoginPhone());
		
		ArrayList<String> list = accountInfo.getPhoneOrder();
		Collections.reverse(list);
		dropdown = addDrowdownBtn(layout, editText, list, new DropdownView.OnClickDropdownViewListener() {
			
			@Override
			public void onClick(String selected) {
				editText.setText(selected);
			}
		});

		confirm = (Button)view.findViewById(res.id("confirm"));
		confirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GALog.print("doLogin");
				doLogin();
			}
		});
		
	}
	
	private void doLogin() {
		// Read from the field on each tap; an entry that fails isPhoneNumber leaves the screen
		// unchanged and shows no message.
		number = editText.getText().toString();
		
		//判断whether is phoneNumber
		if(isPhoneNumber(number)){
			
			//判断本地是否有该号码的session
			Map<String,String> phones = accountInfo.getPhones();
			String session = phones.get(number);
			GALog.print("session = "+(session != null ? "***" : null));
			
			if(session != null){
				//有session，则免验证快速登录
				loading.show();
				GALoginCenter.getInstance().phoneQuickLoginWithSession(number, session, new GALoginCenterListener() {
					
					@Override
					public void completion(final Boolean isSuccess, final String err) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loading.dismiss();
								if(err.equals("10")){//错误码10时改用验证码登陆
									changeView();
								}else if(isSuccess){								
									// Stores the session that GALoginCenter holds after this login
									// under the number, so the next quick login uses it.
									accountInfo.savePhone(number,GALoginCenter.getInstance().getSession());
									loginFinish();
								}else{
									showAlter("登录失败", err);
								}
							}
						});
					}
				});
			}else{
				//没有session，发送验证码登陆
				changeView();
		
			}
			
		}
	}
	
	public void changeView(){
		GALog.print("changeView");
		// Swaps the dropdown for a code button in the same row; editText is replaced below, so the
		// phone field is no longer read after this call.
		layout.removeView(dropdown);
		
		final Button code = addCodeBtn(layout, editText);
		// Tapping the button requests another code for the same number and restarts the countdown
		// on the button.
		code.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GALoginCenter.getInstance().sendCode(number);
				startTimer(code);
			}
		});
		
		editText = getCodeEditText(layout);
		number = editText.getText().toString();
		editText.setText("");
		startTimer(code);
		
		// Rewires confirm so the next tap checks the code instead of starting another phone login.
		confirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				comfirmCode();
			}
		});
		// The first code is sent right away, matching the timer already started above.
		GALoginCenter.getInstance().sendCode(number);
		
	}
	
	private void comfirmCode(){
		// A code that fails isCode is ignored with no message, and no loading view is shown during
		// this request.
		String code = editText.getText().toString();
		// 是否是验证码
		if(isCode(code)){
			
			GALoginCenter.getInstance().phoneQuickLoginWithCode(number,code,new GALoginCenterListener() {
				
				@Override
				public void completion(final Boolean isSuccess, final String err) {
					runOnUiThread(new Runnable() {
						public void run() {
							if(isSuccess){
								GALog.print("1----- session ***");								
								accountInfo.savePhone(number,GALoginCenter.getInstance().getSession());
								loginFinish();
							}else{
								showAlter("登录失败", err);
							}
						}
					});
				}
			});
		}
	}
	
	/**
	 * Shared ending for session and code logins: it marks the login type as phone login and
	 * records the account held by GALoginCenter.
	 */
	private void loginFinish(){
		GALoginAccoutInfo info = GALoginSdkUtil.getInstance().getLoginAccoutInfo();
		info.setAccount(GALoginCenter.getInstance().getAccount());
		info.setLoginType(GALoginAccoutInfo.GAPhoneLogin);
		
		GALoginSdkUtil.getInstance().notifyLoginSuccess(
				GALoginCenter.getInstance().getAccount(), GALoginCenter.getInstance().getToken(), GALoginCenter.getInstance().getUid());
	}

}
