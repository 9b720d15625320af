/*
 * Drives MainActivity, launched through the manifest's launcher intent, with each bridge call the
 * game's scripts make. Effects are checked through log lines, read one tag at a time by logs():
 * "U8Platform" for the SDK calls, "UnityPlayer" for messages to Unity, "MainActivity" for results
 * and "U8SDK" for lifecycle calls. Each test gets a fresh activity from launch(). Init is always
 * the first U8Platform entry, so the later SDK entries are counted from index 1.
 */
package com.lanbevex.xmb.u8sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import com.obtedex.xmb.PullService;

/** The game bridge: each call as the game's scripts make it on the activity Android launched. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Every value is a JSON string. The tests look for them again in logged text: balance 100
     * shows as moneyNum=100, and zoneId 3 shows as serverID=3.
     */
    static final String PLAYER = "{\"roleId\":\"r1\",\"roleName\":\"Liu\",\"roleLevel\":\"5\",\"zoneId\":\"3\","
            + "\"zoneName\":\"S3\",\"balance\":\"100\",\"vip\":\"2\",\"roleCTime\":\"1700000000\"}";
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // This fails before any test body if the manifest's launcher is some other class.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup() creates, starts and resumes the activity, so init and the onStart and onResume
        // calls are already logged when a test begins.
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
    }

    /**
     * Keeps only the message text of each entry, in the order it was logged.
     */
    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void launchInitialisesTheSdk() {
        // Init was called exactly once, and its result callback reached the activity.
        assertEquals(List.of("init"), logs("U8Platform"));
        assertTrue(logs("MainActivity").contains("init result.code:1;msg:init done"));
    }

    @Test
    public void loginSendsUserAndTokenToUnity() {
        activity.Login();
        String sent = logs("UnityPlayer").get(0);
        // The regex allows the hex digits and dashes that a random UUID is made of, for both the
        // user ID and the token.
        assertTrue(sent, sent.matches("SDKCallback\\.OnLogin\\(r=185sy&userID=[-0-9a-f]+&token=[-0-9a-f]+\\)"));
        // The trailing & keeps a user ID that is only a prefix of the sent one from passing.
        assertTrue(sent.contains("userID=" + activity.uid + "&"));
    }

    @Test
    public void logoutTellsUnity() {
        activity.LoginOut();
        assertEquals(List.of("SDKCallback.OnLogout()"), logs("UnityPlayer"));
    }

    @Test
    public void playerInfoSubmitsTypesOneAndThree() {
        activity.UpdatePlayerInfo(PLAYER);
        // Index 0 is init. A loop step i gives dataType i*2+1, so the two entries checked are
        // types 1 and 3.
        List<String> submitted = logs("U8Platform").subList(1, 3);
        for (int i = 0; i < 2; i++) {
            String data = submitted.get(i);
            // roleLevelUpTime is left open because it changes from run to run.
            assertTrue(data, data.startsWith("submitExtraData dataType=" + (i * 2 + 1) + " moneyNum=100 roleCreateTime=1700000000"
                    + " roleID=r1 roleName=Liu roleLevel=5 roleLevelUpTime="));
            assertTrue(data, data.endsWith(" serverID=3 serverName=S3 vip=2"));
        }
    }

    @Test
    public void createRoleSubmitsTypeTwo() {
        activity.CreateRole(PLAYER);
        assertTrue(logs("U8Platform").get(1).startsWith("submitExtraData dataType=2 moneyNum=100 roleCreateTime=1700000000 roleID=r1"));
    }

    @Test
    public void levelUpSubmitsTypeFourWithTheNewLevel() {
        activity.UpdatePlayerInfo(PLAYER);
        activity.UpdateLevel(7);
        // The entries are init, then types 1 and 3 from UpdatePlayerInfo, so the level-up report
        // is the fourth entry.
        assertTrue(logs("U8Platform").get(3).matches("submitExtraData dataType=4 .* roleLevel=7 .*"));
    }

    @Test
    public void aKeyLeftOutKeepsItsField() {
        activity.CreateRole(PLAYER);
        activity.UpdatePlayerInfo("{\"roleName\":\"Guan\"}");
        // CreateRole's type 2 report is entry 1, so entry 2 is the update, which changes roleName
        // and keeps every other field from PLAYER.
        assertTrue(logs("U8Platform").get(2).matches("submitExtraData dataType=1 moneyNum=100 .* roleID=r1 roleName=Guan roleLevel=5 .*"));
    }

    @Test
    public void payHandsTheOrderToTheSdkAndIsNotPaid() {
        activity.UpdatePlayerInfo(PLAYER);
        activity.Pay("600 gems A12");
        String order = logs("U8Platform").get(3);
        // "600 gems A12" gives a price of 600, productDesc gems and extension A12, followed by a
        // 13-digit millisecond time. The coins come from balance.
        assertTrue(order, order.matches("pay price=600 buyNum=1 coinNum=100 productId=1 productName=元宝 productDesc=gems"
                + " extension=A12\\|\\d{13} roleId=r1 roleName=Liu roleLevel=5 serverId=3 serverName=S3 vip=2 payNotifyUrl=http.*"));
        // The activity logs the result code 0 that the SDK returns for an unpaid order.
        assertTrue(logs("MainActivity").contains("pay result. code:0;msg:not paid: no billing service here"));
    }

    @Test
    public void exitAsksAndTheFirstButtonKeepsTheGame() {
        activity.Exit();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main looper's pending tasks so the dismissal takes effect before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void exitsNeutralButtonReportsTheExitThenEndsTheGame() {
        activity.UpdatePlayerInfo(PLAYER);
        activity.Exit();
        // Makes System.exit throw a SecurityException that carries the status, so the test JVM
        // keeps running. The empty checkPermission lets this manager be installed and removed.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // Reached only if the button did not call System.exit.
            fail("the game did not end");
        } catch (SecurityException ended) {
            assertEquals("exit 0", ended.getMessage());
        } finally {
            // Removed in finally so later tests run without it, even if this one fails.
            System.setSecurityManager(null);
        }
        assertTrue(activity.isFinishing());
        // The exit report, type 5, is the fifth U8Platform entry, after init, the two player-info
        // reports and one more SDK entry.
        assertTrue(logs("U8Platform").get(4).startsWith("submitExtraData dataType=5 moneyNum=100"));
    }

    @Test
    public void lifecycleReachesTheSdkAndMarksTheGameInFront() {
        assertFalse(PullService.isAppOnBackgound);
        // onStart and onResume were already logged by setup() in launch(). These calls add the
        // rest, so the list shows every lifecycle step being passed on in order.
        controller.pause().stop().destroy();
        assertEquals(List.of("onStart", "onResume", "onPause", "onStop", "onDestroy"), logs("U8SDK"));
        // Pausing set the flag.
        assertTrue(PullService.isAppOnBackgound);
    }
}
