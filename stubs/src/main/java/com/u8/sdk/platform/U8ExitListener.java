// Stand-in for the channel SDK's callback interface com.u8.sdk.platform.U8ExitListener.
package com.u8.sdk.platform;

public interface U8ExitListener {
    void onGameExit();
}
