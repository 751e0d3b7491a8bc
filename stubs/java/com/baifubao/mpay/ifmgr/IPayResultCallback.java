package com.baifubao.mpay.ifmgr;

/** Stand-in for the payment SDK's pay answer (a billing service, not rebuilt here). */
public interface IPayResultCallback {
	void onPayResult(int resultCode, String signValue, String resultInfo);
}
