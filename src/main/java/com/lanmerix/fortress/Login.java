/*
 * Runs the payment flow that FortressActivity opens. It initializes the payment SDK, shows a login
 * screen and at once starts an SDK login, with one button to log in again and one for the user
 * center. Each login request is signed with the MD5 of app id, app key and current time. On the
 * success code, the callback recomputes an MD5 over those values plus user name and id and
 * compares it with the returned sign before calling pay. pay prices the item from
 * FortressActivity.Purchas_Index and starts an SDK payment, and a verified success is reported
 * through FortressActivity.ResPurchase.
 */
package com.lanmerix.fortress;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.Toast;

import com.baifubao.mpay.ifmgr.ILoginCallback;
import com.baifubao.mpay.ifmgr.IPayResultCallback;
import com.baifubao.mpay.ifmgr.SDKApi;
import com.baifubao.mpay.ifmgr.UserCenterManager;
import com.baifubao.mpay.tools.PayRequest;

import java.security.MessageDigest;

public class Login extends Activity {

	public CheckBox is_third;
	/**
	 * Price sent to the SDK: it starts at 10 and startPay overwrites it for indexes 0 to 4. Being
	 * static, it keeps its last value across Login instances.
	 */
	private static int price1;
	static {
		price1 = 10;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		SharedPreferences userinfo = getSharedPreferences("mycfg",
				Context.MODE_PRIVATE);
		// The stored "mykey" value selects the mode passed to init; both branches lock the screen
		// to landscape.
		int product = userinfo.getInt("mykey", 0);
		if (product == 0) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		SDKApi.init(this, product, PayConfig.appid);

		showView(product);
		// Reads is_third, which showView has just assigned, so showView has to run first.
		boolean islandscape = is_third.isChecked();
		// The same time string signs the request and checks the callback sign, so it is captured
		// once here.
		String time = System.currentTimeMillis() + "";

		String sign_befor = Sign(PayConfig.appid, PayConfig.appkey, time);
		String sign1 = MD5(sign_befor);

		SDKApi.loginUI(this, PayConfig.appid, time, sign1,
				new ILoginCallback() {
					@Override
					public void onCallBack(int error_code, String userName,
							long userID, String sign) {

						// 登录成功
						if (error_code == 34950) {

							// -----------------------------校验登录返回参数--------------------------------
							String sign_back = Sign_Login_Callback(
									PayConfig.appid, PayConfig.appkey, time,
									userName, userID);
							// For appid A, key K, time T, user U and id 7, the string AKTU7 is
							// hashed and must match sign, ignoring case.
							String orderEnc = MD5(sign_back);

							if (sign.equalsIgnoreCase(orderEnc)) {
								Toast.makeText(
										Login.this,
										"APP登录结果:" + userName + "登录成功,验证签名成功！"
												+ userID, Toast.LENGTH_LONG)
										.show();

								// -----------------------------发起支付-------------------------------

								pay();
							} else {
								Toast.makeText(
										Login.this,
										"APP登录结果:" + userName + "登录成功,验证签名失败！"
												+ userID, Toast.LENGTH_LONG)
										.show();
							}
						// 登录失败
						} else if (error_code == 2183) {
							// Codes other than the success and failure values show no message.
							Toast.makeText(Login.this, "APP登录结果:登录失败",
									Toast.LENGTH_LONG).show();
						}
					}
				}, islandscape, false);

	}

	public void pay() {

		SharedPreferences userinfo = getSharedPreferences("mycfg",
				Context.MODE_PRIVATE);
		int product = userinfo.getInt("mykey", 0);
		if (product == 0) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// Initializes the SDK again with the product mode just read, before the payment starts.
		SDKApi.init(this, product, PayConfig.appid);
		startPay(1, price1);
	}

	 /**
	  * Plain concatenation with no separators; the caller hashes the result with MD5.
	  */
	 public String Sign(String appid,String appKey,String CurrentTime){
		 
		 StringBuilder builder = new StringBuilder();
		 builder.append(appid).append(appKey).append(CurrentTime);
		String unSignValue = builder.toString();
		return  unSignValue;
	 }
	 
	 /**
	  * Same concatenation as Sign, with the token appended.
	  */
	 public String Sign_Login_Callback_Ex(String appid,String appKey,String CurrentTime, String token){
		 
		 StringBuilder builder = new StringBuilder();	
		 builder.append(appid).append(appKey).append(CurrentTime).append(token);
		 String unSignValue = builder.toString();
		 
		return  unSignValue;
	 }
	 
	 /**
	  * userID is appended in decimal, so id 42 adds the characters "42".
	  */
	 public String Sign_Login_Callback(String appid,String appKey,String CurrentTime, String userName,long userID){
		 
		 StringBuilder builder = new StringBuilder();	
		 builder.append(appid).append(appKey).append(CurrentTime).append(userName).append(userID);		
		 String unSignValue = 	builder.toString();
		 return  unSignValue;
	 }
	 
	/**
	 * Returns the lowercase hex MD5 of the text, or an empty string if MD5 is unavailable.
	 */
	public static String MD5(String plainText) {
		MessageDigest md5;
		byte[] byteDigest;
		String md5Str = "";
		// 生成一个MD5加密计算摘要
		try {
			md5 = MessageDigest.getInstance("MD5");
			
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		
		// 计算md5函数
		char[] pwd = plainText.toCharArray();
		// Each char is narrowed to its low byte, so the hash matches the text's bytes only for
		// characters up to 0xFF.
		byte[] pp = new byte[pwd.length];
		for (int j = 0; j < pwd.length; j++)
			pp[j] = (byte) pwd[j];
		byteDigest = md5.digest(pp);

		// 转换为十六进制字符串
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < byteDigest.length; i++) {
			// Masks to 0..255 and zero-pads so each byte gives two hex digits (0x0A becomes "0a"),
			// making a 32-character result.
			int w = byteDigest[i] & (0x0ff);
			if (w < 0x10) {
				buf.append("0");
			}

			buf.append(Integer.toHexString(w));

		}
		md5Str = buf.toString();
		return md5Str;
	}
	
