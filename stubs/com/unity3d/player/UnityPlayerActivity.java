/*
 * Stand-in for the Unity engine's activity (com.unity3d.player.UnityPlayerActivity), which is not
 * served: it creates the player view, shows it as the content view and makes itself the activity
 * that Unity's plug-ins reach through UnityPlayer.currentActivity.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        UnityPlayer.currentActivity = this;
    }
}
