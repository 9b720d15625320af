// Stand-in for the channel SDK's com.u8.sdk.U8SDK (no registry serves it): each lifecycle call the
// activity hands on is only logged, under the tag "U8SDK".
package com.u8.sdk;

import android.content.Intent;
import android.util.Log;

public class U8SDK {
    private static final U8SDK instance = new U8SDK();

    public static U8SDK getInstance() {
        return instance;
    }

    private void log(String call) {
        Log.i("U8SDK", call);
    }

    public void onNewIntent(Intent intent) { log("onNewIntent " + intent); }
    public void onActivityResult(int requestCode, int resultCode, Intent data) { log("onActivityResult " + requestCode + " " + resultCode); }
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) { log("onRequestPermissionResult " + requestCode); }
    public void onStart() { log("onStart"); }
    public void onRestart() { log("onRestart"); }
    public void onResume() { log("onResume"); }
    public void onPause() { log("onPause"); }
    public void onStop() { log("onStop"); }
    public void onDestroy() { log("onDestroy"); }
}
