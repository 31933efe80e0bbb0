/*
 * Offers a quick-registration screen prefilled with a generated account name and password. On
 * confirm, the pair is validated and sent to GALoginCenter.register. On success the current screen
 * image is saved, and after a short delay the developer delegate's onRegister is called. The
 * credentials are then handed to GALoginFragment through its static doLogin, and the login view is
 * shown so that screen logs in with them.
 */
package com.belvonia.gasdk.fragment;

import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.belvonia.center.GALoginCenter;
import com.belvonia.center.GALoginCenter.GALoginCenterListener;
import com.belvonia.gasdk.util.GALog;
import com.belvonia.gasdk.util.Picture;
import com.belvonia.loginsdk.GALoginSdk;
import com.belvonia.loginsdk.GALoginSdkUtil;
import com.belvonia.loginsdk.GAMainActivity;

import java.security.SecureRandom;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class GARegisterFragment extends BaseFragment {

	private EditText userEdit;
	private EditText pwdEdit;
	/**
	 * Bounds for the generated numeric password; see setRandomAccountAndPassword.
	 */
	private final int max=999999;
	private final int min=100000;
	
	protected View getView(LayoutInflater inflater, ViewGroup container) {
		GALog.print("come in GALoginFragment");
		View view = inflater.inflate(GALoginSdkUtil.getInstance().getRes().layout("ga_fragment_register"), container, false);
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
		tilte.setText("快速注册");
		
		View userView = view.findViewById(res.id("userView"));
		userEdit = getUserEditText(userView);
		
		
		View pwdView = view.findViewById(res.id("pwdView"));
		pwdEdit = getPasswordEditText(pwdView);
		pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		setRandomAccountAndPassword();
		
		Button greenBtn = (Button)view.findViewById(res.id("greenBtn"));
		greenBtn.setText("确定");
		Button otherBtn = (Button)view.findViewById(res.id("otherBtn"));
		otherBtn.setText("返回");
		
		greenBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {			
				doRegister();
			}
		});
		
		otherBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GAMainActivity.showLoginView();
			}
		});
		
	}
	
	private void setRandomAccountAndPassword(){
		//用时间戳去设置随机用户名
		Date d = new Date();
		// Milliseconds since the epoch, so the generated name is a string of digits that differs
		// between calls made in different milliseconds.
		long timestam = d.getTime();
		userEdit.setText(String.valueOf(timestam)); //设置随机用户名
		
		//用随机数设置随机密码
		int iRandom = new SecureRandom().nextInt(max) % (max-min+1) + min;
		// The value is nextInt(999999) % 900000 + 100000, which is always six digits; for example
		// 950000 gives 50000 + 100000 = 150000, enough to pass the six-character minimum that
		// GALoginFragment checks.
		pwdEdit.setText(String.valueOf(iRandom)); 
	}
	
	
	private void doRegister(){
		final String acc = userEdit.getText().toString();
		final String pwd = pwdEdit.getText().toString();
		
		// Both checks come from BaseFragment; if either one fails, no request is made.
		if(isAccount(acc)&&isPassword(pwd)){
			
			loading.show();
			GALoginCenter.getInstance().register(acc, pwd, new GALoginCenterListener() {
				
				@Override
				public void completion(final Boolean isSuccess,final String err) {
					
					// The image is saved on the listener's thread before the UI work is posted.
					if(isSuccess){
						//保存注册后的游戏图片
						Picture.saveCurrentImage(getActivity());
					}
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loading.dismiss();
							if(isSuccess){
								final Timer timer = new Timer();
								
								Toast.makeText(getActivity(), "注册图片保存中", Toast.LENGTH_SHORT).show();
								
								// Runs 800 ms later on the Timer's own thread; cancelling first
								// ends that thread after this single run.
								TimerTask task = new TimerTask() {	
									@Override
									public void run() {
										timer.cancel();
										try {
											//调用开发者回调
											GALoginSdk.getInstance().getDelegate().onRegister(acc);
											
											// Must come before showLoginView so the login fragment
											// finds the credentials when it sets up and logs in
											// with them.
											GALoginFragment.doLogin(acc,pwd);
											
											GAMainActivity.showLoginView();
										} catch (Exception e) {
											// Any exception from the delegate or the view switch
											// is only printed, and the steps after the failing one
											// are skipped.
											e.printStackTrace();
										}
									}
								};
								
								timer.schedule(task, 800);
							}else{
								// On failure, err is shown as-is in a short toast.
								Toast.makeText(getActivity(), err, Toast.LENGTH_SHORT).show();
							}
							
						}
					});
				}
			});
		}	
	}

}
