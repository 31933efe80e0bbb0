package com.pridalor.slg;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads iFlytek's dictation (iat) result pieces.
 */
public class JsonParser {

	/**
	 * The text of one piece: the first candidate word of each "ws" entry, joined in order; empty
	 * for malformed JSON.
	 */
	public static String parseIatResult(String json) {
		StringBuffer ret = new StringBuffer();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				ret.append(items.getJSONObject(0).getString("w"));
			}
		} catch (Exception e) {
			return "";
		}
		return ret.toString();
	}
}
