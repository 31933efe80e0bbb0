/*
 * Hosts the SDK's views as fragments that are swapped by class name. The static viewName and
 * instance fields link the static show methods to the running activity: showView always records
 * the name, but replaces the fragment only while an activity is up and not finishing. Otherwise
 * onCreate picks the name up later. The activity also passes touches to the dropdown and forwards
 * results and new intents to the QQ and WeChat centres.
 */
package com.belvonia.loginsdk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import com.belvonia.center.QQLoginCenter;
import com.belvonia.center.WeChatCenter;
import com.belvonia.gasdk.fragment.GABindPhoneFragment;
import com.belvonia.gasdk.fragment.GAForgetPasswordFragment;
import com.belvonia.gasdk.fragment.GALoginFragment;
import com.belvonia.gasdk.fragment.GAPhoneLoginFragment;
import com.belvonia.gasdk.fragment.GARegisterFragment;
import com.belvonia.gasdk.fragment.GAResetPasswordFragment;
import com.belvonia.gasdk.fragment.GAUserCenterFragment;
import com.belvonia.suspension.SuspensionMedallion;
import com.belvonia.view.DropdownView;

/**
 * The SDK's screen: one fragment container that shows the login, register, phone login, forgotten
 * password, user centre, bind phone and change password views. The show methods may be called from
 * any thread, and before the activity exists: the view asked for is remembered and shown on the UI
 * thread, or in onCreate.
 */
public class GAMainActivity extends FragmentActivity {

	private static GAMainActivity instance;
	/**
	 * Starts as the login view, so an activity opened before any show call shows login.
	 */
	private static String viewName = GALoginFragment.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the first fragment goes in, so show calls made from now on reach this
		// activity.
		instance = this;
		setContentView(GALoginSdkUtil.getInstance().getRes().layout("ga_activity_main"));
		replaceView();
	}

	@Override
	protected void onDestroy() {
		// Cleared only while it still points here, so a newer activity that has already taken over
		// is kept.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	private void replaceView() {
		Fragment fragment = Fragment.instantiate(this, viewName);
		getSupportFragmentManager().beginTransaction()
				.replace(GALoginSdkUtil.getInstance().getRes().id("container"), fragment)
				.commitAllowingStateLoss();
	}

	private static void showView(Class<? extends Fragment> view) {
		viewName = view.getName();
		final GAMainActivity act = instance;
		if (act != null && !act.isFinishing()) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					act.replaceView();
				}
			});
		}
	}

	public static void showLoginView() {
		showView(GALoginFragment.class);
	}

	public static void showRegisterView() {
		showView(GARegisterFragment.class);
	}

	public static void showPhoneLoginView() {
		showView(GAPhoneLoginFragment.class);
	}

	public static void showForgetPasswordView() {
		showView(GAForgetPasswordFragment.class);
	}

	public static void showUserCenterView() {
		showView(GAUserCenterFragment.class);
	}

	public static void showBindPhoneView() {
		showView(GABindPhoneFragment.class);
	}

	public static void showResetPasswordView() {
		showView(GAResetPasswordFragment.class);
	}

	/**
	 * A login succeeded: the screen closes and the float button shows.
	 */
	public static void showFloatButton() {
		final GAMainActivity act = instance;
		// With no activity this does nothing, and unlike showView nothing is remembered for later.
		if (act != null) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SuspensionMedallion.setFloatViewShown(act, true);
					act.finish();
				}
			});
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each touch is handed to the dropdown before normal dispatch.
		DropdownView.getInstance(this).closeAtPoint(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		QQLoginCenter.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// WeChat answers that reach this activity as a new intent go to WeChatCenter, which routes
		// them to onResp.
		WeChatCenter.getInstance().onNewIntent(intent);
	}
}
