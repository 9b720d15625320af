/*
 * Bridges the game's Unity-side calls to the U8 platform SDK. Login, logout, payment and role-data
 * reporting are forwarded after the base activity's handler runs, and Exit hands the quit flow to
 * the SDK. initSDK, called from onCreate, registers the one listener through which the SDK reports
 * login, logout and payment results; a login with code 4 is turned into a query-style string and
 * sent back to Unity through U3DInterface. Most lifecycle callbacks are relayed to U8SDK. Role and
 * server details come from fields inherited from CommonBaseActivity, read as strings and parsed to
 * numbers where the SDK wants them.
 */
package com.lanbevex.xmb.u8sdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.u8.sdk.PayParams;
import com.u8.sdk.U8SDK;
import com.u8.sdk.UserExtraData;
import com.u8.sdk.platform.U8ExitListener;
import com.u8.sdk.platform.U8InitListener;
import com.u8.sdk.platform.U8Platform;
import com.u8.sdk.verify.UToken;
import com.unity3d.player.UnityPlayer;
import com.obtedex.xmb.CommonBaseActivity;
import com.obtedex.xmb.MessageType;
import com.obtedex.xmb.U3DInterface;

public class MainActivity extends CommonBaseActivity {
    /**
     * Holds the platform user ID from the last login result with code 4; it stays empty until
     * then.
     */
    String uid = "";
    static String TAG = "MainActivity";

    /**
     * Builds a UserExtraData snapshot from the inherited role fields and submits it with the given
     * type code. balance, roleCTime and zoneId must hold decimal integers, or parsing throws
     * NumberFormatException before anything is submitted.
     */
    private void submitExtraData(int dataType) {
        UserExtraData data = new UserExtraData();
        data.setDataType(dataType);
        data.setMoneyNum(Integer.parseInt(balance));
        data.setRoleCreateTime(Long.parseLong(roleCTime));
        data.setRoleID(roleId);
        data.setRoleName(roleName);
        data.setRoleLevel(roleLevel);
        // The level-up time is always the current time in seconds, so 12,345,678 ms becomes
        // 12,345.
        data.setRoleLevelUpTime(System.currentTimeMillis() / 1000);
        data.setServerID(Integer.parseInt(zoneId));
        data.setServerName(zoneName);
        data.setVip(vip);
        U8Platform.getInstance().submitExtraData(data);
    }

    @Override
    public void CreateRole(String buffer) {
        super.CreateRole(buffer);
        // Runs after super, so the report reads the role fields as they stand once the base
        // handler returns.
        submitExtraData(2);
    }

    @Override
    public void Exit(){
        // exitSDK takes a listener, and the dialog below is built only when the SDK calls
        // onGameExit.
        U8Platform.getInstance().exitSDK(new U8ExitListener() {

            @Override
            public void onGameExit() {
                AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
                dialog.setTitle("退出确认");
                dialog.setMessage("主公，现在还早，要不要再玩一会？");
                // Being cancelable, the dialog is also dismissed by the back key, which leaves the
                // game running.
                dialog.setCancelable(true);
                // The empty handler means this button only closes the dialog; the game keeps
                // running.
                dialog.setPositiveButton("好吧", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                dialog.setNeutralButton("一会再玩", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Type 5 is submitted before finishing, so the call is made while the
                        // process is still alive; System.exit(0) then ends the process instead of
                        // leaving it in the background.
                        submitExtraData(5);
                        MainActivity.this.finish();
                        System.exit(0);
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    public void Login() {
        super.Login();
        // Posts doLogin to the UI thread of UnityPlayer.currentActivity, so Login returns before
        // the SDK login starts.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doLogin();
            }
        });
    }

    @Override
    public void LoginOut() {
        super.LoginOut();
        // If the SDK then calls onLogout, the listener in initSDK forwards ON_LOGOUT to Unity.
        U8Platform.getInstance().logout();
    }

    @Override
    public void Pay(String buffer) {
        super.Pay(buffer);
        // As with Login, the payment is posted to the UI thread, and buffer is captured for the
        // later run.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doPay(buffer);
            }
        });
    }

