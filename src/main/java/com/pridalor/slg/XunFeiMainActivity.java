/*
 * Bridges the iFlytek speech recognizer to the Unity object "_Recorder". setContext creates the
 * SDK utility and the recognizer, and StartSpeech begins dictation. The listeners then forward
 * volume, errors and the text gathered so far to Unity. setContext must run before StartSpeech;
 * otherwise mSpeech is null and Unity only sees ret -1.
 */
package com.pridalor.slg;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class XunFeiMainActivity {
	private static String TAG = XunFeiMainActivity.class.getSimpleName();  
	/**
	 * Every constructor call overwrites this, so the last object constructed is the one instance()
	 * returns.
	 */
	private static XunFeiMainActivity instance = null;
	private Activity activity = null;
	
	public SpeechRecognizer mSpeech;
	// 存储使用
	private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();

	
	public XunFeiMainActivity(){
		instance = this;
	}
	
	public static XunFeiMainActivity instance(){
		if(instance == null){
			instance = new XunFeiMainActivity();
		}
		return instance;
	}
	public void setContext(Activity act,String appid){
		activity = act;
		if(activity != null){
			try{
				// The utility is created before the recognizer, with the appid passed as an
				// "appid=" parameter string.
				SpeechUtility.createUtility(activity, "appid="+appid);
				mSpeech = SpeechRecognizer.createRecognizer(activity,mInitListener);
			}catch(Exception e){
				UnityPlayer.UnitySendMessage("_Recorder", "Init", "StartActivity0"+e.getMessage());
			}
		}else{

			UnityPlayer.UnitySendMessage("_Recorder", "Init","setContext is null");
		}
		
	}
	public void StartSpeech(){
		mIatResults.clear();
		// The value stays -1 when no recognizer exists, so Unity then receives "startListening
		// ret:-1".
		int ret = -1;
		if(mSpeech != null){
			// 设置通用
			mSpeech.setParameter("domain", "iat");
			mSpeech.setParameter("sample_rate", "16000");
			mSpeech.setParameter("language", "zh_cn");
			ret = mSpeech.startListening(recognizerListener);
		}
		UnityPlayer.UnitySendMessage("_Recorder", "Init","startListening ret:"+ret);
	}
	public void StopSpeech(){
		
		if(mSpeech != null){
			mSpeech.stopListening();
		}
		UnityPlayer.UnitySendMessage("_Recorder", "Init","stopListening");
	}
	
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void dispatchMessage(Message msg){
			Log.d("ss ", "dispatchMessage");
			// msg.obj must be non-null; its text is shown as a short toast through the main
			// looper.
			String strMsg = msg.obj.toString();
			Toast.makeText(activity, strMsg, Toast.LENGTH_SHORT).show();
		}
	};
	
	// 听写监听器
	public RecognizerListener recognizerListener=new RecognizerListener(){

		@Override
		public void onBeginOfSpeech() {
			Log.d("XunFei" , "onBeginOfSpeech");
		}

		@Override
		public void onEndOfSpeech() {
			Log.d("XunFei" , "onEndOfSpeech");
		}

		@Override
		public void onError(SpeechError error) {
			Log.d("XunFei" , "error" + error.getErrorCode());
			UnityPlayer.UnitySendMessage("_Recorder", "Init","error" + error.getErrorCode());
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle arg3) {
			Log.d("XunFei" , "onEvent");
		}

		@Override
		public void onResult(RecognizerResult result, boolean isLast) {
			// Each partial result is merged into the map, and the whole text so far is resent to
			// Unity, not just the new piece.
			printResult(result);
			Log.d("XunFei" , result.getResultString());
		}

		@Override
		public void onVolumeChanged(int volume, byte[] data) {
			UnityPlayer.UnitySendMessage("_Recorder", "OnVolumeChanged",""+volume );
			
		}
	
	};
	
	private void printResult(RecognizerResult results) {
		if(results != null){
			String text = JsonParser.parseIatResult(results.getResultString());

			String sn = null;
			// 读取json结果中的sn字段
			try {
				JSONObject resultJson = new JSONObject(results.getResultString());
				// optString does not throw when sn is missing; if parsing itself throws, sn stays
				// null and the text is stored under the null key.
				sn = resultJson.optString("sn");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			mIatResults.put(sn, text);

			StringBuffer resultBuffer = new StringBuffer();
			// Example: sn 1 gives "hello " and sn 2 gives "world", so after the second result
			// Unity receives "hello world".
			for (String key : mIatResults.keySet()) {
				resultBuffer.append(mIatResults.get(key));
			}

			String result = resultBuffer.toString();
			Log.d("XunFei printResult", result);
			UnityPlayer.UnitySendMessage("_Recorder", "Result",result );
		}
		
  }
  
	/**
	 * 初始化监听。
	 */
	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			// Code 0 means initialisation succeeded; any other code is logged and shown in a
			// toast.
			if (code == 0) {
				Log.d("ss", "loin");
			}else{
				Log.d("ss", "login error"+code);
				Toast.makeText(activity, "login error"+code, Toast.LENGTH_SHORT).show();
			}
	}
	};

}
