// Stand-in for Unity's com.unity3d.player.UnityPlayerActivity: a plain Activity with no engine view;
// it sets UnityPlayer.currentActivity when created, as Unity's does.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
