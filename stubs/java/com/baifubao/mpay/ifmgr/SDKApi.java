package com.baifubao.mpay.ifmgr;

import android.app.Activity;
import android.content.Context;

import com.baifubao.mpay.tools.PayRequest;

/**
 * Stand-in for the payment and sign-in SDK (a billing and sign-in service, not rebuilt here).
 * It answers unpaid: login failed (2183), pay cancelled (1003). Only a test's own call to
 * answerLogin or answerPay sets another answer; its server side signs with the key given there.
 */
public class SDKApi {

	private static int loginCode = 2183;
	private static String userName = "";
	private static long userID;
	private static String loginKey = "";
	private static int payCode = 1003;
	private static String payKey = "";
	/** The request string that the last startPay was handed. */
	public static String payRequest;

	public static void answerLogin(int code, String name, long id, String serverKey) {
		loginCode = code;
		userName = name;
		userID = id;
		loginKey = serverKey;
	}

	public static void answerPay(int code, String serverKey) {
		payCode = code;
		payKey = serverKey;
	}

	public static void init(Context context, int sdkType, String appid) {
	}

	public static void loginUI(Activity activity, String appid, String time, String sign,
			ILoginCallback callback, boolean landscape, boolean third) {
		callback.onCallBack(loginCode, userName, userID,
				PayRequest.md5(appid + loginKey + time + userName + userID));
	}

	public static void startPay(Activity activity, String request, IPayResultCallback callback) {
		payRequest = request;
		String info = "result=" + payCode + "&" + request;
		callback.onPayResult(payCode, PayRequest.md5(info + payKey), info);
	}

	public static void userCenter(Activity activity, UserCenterManager.OnLogoutLinstener listener) {
		listener.logoutSuc();
	}
}
