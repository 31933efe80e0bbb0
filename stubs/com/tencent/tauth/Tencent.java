/*
 * Stand-in for QQ's open SDK (com.tencent.tauth, not served), a sign-in service: login starts the
 * QQ app (package com.tencent.mobileqq) for a result with request code 11101; the QQ app answers
 * RESULT_OK with the extras "openid" and "access_token", RESULT_CANCELED when the user cancels, or
 * any other code with the extra "error_detail". onActivityResultData turns that answer into the
 * listener's onComplete (a JSONObject with openid and access_token), onCancel or onError.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String ACTION_LOGIN = "com.tencent.tauth.action.LOGIN";
    public static final int REQUEST_LOGIN = 11101;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent(ACTION_LOGIN).setPackage(QQ_PACKAGE)
                .putExtra("appid", appId).putExtra("scope", scope);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
        return 0;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN || listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("openid")) {
            try {
                listener.onComplete(new JSONObject()
                        .put("openid", data.getStringExtra("openid"))
                        .put("access_token", data.getStringExtra("access_token")));
            } catch (JSONException e) {
                listener.onError(new UiError(-1, "bad answer", e.getMessage()));
            }
        } else {
            String detail = data != null ? data.getStringExtra("error_detail") : null;
            listener.onError(new UiError(resultCode, "login failed", detail != null ? detail : "QQ登录失败"));
        }
        return true;
    }
}
