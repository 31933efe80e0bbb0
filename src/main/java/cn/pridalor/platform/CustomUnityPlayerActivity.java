/*
 * Unity's player activity with a startup overlay. onCreate stores the instance in a static field,
 * inflates loading_below over the Unity view and registers for UPDATE_START_LOADING_TXT messages,
 * whose bodies become the overlay text. RemoveStartLogo later takes the overlay away. Both changes
 * are posted with runOnUiThread, because messages can arrive from network and download threads.
 */
package cn.pridalor.platform;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.pridalor.tool.Msg.IMsgCallback;
import cn.pridalor.tool.Msg.MsgID;
import cn.pridalor.tool.Msg.MsgTool;

import com.unity3d.player.UnityPlayerActivity;

public class CustomUnityPlayerActivity extends UnityPlayerActivity {
    private static CustomUnityPlayerActivity mActivity;

    /**
     * Returns null until onCreate has run, and afterwards the most recently created instance.
     */
    public static CustomUnityPlayerActivity activity() {
        return mActivity;
    }

    View logoView;
    TextView loadingTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = this;

        Log.d("onCreate", "onCreate Form Android " + (logoView == null));

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent and added to mUnityPlayer, so it covers the game view until
        // RemoveStartLogo removes it.
        logoView = inflater.inflate(R.layout.loading_below, null);
        mUnityPlayer.addView(logoView);
        loadingTxt = (TextView) findViewById(R.id.tv_start_loading);

        BindEvent();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("onDestroy", "onDestroy Form Android");
    }

    private void BindEvent() {
        MsgTool.RegHandler(MsgID.UPDATE_START_LOADING_TXT, new IMsgCallback() {
            @Override
            public void callback(Object msgBody) {
                // Concatenating with "" turns any body into text, so a null body shows as "null".
                setLoadingTxt(msgBody + "");
            }
        });
    }

    public void RemoveStartLogo() {
        // 移除启动 logo 视图
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("RemoveLogoView", "RemoveLogoView");
                // logoView is never cleared, so later calls just call removeView again.
                if (logoView != null && mUnityPlayer != null) {
                    mUnityPlayer.removeView(logoView);
                }
            }
        });
    }

    private void setLoadingTxt(final String txt) {
        // Does nothing while no instance has been created.
        if (activity() != null) {
            activity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingTxt != null) {
                        loadingTxt.setText(txt);
                    }
                }
            });
        }
    }
}