	/**
	 * Returns the same order number for every payment.
	 */
	public String genExorderno() {
		return "LEASE_PAYCODE";
	}

	/**
	 * Maps the purchase index to a price: 0 to 4 give 200, 400, 1000, 2000 and 3000. Any other
	 * index leaves price1 unchanged, which is 10 on first use.
	 */
	public void startPay(int waresid, int price) {
		if(FortressActivity.Purchas_Index == 0)
		{
			price1 =200;
		}
		if(FortressActivity.Purchas_Index == 1)
		{
			price1 =400;
		}
		if(FortressActivity.Purchas_Index == 2)
		{
			price1 =1000;
		}
		if(FortressActivity.Purchas_Index == 3)
		{
			price1 =2000;
		}
		if(FortressActivity.Purchas_Index == 4)
		{
			price1 =3000;
		}
		PayRequest req = new PayRequest();
		req.addParam("notifyurl", PayConfig.notifyurl);// 通知地址
		req.addParam("appid", PayConfig.appid);// 游戏id
		req.addParam("waresid", 1);// 商品id
		req.addParam("exorderno", genExorderno());// 商户自己用的订单号
		req.addParam("price", price1);// 单价
		req.addParam("cpprivateinfo", "123456"); // 商户自己定义的字符串
		req.addParam("asyncflag", 1);// 异步通知为1
		// Signs the parameter string with the app key before it goes to the SDK.
		String reqParam = req.genSignedUrlParamString(PayConfig.appkey);
		SDKApi.startPay(Login.this, reqParam, new IPayResultCallback() {
			@Override
			public void onPayResult(int resultCode, String signValue,
					String resultInfo) {

				// 支付成功
				if (1001 == resultCode) {
					
					Log.e("xx","signValue = " + signValue);
					if(signValue == null)
						Toast.makeText(Login.this, "没有签名值", Toast.LENGTH_LONG).show();
					// Only a success whose signature checks out against resultInfo and the app key
					// is passed to the game through ResPurchase. 1003 means cancel, 1004 means
					// still processing, and any other code is shown as a failure.
					boolean verifyResult = PayRequest.isLegalSign(signValue,resultInfo,PayConfig.appkey);
					if(verifyResult)
					{
						Toast.makeText(Login.this, "支付成功", Toast.LENGTH_LONG).show();
						FortressActivity.ResPurchase();
					}
					else
					{
						Toast.makeText(Login.this, "支付成功，但是验证签名失败", Toast.LENGTH_LONG).show();
					}

				}
				// 取消支付
				else if(1003 == resultCode)
				{
					Toast.makeText(Login.this, "取消支付", Toast.LENGTH_LONG).show();
					
				}
				// 支付处理中
				else if(1004 == resultCode)
				{
					Toast.makeText(Login.this, "支付处理中", Toast.LENGTH_LONG).show();
					
				}else{
					Toast.makeText(Login.this, "支付失败", Toast.LENGTH_LONG).show();
				}
				
			}
		});
	}

	// 显示视图
	public void showView(int sdktype) {
		// The layout supplies the is_third box, whose checked state is passed to loginUI, and the
		// two buttons wired below.
		setContentView(R.layout.account_login);
		is_third = findViewById(R.id.is_third);
		// ---------------------------------登录支付------------------------
		findViewById(R.id.pay_login).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Repeats the onCreate login with a fresh timestamp.
						boolean islandscape = is_third.isChecked();
						String time = System.currentTimeMillis() + "";
						String sign_befor = Sign(PayConfig.appid, PayConfig.appkey, time);
						String sign1 = MD5(sign_befor);
						SDKApi.loginUI(Login.this, PayConfig.appid, time, sign1,
								new ILoginCallback() {
									@Override
									public void onCallBack(int error_code,
											String userName, long userID, String sign) {
										if (error_code == 34950) {
											String sign_back = Sign_Login_Callback(
													PayConfig.appid, PayConfig.appkey, time,
													userName, userID);
											String orderEnc = MD5(sign_back);

											if (sign
													.equalsIgnoreCase(orderEnc)) {
												Toast.makeText(
														Login.this,
														"APP登录结果:" + userName
																+ "登录成功,验证签名成功！"
																+ userID,
														Toast.LENGTH_LONG).show();
												pay();
											} else {
												Toast.makeText(
														Login.this,
														"APP登录结果:" + userName
																+ "登录成功,验证签名失败！"
																+ userID,
														Toast.LENGTH_LONG).show();
											}
										} else if (error_code == 2183) {
											Toast.makeText(Login.this,
													"APP登录结果:登录失败",
													Toast.LENGTH_LONG).show();
										}
									}
								}, islandscape, false);
					}
				});

		// ---------------------------------用户中心------------------------
		findViewById(R.id.pay_login2)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the SDK user center; logout results are only printed.
						SDKApi.userCenter(Login.this,
								new UserCenterManager.OnLogoutLinstener() {
									@Override
									public void logoutSuc() {
										System.out
												.println("logout sucess...");
									}

									@Override
									public void logoutFail() {
									}
								});
					}
				});

	}

}
