/*
 * Stand-in for iFlytek's speech SDK (com.iflytek.cloud, not served): createUtility keeps the appid
 * given in its "key=value,..." parameters, which SpeechRecognizer needs to start.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;
    final String appId;

    private SpeechUtility(String appId) {
        this.appId = appId;
    }

    public static SpeechUtility createUtility(Context context, String params) {
        String appId = null;
        for (String pair : params.split(",")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && kv[0].trim().equals("appid") && !kv[1].trim().isEmpty()) {
                appId = kv[1].trim();
            }
        }
        utility = new SpeechUtility(appId);
        return utility;
    }

    public static SpeechUtility getUtility() {
        return utility;
    }
}
