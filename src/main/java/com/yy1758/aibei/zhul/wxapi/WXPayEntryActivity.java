package com.yy1758.aibei.zhul.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.pridalor.pay.mm.WXPayHandler;

import com.belvonia.center.WeChatCenter;
import com.belvonia.loginsdk.GAPaymentActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat delivers every payment answer here: an SDK payment's goes to the payment screen as a new
 * intent, a payment that Unity started goes to WXPayHandler.
 */
public class WXPayEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (WeChatCenter.getInstance().isPaying()) {
            startActivity(new Intent(getIntent()).setClass(this, GAPaymentActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else {
            WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), new WXPayHandler());
        }
        finish();
    }
}
