/*
 * Lazily built singleton that owns the WeChat API handle. The constructor creates the handle from
 * the current Unity activity and passes that activity's intent to a WXPayHandler. Pay parses a
 * JSON order into WXPayData, copies it field by field into a PayReq and sends it from a worker
 * thread.
 */
package cn.pridalor.pay.mm;

import android.util.Log;

import cn.pridalor.tool.JsonTool;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

public class WXPayManager {

    private static WXPayManager mInstance;
    private IWXAPI api;
    private WXPayHandler payHandler;

    /**
     * Not synchronized, unlike AlipayBridge; the constructor reads UnityPlayer.currentActivity and
     * its intent, so that activity must exist before the first call.
     */
    public static WXPayManager instance() {
        if (mInstance == null) {
            mInstance = new WXPayManager();
        }
        return mInstance;
    }

    private WXPayManager() {
        api = WXAPIFactory.createWXAPI(UnityPlayer.currentActivity, "WX_APP_ID_PLACEHOLDER");
        payHandler = new WXPayHandler();
        api.handleIntent(UnityPlayer.currentActivity.getIntent(), payHandler);
    }

    public void Pay(String payStr) {
        Log.d("", "WX PayStr " + payStr);
        final WXPayData data = JsonTool.toObj(payStr, WXPayData.class);
        // When JsonTool cannot produce WXPayData, Pay only logs and returns: no request is sent
        // and Unity gets no callback.
        if (data == null) {
            Log.d("", "WX Pay Json Format Error!");
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                PayReq request = new PayReq();
                request.appId = data.appId;
                request.partnerId = data.partnerId;
                request.prepayId = data.prepayId;
                request.nonceStr = data.nonceStr;
                request.timeStamp = data.timeStamp;
                request.packageValue = data.packageValue;
                request.sign = data.sign;
                request.extData = data.extData;
                // The app is registered with the appId carried in the order itself, just before
                // the request is sent.
                api.registerApp(data.appId);
                api.sendReq(request);
            }
        }).start();
    }
}
