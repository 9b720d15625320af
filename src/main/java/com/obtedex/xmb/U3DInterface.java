/*
 * Hands a message to Unity's scripts, always addressed to the SDKCallback object, and logs it
 * first.
 */
package com.obtedex.xmb;

import com.unity3d.player.UnityPlayer;

public class U3DInterface {
	// 接收SDK回调的U3D对象名
	public static final String GameObjectName = "SDKCallback";

	public static void SendMessage(String type, String msg) {
		CommonBaseActivity.Print("U3DInterface.SendMessage: " + type + " : " + msg);
		UnityPlayer.UnitySendMessage(GameObjectName, type, msg);
	}
}
