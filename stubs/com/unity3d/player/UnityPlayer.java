/*
 * Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer), which is not
 * served. It is a plain FrameLayout in place of the rendered game; UnitySendMessage, which hands a
 * message to a game object's script, only logs "object.method(text)" under the tag "Unity".
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String object, String method, String text) {
        Log.i("Unity", object + "." + method + "(" + text + ")");
    }
}
