/*
 * Receives WeChat SDK callbacks. Requests are only logged, while each response is serialized whole
 * to JSON and sent to the Unity object's "WXPayResponse" method, so Unity sees the SDK's response
 * fields as they are.
 */
package cn.pridalor.pay.mm;

import android.util.Log;

import cn.pridalor.platform.PlatformStr;
import cn.pridalor.tool.JsonTool;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.unity3d.player.UnityPlayer;

public class WXPayHandler implements IWXAPIEventHandler {
    @Override
    public void onReq(BaseReq baseReq) {
        Log.d("onReq", "onReq : " + baseReq.toString());
    }

    @Override
    public void onResp(BaseResp baseResp) {
        String respJson = JsonTool.toStr(baseResp);
        Log.d("onResp", "onResp : " + respJson);
        UnityPlayer.UnitySendMessage(PlatformStr.UnityObjName, "WXPayResponse", respJson);
    }
}
