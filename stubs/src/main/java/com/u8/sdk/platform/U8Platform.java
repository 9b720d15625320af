// Stand-in for the channel SDK's sign-in and billing front, com.u8.sdk.platform.U8Platform (no registry
// serves it, and no channel service is reached): init answers done, login signs in a local guest with a
// fresh user ID and token, logout answers onLogout, pay logs the order and always answers not paid,
// submitExtraData logs the role data, exitSDK has no exit UI of its own and answers onGameExit.
// Everything is logged under the tag "U8Platform".
package com.u8.sdk.platform;

import android.app.Activity;
import android.util.Log;

import java.util.UUID;

import com.u8.sdk.PayParams;
import com.u8.sdk.UserExtraData;
import com.u8.sdk.verify.UToken;

public class U8Platform {
    /** The login code the game reads as success. */
    public static final int LOGIN_SUCCESS = 4;
    public static final int INIT_SUCCESS = 1;
    public static final int PAY_NOT_PAID = 0;
    private static final U8Platform instance = new U8Platform();
    private U8InitListener listener;

    public static U8Platform getInstance() {
        return instance;
    }

    public void init(Activity activity, U8InitListener listener) {
        Log.i("U8Platform", "init");
        this.listener = listener;
        listener.onInitResult(INIT_SUCCESS, "init done");
    }

    public void login(Activity activity) {
        UToken token = new UToken(UUID.randomUUID().toString(), UUID.randomUUID().toString());
        Log.i("U8Platform", "login guest " + token.getUserID());
        listener.onLoginResult(LOGIN_SUCCESS, token);
    }

    public void logout() {
        Log.i("U8Platform", "logout");
        listener.onLogout();
    }

    public void pay(Activity activity, PayParams params) {
        Log.i("U8Platform", "pay " + params);
        listener.onPayResult(PAY_NOT_PAID, "not paid: no billing service here");
    }

    public void submitExtraData(UserExtraData data) {
        Log.i("U8Platform", "submitExtraData " + data);
    }

    public void exitSDK(U8ExitListener exitListener) {
        Log.i("U8Platform", "exitSDK");
        exitListener.onGameExit();
    }
}
