/*
 * Builds the account-and-password login screen and runs its logins. initView wires the views and
 * prefills the fields from the last saved login. It then checks the static newAcc/newPwd pair that
 * GARegisterFragment fills through doLogin(String, String); if both are set, it overwrites the
 * fields and starts a login at once. Account logins go through GALoginCenter after local checks,
 * while the WeChat and QQ buttons hand off to their own centers. Each successful path writes the
 * shared GALoginAccoutInfo from GALoginSdkUtil and then calls notifyLoginSuccess with account,
 * token and uid.
 */
package com.belvonia.gasdk.fragment;

import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bridanix.domain.GALoginAccoutInfo;
import com.belvonia.center.GALoginCenter;
import com.belvonia.center.GALoginCenter.GALoginCenterListener;
import com.belvonia.center.QQLoginCenter;
import com.belvonia.center.QQLoginCenter.QQLoginCenterListener;
import com.belvonia.center.WeChatCenter;
import com.belvonia.center.WeChatCenter.WeChatCenterListener;
import com.belvonia.gasdk.util.AccountInfo;
import com.belvonia.gasdk.util.GALog;
import com.belvonia.gasdk.util.ToastUtil;
import com.belvonia.loginsdk.GALoginSdkUtil;
import com.belvonia.loginsdk.GAMainActivity;
import com.belvonia.loginsdk.Setting;
import com.belvonia.view.DropdownView;

import java.util.ArrayList;
import java.util.Collections;

public class GALoginFragment extends BaseFragment{

	private EditText userEdit;
	private EditText pwdEdit;
	private AccountInfo accountInfo;
	/**
	 * Pending credentials handed over from registration; they are static so they outlive the
	 * fragment that set them, and loginNewAccout clears them once it uses them.
	 */
	private static String newAcc;
	private static String newPwd;

	protected View getView(LayoutInflater inflater, ViewGroup container) {
		GALog.print("come in GALoginFragment");
		View view = inflater.inflate(GALoginSdkUtil.getInstance().getRes().layout("ga_fragment_login"), container, false);
		return view;
	}

