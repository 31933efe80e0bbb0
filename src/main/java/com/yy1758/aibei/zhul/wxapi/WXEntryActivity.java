package com.yy1758.aibei.zhul.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.belvonia.center.WeChatCenter;

/**
 * WeChat delivers its sign-in answers here; they go on to WeChatCenter.
 */
public class WXEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeChatCenter.getInstance().onNewIntent(getIntent());
        finish();
    }
}
