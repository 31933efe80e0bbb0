/*
 * Forwards Unity calls to the login SDK and reports the SDK's callbacks back to Unity through
 * UnitySendMessage. setContext must run first. It stores the activity and the ids, initialises the
 * SDK with mGbCallback and starts TalkingData ad tracking. Login, Pay, onResume and onPause all
 * dereference the stored activity to post work onto its UI thread. Logins and payment requests are
 * also recorded with TalkingData.
 */
package com.welvinia.belvonia;

import android.app.Activity;
import android.util.Log;

import com.belvonia.gasdk.util.GALog;
import com.belvonia.loginsdk.GADelegate;
import com.belvonia.loginsdk.GAExit;
import com.belvonia.loginsdk.GALoginSdk;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.unity3d.player.UnityPlayer;

/**
 * Singleton bridge from the Belvonia login and payment SDK and TalkingData ad tracking to the Unity
 * object "_BelvoniaAPI".
 */
public class GAMainActivityAPI  {
	static final String TAG = "GA_API";
	private static GAMainActivityAPI instance = null;
	private Activity activity = null;
	/**
	 * channelId is kept because onLoginFinish reports it back to Unity as the authCode field.
	 */
	private String appId=null,appKey=null,channelId=null;

	
	public GAMainActivityAPI() {
		instance = this;
	}
	public static GAMainActivityAPI Instance()
	{
		if(instance == null)
		{
			instance = new GAMainActivityAPI();
		}
		return instance;
	}
	public void  setContext(Activity act,String appId,String appKey,String channelId,String adTrackId){
		activity = act;

		if(activity != null){
			try{
				this.appId=appId;
				this.appKey=appKey;
				this.channelId=channelId;

				Log.e("GAMainActivityAPI","belvoniaLogin Demo setContext init " + appId + " " + channelId);
				// The outcome of init reaches Unity through mGbCallback.onInitFinish: as OnInit on
				// success, or as Init with "init failed".
				GALoginSdk.getInstance().init(act,appId, appKey, channelId, mGbCallback);
				//init td ad track
				TalkingDataAppCpa.init(act.getApplicationContext(), adTrackId, channelId);
				Log.e("GAMainActivityAPI","belvoniaLogin init END " + appId + " " + channelId);
			}catch(Exception e){
				Log.e("GAMainActivityAPI","belvoniaLogin init  Error END "+e.getMessage());
				e.printStackTrace();
				UnityPlayer.UnitySendMessage("_BelvoniaAPI", "Init", "StartActivity0"+e.getMessage());
			}
		}else{
			
			Log.e("GAMainActivityAPI","belvoniaLogin init else " + appId + " " + channelId);
			UnityPlayer.UnitySendMessage("_BelvoniaAPI", "Init","setContext is null");
		}
	}
	public void Login(){
		try{
			Log.e("GAMainActivityAPI","belvoniaLogin Demo Login ");
			// showLogin runs on the activity's UI thread; if setContext has not run, the null
			// activity throws here and is reported to Unity as onError.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					GALoginSdk.getInstance().showLogin();
				}
			});

		}catch(Exception e){
			Log.e("GAMainActivityAPI","belvoniaLogin Demo Login  Exception " + e.getMessage());
			e.printStackTrace();
			UnityPlayer.UnitySendMessage("_BelvoniaAPI", "onError","Login"+e.getMessage());
		}
	}
	
	public void UserCenter(){
		GALoginSdk.getInstance().showUserCenter();
	}
	
	public void Pay(final int money,final String productName,final String uid,final String roleId,final  String serverId,final String cpOrderid){
		Log.i(TAG, "Pay " + money+" "+productName+" "+uid+" "+roleId+" "+serverId+" "+cpOrderid);
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GALoginSdk.getInstance().showPayment(activity, money,productName,
                    uid,
                    roleId,
                    serverId,
                    cpOrderid);
				//TD log pay

				AdTrackPay(roleId, cpOrderid, 1, "CNY", "Undef");
			}
		});
		
	}
	
	
	
	public void onError(Exception e){
		e.printStackTrace();
		UnityPlayer.UnitySendMessage("_BelvoniaAPI", "OnError",e.getMessage());
	}
	
	public void onDestroy(){
		// Both exit outcomes are empty, so nothing is sent to Unity when the SDK exits.
		GALoginSdk.getInstance().exit(activity, new GAExit() {
			@Override
			public void onsuccessful() {

			}

			@Override
			public void oncancel() {
			}
		});

	}
	

	/**
	 * Shows the SDK's floating button; onPause hides it again, so the two should be called in
	 * pairs with the activity lifecycle.
	 */
	public void onResume(){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GALoginSdk.getInstance().showGAFloatButton();
				Log.e(TAG,"showGAFloatButton");
			}
		});

	}
	
	public void onPause(){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GALoginSdk.getInstance().closeGAFloatButton();
				Log.e(TAG, "closeGAFloatButton");
			}
		});

	}

	
	public GADelegate mGbCallback = new GADelegate() {
		@Override
    	public void onInitFinish(boolean isInitSuccess) {
			GALog.print("GAMainActivityAPI onInitFinish");
			if (isInitSuccess)
				UnityPlayer.UnitySendMessage("_BelvoniaAPI", "OnInit","");
			else
				UnityPlayer.UnitySendMessage("_BelvoniaAPI", "Init","init failed");
    	}
		@Override
		public void onLoginFinish(String account,String token, String uid) {
		// Login data is packed into one string shaped like a LoginResult dump; the token fills
		// both token and refreshToken, and the other fields stay empty.
		String ret=	"LoginResult{status='success', code='', message='', userId='"+uid+"', token='"+token+"', sign='', authCode='"+channelId+"', timeStamp='', userName='"+account+"', loginType='', refreshToken='"+token+"'}";
		UnityPlayer.UnitySendMessage("_BelvoniaAPI", "OnLogin",ret);
			//event login log
			AdTrackLogin(uid);
		}
		
		@Override
		public void onLogout() {
			
			// A fixed logout string is sent; it carries no data from the SDK.
			String ret=	"LogoutResult{status='0', code=0, message='true', type=1}";
			UnityPlayer.UnitySendMessage("_BelvoniaAPI", "OnLogout",ret);
		}
		
		@Override
		public void onRegister(String s) 
		{ 
			 UnityPlayer.UnitySendMessage("_BelvoniaAPI", "OnRegister",s);

			 //event register log
			AdTrackRegister("onReg no user id")	;
		}
		
	};


	public void AdTrackRegister(String roleId ){
		Log.d(TAG, "AdTrackRegister");
	}
	
	/**
	 * Despite the roleId name, onLoginFinish passes the uid here.
	 */
	public void AdTrackLogin(String roleId ){

		//log client login
		TalkingDataAppCpa.onLogin(roleId);
	}
	public void AdTrackPay(String userId,String orderId,int amount,String currency,String payType){

		//log client pay
		TalkingDataAppCpa.onPay(userId,orderId,amount,currency,payType);
	}
	
}
