/*
 * Keeps the player's role data that the game's scripts push in, and tells PullService through its
 * static flag whether the game is in front. CreateRole and UpdatePlayerInfo merge a JSON object
 * into the string fields through SetRoleInfo, and UpdateLevel overwrites only the level. Login,
 * LoginOut, Pay and Exit only log in this class.
 */
package com.obtedex.xmb;

import android.util.Log;

import org.json.JSONObject;

import com.unity3d.player.UnityPlayerActivity;

public class CommonBaseActivity extends UnityPlayerActivity {
	private static final String TAG = "Unity";
	// 角色信息，由U3D通过CreateRole/UpdatePlayerInfo/UpdateLevel传入
	protected String balance = "";
	protected String roleCTime = "";
	protected String roleId = "";
	protected String roleName = "";
	protected String roleLevel = "";
	protected String zoneId = "";
	protected String zoneName = "";
	protected String vip = "";

	/**
	 * Everything the bridge logs goes under the single tag "Unity".
	 */
	public static void Print(String msg) {
		Log.d(TAG, msg);
	}

	// U3D调用：创建角色
	public void CreateRole(String buffer) {
		Print("CreateRole: " + buffer);
		SetRoleInfo(buffer);
	}

	// U3D调用：更新角色信息，buffer为以字段名为键的json，缺少的键保持原值
	public void UpdatePlayerInfo(String buffer) {
		Print("UpdatePlayerInfo: " + buffer);
		SetRoleInfo(buffer);
	}

	// U3D调用：角色升级
	public void UpdateLevel(int iLevel) {
		Print("UpdateLevel: " + iLevel);
		// Stored as a decimal string, the same form SetRoleInfo leaves it in, so 7 becomes "7".
		roleLevel = String.valueOf(iLevel);
	}

	public void Login() {
		Print("Login");
	}

	public void LoginOut() {
		Print("LoginOut");
	}

	public void Pay(String buffer) {
		Print("Pay: " + buffer);
	}

	public void Exit() {
		Print("Exit");
	}

	/**
	 * Each field takes the key's value or keeps its old one, so {"roleName":"Guan"} changes only
	 * roleName. Parsing runs before any assignment, so a buffer that is not a JSON object is only
	 * logged and leaves every field as it was.
	 */
	private void SetRoleInfo(String buffer) {
		try {
			JSONObject json = new JSONObject(buffer);
			balance = json.optString("balance", balance);
			roleCTime = json.optString("roleCTime", roleCTime);
			roleId = json.optString("roleId", roleId);
			roleName = json.optString("roleName", roleName);
			roleLevel = json.optString("roleLevel", roleLevel);
			zoneId = json.optString("zoneId", zoneId);
			zoneName = json.optString("zoneName", zoneName);
			vip = json.optString("vip", vip);
		} catch (Exception e) {
			Print(" --- SetRoleInfo exception: " + e.getMessage());
			e.printStackTrace();
		}
	}

	// 游戏在前台时不弹出定时推送
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is false only while the activity is resumed.
		PullService.isAppOnBackgound = false;
	}

	@Override
	protected void onPause() {
		PullService.isAppOnBackgound = true;
		super.onPause();
	}
}