    @Override
    public void UpdateLevel(int iLevel) {
        super.UpdateLevel(iLevel);
        submitExtraData(4);
    }

    @Override
    public void UpdatePlayerInfo(String buffer) {
        super.UpdatePlayerInfo(buffer);
        // Two reports are sent in this order, type 1 then type 3, for one player-info update.
        submitExtraData(1);
        submitExtraData(3);
    }

    void doLogin() {
        U8Platform.getInstance().login(this);
    }

    /**
     * Expects payInfo to hold at least three space-separated tokens: price, description and an
     * extension prefix. For "600 Gems abc" the price is 600, the description is "Gems" and the
     * extension is "abc|" plus the current millis. Fewer tokens throw
     * ArrayIndexOutOfBoundsException, and a non-numeric price or roleLevel throws
     * NumberFormatException, both before pay is called.
     */
    void doPay(String payInfo) {

        Log.i(TAG, "PAYINFO=" + payInfo);

        String[] payFields = payInfo.split(" ");
        PayParams pay = new PayParams();
        pay.setBuyNum(1);
        pay.setCoinNum(Integer.parseInt(balance));
        pay.setExtension(payFields[2] + "|" + System.currentTimeMillis());
        pay.setPrice(Integer.parseInt(payFields[0]));
        // The product ID and name are fixed, and the buy count is 1; only price and description
        // vary per call.
        pay.setProductId("1");
        pay.setProductName("元宝");
        pay.setProductDesc(payFields[1]);
        pay.setRoleId(roleId);
        pay.setRoleLevel(Integer.parseInt(roleLevel));
        pay.setRoleName(roleName);
        pay.setServerId(zoneId);
        pay.setServerName(zoneName);
        pay.setVip(vip);
        pay.setPayNotifyUrl("http://payment.example/hhsy/api/pay_callback.php?r=185sy");
        U8Platform.getInstance().pay(this, pay);
    }

    void initSDK() {
        // The listener is registered once, from onCreate; all later SDK results arrive through it.
        U8Platform.getInstance().init(this, new U8InitListener() {
            @Override
            public void onSwitchAccount(UToken token) {
            }

            @Override
            public void onLogout() {
                U3DInterface.SendMessage(MessageType.ON_LOGOUT, "");
            }

            @Override
            public void onInitResult(int success, String errorMsg) {
                Log.d(TAG, "init result.code:" + success + ";msg:" + errorMsg);
                // Init results are only logged, because the switch has nothing but a default
                // branch.
                switch (success) {
                    default:
                        break;
                }
            }

            @Override
            public void onLoginResult(int success, UToken token) {
                // Only code 4 reaches Unity. A user ID of 42 with token abc gives
                // "r=185sy&userID=42&token=abc".
                switch (success) {
                    case 4://登陆成功
                        Log.d(TAG, "userID=" + token.getUserID());
                        String arg = "r=185sy&userID=" + token.getUserID() + "&token=" + token.getToken();
                        U3DInterface.SendMessage(MessageType.ON_LOGIN, arg);
                        Log.e(TAG, "发送的消息="+arg);
                        uid = token.getUserID();
                        break;
                }

            }

            @Override
            public void onPayResult(int success, String errorMsg) {
                Log.d(TAG, "pay result. code:" + success + ";msg:" + errorMsg);
                // Like init, pay results are only logged here; nothing is sent to Unity.
                switch (success) {
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSDK();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The SDK sees the new intent before the base activity does.
        U8SDK.getInstance().onNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        U8SDK.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The permission result goes only to the SDK.
        U8SDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onStart() {
        U8SDK.getInstance().onStart();
        super.onStart();
    }

    @Override
    public void onRestart() {
        U8SDK.getInstance().onRestart();
        super.onRestart();
    }

    @Override
    public void onResume() {
        U8SDK.getInstance().onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        U8SDK.getInstance().onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        U8SDK.getInstance().onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        U8SDK.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
