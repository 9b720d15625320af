// Stand-in for the channel SDK's login token, com.u8.sdk.verify.UToken.
package com.u8.sdk.verify;

public class UToken {
    private final String userID;
    private final String token;

    public UToken(String userID, String token) {
        this.userID = userID;
        this.token = token;
    }

    public String getUserID() { return userID; }
    public String getToken() { return token; }
}
