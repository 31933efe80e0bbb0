/*
 * Wraps one SharedPreferences file and its editor in a lazily created singleton. init or setSp
 * must run first. Calling init again switches every user of the singleton to the newly named file,
 * and each save commits at once.
 */
package com.belvonia.gasdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;
import java.util.TreeSet;

public class SharePerencesUtil {

    private SharedPreferences sp;  
    private SharedPreferences.Editor editor;  
    private static SharePerencesUtil instance = null;  
    
    private SharePerencesUtil(){
    	
    }

    public static SharePerencesUtil getInstance() {
    	if (instance == null) {
    		instance = new SharePerencesUtil();
    	}
    	
    	return instance;
    }

    public void init(Context cxt, String shareName) {
    	sp = cxt.getSharedPreferences(shareName, 
				Context.MODE_PRIVATE);
    	editor = sp.edit();
    }
    
	public void setSp(SharedPreferences sp) {
		this.sp = sp;
		editor = sp.edit();
	}
	
	public void save(String key, String value) {
		editor.putString(key, value);
		// commit writes synchronously, so the value is stored by the time save returns.
		editor.commit();
	}
	
	public void save(String key, Set<String> set) {
		editor.putStringSet(key, set);
		editor.commit();
	}
	
	public Set<String> loadStringSet(String key) {
		// Android forbids modifying the set returned by getStringSet, so its contents are copied
		// into a new TreeSet. A missing key yields an empty set.
		Set<String> set = sp.getStringSet(key, new TreeSet<String>());
		TreeSet<String> newSet = new TreeSet<String>();
		newSet.addAll(set);  //保持可以修改
		
		return newSet;
	}
	
	public String loadString(String key) {
		// A missing key reads as the empty string, never null; AccountInfo.getOrder relies on this
		// to detect an unsaved order.
		return sp.getString(key, "");
	}
	
	public void SaveParams(){
		editor.commit();
	}
}
