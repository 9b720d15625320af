// Stand-in for the channel SDK's callback interface com.u8.sdk.platform.U8InitListener.
package com.u8.sdk.platform;

import com.u8.sdk.verify.UToken;

public interface U8InitListener {
    void onSwitchAccount(UToken token);
    void onLogout();
    void onInitResult(int code, String msg);
    void onLoginResult(int code, UToken token);
    void onPayResult(int code, String msg);
}
