/*
 * Names for the login and logout callbacks that are sent to Unity.
 */
package com.obtedex.xmb;

// 发给U3D的消息类型，即U3D接收对象上的方法名
public class MessageType {
	public static final String ON_LOGIN = "OnLogin";
	public static final String ON_LOGOUT = "OnLogout";
}
