/*
 * Connects Unity to the Alipay SDK. getInstance creates the one bridge and switches the SDK to its
 * online environment. payV2 runs PayTask on a new thread, wraps the returned map in PayResult and
 * serializes it with JsonTool. It then sends that JSON to the Unity object's AlipayAsyncCallback
 * method.
 */
package cn.pridalor.pay.alipay;

import android.app.Activity;
import android.util.Log;

import cn.pridalor.platform.PlatformStr;
import cn.pridalor.tool.JsonTool;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

/**
 * Alipay Bridge For Unity Android
 * 使用前必须初始化 getInstance
 */
public class AlipayBridge {
    private static AlipayBridge mInstance;

    /**
     * The environment is set only once, when the instance is first created; synchronized stops two
     * threads from both creating it.
     */
    public static synchronized AlipayBridge getInstance() {
        if (mInstance == null) {
            mInstance = new AlipayBridge();
            EnvUtils.setEnv(EnvUtils.EnvEnum.ONLINE);
        }

        return mInstance;
    }

    /**
     * Read at call time, so PayTask is built with whichever Unity activity is current when the pay
     * thread runs.
     */
    private Activity getActivity() {
        return UnityPlayer.currentActivity;
    }

    /**
     * 在子线程中发起支付，结果回传给 Unity
     *
     * @param orderInfo 订单信息
     */
    public void payV2(final String orderInfo) {
        Log.d("orderInfo", "Alipay orderInfo" + orderInfo);
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(getActivity());
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.d("msp", "msp asdf :" + result.toString());
                PayResult payResult = new PayResult(result);
                String ResultStr = JsonTool.toStr(payResult);
                Log.d("msp", "Json asdf :" + ResultStr);
                UnityPlayer.UnitySendMessage(PlatformStr.UnityObjName, PlatformStr.AlipayAsyncCallback, ResultStr);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
