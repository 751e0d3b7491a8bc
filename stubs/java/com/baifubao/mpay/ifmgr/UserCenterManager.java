package com.baifubao.mpay.ifmgr;

/** Stand-in for the payment SDK's user centre (a sign-in service, not rebuilt here). */
public class UserCenterManager {

	public interface OnLogoutLinstener {
		void logoutSuc();

		void logoutFail();
	}
}