	protected void initView(View view) {
		// Must be set before the dropdown list, the dropdown listener and fillLastLogin read from
		// it below.
		accountInfo = GALoginSdkUtil.getInstance().getAccountInfo();
		
		super.initView(view);
		
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		tilte.setText("账号登录");
		
		View userView = view.findViewById(res.id("userView"));
		userEdit = getUserEditText(userView);
		LinearLayout layout = (LinearLayout)userView.findViewWithTag("layout");
		ArrayList<String> list = accountInfo.getAccountOrder();
		// Collections.reverse changes the list in place, so the dropdown shows accounts in the
		// opposite order to getAccountOrder.
		Collections.reverse(list);
		addDrowdownBtn(layout, userEdit, list, new DropdownView.OnClickDropdownViewListener(){

			@Override
			public void onClick(String selected) {
				// Picking an account also fills in the password saved for it, looked up by account
				// name in the accounts map.
				String pwd = accountInfo.getAccounts().get(selected);
				userEdit.setText(selected);
				pwdEdit.setText(pwd);
			}} );
		
		View pwdView = view.findViewById(res.id("pwdView"));
		// pwdEdit has to be assigned here, before addforgetBtn and fillLastLogin, which both use
		// it; the dropdown listener only reads it later, when clicked.
		pwdEdit = getPasswordEditText(pwdView);	
		
		LinearLayout layout1 = (LinearLayout)pwdView.findViewWithTag("layout");
		addforgetBtn(layout1);
	
		// Runs before loginNewAccout so that freshly registered credentials, when present, replace
		// the last-login values.
		fillLastLogin();		
		Button greenBtn = (Button)view.findViewById(res.id("greenBtn"));
		greenBtn.setText("立即登录");
		Button otherBtn = (Button)view.findViewById(res.id("otherBtn"));
		otherBtn.setText("快速注册");
		greenBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doLogin();			
			}
		});
		otherBtn.setOnClickListener(new OnClickListener() {  
			
			@Override
			public void onClick(View v) {
				GAMainActivity.showRegisterView();			
			}
		});
		
		ImageButton otherWay = (ImageButton)view.findViewById(res.id("phone_login"));
		otherWay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doPhoneLogin();
			}
		});
		
		otherWay = (ImageButton)view.findViewById(res.id("weixin_login"));
		// Third-party buttons are removed from the layout when the matching app is not installed,
		// so they can never be tapped.
		if(WeChatCenter.getInstance().isInstalled()){
			otherWay.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					doWechatLogin();
				}
			});
		}else{
			otherWay.setVisibility(View.GONE);
		}
		
		otherWay = (ImageButton)view.findViewById(res.id("qq_login"));
		if(QQLoginCenter.getInstance().QQ_Installed(getActivity())){
			otherWay.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					doQQLogin();
				}
			});
		}else{
			otherWay.setVisibility(View.GONE);
		}
		
		// Last step of setup, because it may call doLogin, which reads both edit fields.
		loginNewAccout();
	}
	
	private void addforgetBtn(LinearLayout layout) {
		// The forget button gets weight 1 and the password field gets weight 2, so in a row
		// holding just these two the field is twice as wide as the button.
		LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		Button forget = new Button(getActivity());
		forget.setLayoutParams(vlp);
		forget.setText("忘记密码");
		forget.setTextColor(Setting.getTextColor());
		forget.setBackgroundColor(Color.TRANSPARENT);
		forget.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GAMainActivity.showForgetPasswordView();
			}
		});

		layout.addView(forget);
		LinearLayout.LayoutParams vlp1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
		vlp1.gravity = Gravity.CENTER;
		pwdEdit.setLayoutParams(vlp1);
	}
	
	private void fillLastLogin() {
		String acc = accountInfo.loadLastLoginAcc();	
		String pwd = accountInfo.loadLastLoginPwd();

		userEdit.setText(acc);
		pwdEdit.setText(pwd);	
	}
	
	/**
	 * Only records the credentials; no login happens until loginNewAccout runs during the next
	 * initView.
	 */
	static public void doLogin(String acc, String pwd) {		
		newAcc = acc;
		newPwd = pwd;
	}
	
	private void loginNewAccout() {
		if(newAcc != null && newPwd != null){
			GALog.print("newPwd = ***");
			userEdit.setText(newAcc);
			pwdEdit.setText(newPwd);
			// Cleared before logging in so the automatic login fires once per handoff and not
			// again on a later initView.
			newPwd=null;
			newAcc=null;
			doLogin();
		}
	}
	
	private void doLogin() {
		final String acc = userEdit.getText().toString();
		final String pwd = pwdEdit.getText().toString();
		
		// Checks run in order and stop at the first failure: empty account, empty password, then a
		// password under six characters; for example "abc12" (5 characters) is rejected without
		// any network call.
		if(acc.equals("")){
			Toast.makeText(getActivity(), "用户名不能为空", Toast.LENGTH_LONG).show();
 		}else if(pwd.equals("")){
 			Toast.makeText(getActivity(), "密码不能为空", Toast.LENGTH_LONG).show();
 		}else if(pwd.length() < 6){
 			Toast.makeText(getActivity(), "密码不能少于6个字符", Toast.LENGTH_LONG).show();
 		}else{
 			loading.show();
 			GALoginCenter.getInstance().login(acc, pwd, new GALoginCenterListener() {
 				
 				@Override
 				public void completion(final Boolean isSuccess, final String err) {
 					Log.i("abc", "GALoginCenter getActivity() = "+getActivity());
 					// The listener result is posted to the UI thread before it dismisses the
 					// loading view or shows toasts.
 					runOnUiThread(new Runnable() {
 						@Override
 						public void run() {
 							loading.dismiss();
 							if(isSuccess){							
 								// The account and password are stored through AccountInfo only
 								// after a confirmed success, so failed attempts are never saved.
 								accountInfo.saveAccount(acc, pwd);
 								Toast toast = ToastUtil.createToast(getActivity(), acc + " 欢迎回来!", Toast.LENGTH_LONG);
 								// createToast can return null, so the toast is shown only when one
 								// was built.
 								if(toast != null){
 									toast.show();									
 								}
 								
 								GALoginAccoutInfo info = GALoginSdkUtil.getInstance().getLoginAccoutInfo();
								info.setAccount(GALoginCenter.getInstance().getAccount());
								info.setPhone(GALoginCenter.getInstance().getPhone());
								info.setLoginType(GALoginAccoutInfo.GALogin);
 								
 								GALoginSdkUtil.getInstance().notifyLoginSuccess(GALoginCenter.getInstance().getAccount(),
 										GALoginCenter.getInstance().getToken(), GALoginCenter.getInstance().getUid());
 							}else{
 								showAlter("登录失败", err);
 							}
 						}
 					});
 				}
 			});
 		}			
	}
	
	private void doPhoneLogin() {
		GAMainActivity.showPhoneLoginView();	
	}
	
	private void doWechatLogin(){
		WeChatCenter.getInstance().login(new WeChatCenterListener() {
			
			@Override
			public void completion(final Boolean isSuccess, final String err) {
				runOnUiThread(new Runnable() {
					public void run() {
						GALog.print("isSuccess = "+String.valueOf(isSuccess));
						if(isSuccess){
							WeChatCenter wechat = WeChatCenter.getInstance();		
							
							GALoginAccoutInfo info = GALoginSdkUtil.getInstance().getLoginAccoutInfo();
							info.setLoginType(GALoginAccoutInfo.WechatLogin);
							// For WeChat, the uid rather than the account name is stored as the
							// account in the shared login info.
							info.setAccount(wechat.getUid());
							
							GALoginSdkUtil.getInstance().notifyLoginSuccess(
									wechat.getAccount(), wechat.getToken(), wechat.getUid());
						}else{
							showAlter("登录失败", err);
						}
					}
				});
				
				
			}
		});
	}
	
	private void doQQLogin() {
		QQLoginCenter.getInstance().login(getActivity(), new QQLoginCenterListener() {

			@Override
			public void completion(Boolean isSuccess, String err) {
				GALog.print("isSuccess = "+isSuccess);
				if(isSuccess){		
					QQLoginCenter qq = QQLoginCenter.getInstance();
					
					GALoginAccoutInfo info = GALoginSdkUtil.getInstance().getLoginAccoutInfo();
					info.setLoginType(GALoginAccoutInfo.QQLogin);
					// As with WeChat, the QQ uid is stored as the account.
					info.setAccount(qq.getUid());
					
					GALoginSdkUtil.getInstance().notifyLoginSuccess(
							qq.getAccount(), qq.getToken(), qq.getUid());
				}else{
					showAlter("登录失败", err);
				}
				
			}
		});
		
	}

}
