/*
 * Payment settings that Login uses for SDK init, request signing and result checks.
 */
package com.lanmerix.fortress;

public class PayConfig {
	public static final String appid = "YOUR_APP_ID"; // 替换此处为自己的游戏id
	public static final String appkey = "YOUR_APP_KEY";// 替换为你的AppKey
	public static final String notifyurl = "";
}
