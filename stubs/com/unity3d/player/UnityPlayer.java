// Stand-in for Unity's engine player (the engine is not rebuilt here): a plain view the activity
// shows, and UnitySendMessage, which logs each message that would reach the game's scripts.
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    /** Every message to Unity is logged under this tag as "gameObject method arg". */
    public static final String TAG = "Unity";

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String arg) {
        Log.i(TAG, gameObject + " " + method + " " + arg);
    }
}
