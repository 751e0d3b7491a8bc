package com.baifubao.mpay.ifmgr;

/** Stand-in for the payment SDK's login answer (a sign-in service, not rebuilt here). */
public interface ILoginCallback {
	void onCallBack(int error_code, String userName, long userID, String sign);
}
