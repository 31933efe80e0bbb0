/*
 * Wraps one shared, lazily created Gson instance for converting objects to and from JSON; toObj
 * logs a failed parse and returns null instead of throwing.
 */
package cn.pridalor.tool;

import android.util.Log;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonTool {

	private static Gson mToool =null;

	/**
	 * Synchronized so concurrent first calls cannot create two Gson instances.
	 */
	public synchronized static Gson tool(){
		if(mToool==null){
			mToool= new Gson();
		}
		return mToool;
	}
	public static String toStr(Object obj){
		return tool().toJson(obj);
	}

	public static <T> T toObj(String jsonStr, Type type ){
		T obj = null;
		try {
			 obj = tool().fromJson(jsonStr,  type);
		}
		catch(Exception ex){
			Log.d("JSonTool", "toObj Error:"+ex);
		}
		return obj;
	}
}
