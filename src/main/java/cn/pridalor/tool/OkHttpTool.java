/*
 * Provides one OkHttpClient, built when the class loads, that all callers of client() share.
 */
package cn.pridalor.tool;

import okhttp3.OkHttpClient;

public class OkHttpTool {

	
	private static OkHttpClient mClient = new OkHttpClient();
	
	public static OkHttpClient client(){
		return mClient;
	}
}
