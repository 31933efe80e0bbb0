/*
 * Launch screen that checks for a newer APK before entering the game. It registers two message
 * handlers, then initialises ApkUpdateTool with itself and starts the check. Update progress
 * arrives as loading-text messages, and the finish-flag message opens CustomUnityPlayerActivity
 * and closes this screen.
 */
package cn.pridalor.platform.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import cn.pridalor.platform.ApkUpdateTool;
import cn.pridalor.platform.CustomUnityPlayerActivity;
import cn.pridalor.platform.R;
import cn.pridalor.tool.Msg.IMsgCallback;
import cn.pridalor.tool.Msg.MsgID;
import cn.pridalor.tool.Msg.MsgTool;

public class ActivityCheckNew extends Activity {
    TextView loadingTxt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_new);

        // Handlers are registered before the check starts, so messages sent as soon as checking
        // begins are not missed.
        BindUIAndEvent();
        ApkUpdateTool.instance().init(this);
        ApkUpdateTool.instance().checkNewVersion();
    }

    private void BindUIAndEvent(){
        loadingTxt = (TextView)findViewById(R.id.tv_checkNew_loading);

        MsgTool.RegHandler(MsgID.UPDATE_START_LOADING_TXT, new IMsgCallback() {
            @Override
            public void callback(Object msgBody) {
                //在这里修改加载文字
                setLoadingTxt(msgBody+"");
            }
        });
        MsgTool.RegHandler(MsgID.SET_UPDATE_FINISH_FLAG, new IMsgCallback() {
            @Override
            public void callback(Object msgBody) {
                //在这里跳转到CustomUnityPlayerActivity 并且关闭当前界面
                StarMainActivity();
            }
        });
    }

    private void StarMainActivity(){
        Intent intent = new Intent(ActivityCheckNew.this, CustomUnityPlayerActivity.class);
        startActivity(intent);
        // finish() removes this screen from the back stack, so Back from the game does not return
        // here.
        finish();
        // Zero resources disable the open/close animation for this switch.
        overridePendingTransition(0,0);
    }


    //设置进度条文字显示
    private void setLoadingTxt(final String txt)
    {
        //必须在主线程更新UI
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingTxt != null) {
                    loadingTxt.setText(txt);
                }
            }
        });
    }
}
