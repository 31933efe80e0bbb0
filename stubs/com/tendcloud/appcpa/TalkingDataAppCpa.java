/*
 * Stand-in for TalkingData's ad tracking SDK (com.tendcloud.appcpa.TalkingDataAppCpa), which is not
 * served: each call logs its arguments under the tag "TalkingData" and sends nothing.
 */
package com.tendcloud.appcpa;

import android.content.Context;
import android.util.Log;

public class TalkingDataAppCpa {
    private static final String TAG = "TalkingData";

    public static void init(Context context, String appId, String channelId) {
        Log.i(TAG, "init " + appId + " " + channelId);
    }

    public static void onLogin(String userId) {
        Log.i(TAG, "onLogin " + userId);
    }

    public static void onPay(String userId, String orderId, int amount, String currency, String payType) {
        Log.i(TAG, "onPay " + userId + " " + orderId + " " + amount + " " + currency + " " + payType);
    }
}
