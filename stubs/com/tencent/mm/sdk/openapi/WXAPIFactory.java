/*
 * Stand-in for WeChat's open SDK (com.tencent.mm.sdk, the old package, not served), in place of the
 * WeChat app, a sign-in and billing service. WeChat counts as installed when the device has the
 * package com.tencent.mm. sendReq hands the request to that app as an intent (its fields in the
 * extras) and the app answers the way WeChat does: it starts this app's
 * <package>.wxapi.WXEntryActivity (sign-in) or <package>.wxapi.WXPayEntryActivity (payment) with the
 * answer in the extras. As a sign-in stand-in it grants every sign-in with a fresh code; as a
 * billing stand-in it never takes a payment: every payment is answered cancelled (unpaid).
 * handleIntent turns such an answer back into a response for the handler.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.UUID;

public class WXAPIFactory {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String ACTION_REQUEST = "com.tencent.mm.action.REQUEST";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXApi(context.getApplicationContext(), appId);
    }

    private static class WXApi implements IWXAPI {
        private final Context context;
        private String appId;

        WXApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return isWXAppInstalled();
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!isWXAppInstalled()) {
                return false;
            }
            Bundle request = new Bundle();
            req.toBundle(request);
            request.putString("wx_appid", appId);
            final Intent toWeChat = new Intent(ACTION_REQUEST).setPackage(WECHAT_PACKAGE)
                    .putExtras(request).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            BaseResp resp = answer(req);
            Bundle answer = new Bundle();
            resp.toBundle(answer);
            String entry = resp instanceof PayResp ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity";
            final Intent toApp = new Intent().setClassName(context, context.getPackageName() + entry)
                    .putExtras(answer).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // the request goes to WeChat, whose answer comes back later, on the main thread
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    context.startActivity(toWeChat);
                    context.startActivity(toApp);
                }
            });
            return true;
        }

        /** What the WeChat app answers: a granted sign-in, or an unpaid (cancelled) payment. */
        private BaseResp answer(BaseReq req) {
            BaseResp resp;
            if (req instanceof SendAuth.Req) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = UUID.randomUUID().toString().replace("-", "");
                auth.state = ((SendAuth.Req) req).state;
                auth.errCode = BaseResp.ErrCode.ERR_OK;
                resp = auth;
            } else {
                PayResp pay = new PayResp();
                if (req instanceof PayReq) {
                    pay.prepayId = ((PayReq) req).prepayId;
                    pay.extData = ((PayReq) req).extData;
                }
                pay.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
                pay.errStr = "用户取消";
                resp = pay;
            }
            resp.transaction = req.transaction;
            return resp;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent != null ? intent.getExtras() : null;
            if (extras == null || handler == null) {
                return false;
            }
            BaseResp resp;
            switch (extras.getInt("wx_type", 0)) {
                case SendAuth.TYPE:
                    resp = new SendAuth.Resp();
                    break;
                case PayReq.TYPE:
                    resp = new PayResp();
                    break;
                default:
                    return false;
            }
            resp.fromBundle(extras);
            handler.onResp(resp);
            return true;
        }
    }
}
