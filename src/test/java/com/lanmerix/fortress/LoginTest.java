/*
 * Robolectric tests of the purchase path. InAppPurchase with an index opens Login, Login signs in
 * and asks SDKApi to pay, and only a paid answer whose sign checks against PayConfig.appkey
 * reaches the engine as PurchaseSuccess. Each test sets SDKApi's login and pay answers before the
 * calls that read them.
 */
package com.lanmerix.fortress;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;

import com.baifubao.mpay.ifmgr.SDKApi;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private final FortressActivity game = FortressActivityTest.launch().get();

	private Intent purchase(int index) {
		FortressActivity.InAppPurchase(index);
		// Advancing the main looper by 300 ms runs what InAppPurchase posted, so the started
		// intent can be read.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
		return shadowOf(game).getNextStartedActivity();
	}

	/** Buys with this index, and signs in on the Login screen that the purchase opens. */
	private Login signIn(int index) {
		// Clearing payRequest first lets a test tell whether this sign-in went on to a pay
		// request.
		SDKApi.payRequest = null;
		return Robolectric.buildActivity(Login.class, purchase(index)).setup().get();
	}

	private static void signInAs(String serverKey) {
		// Sets the code, user and signing key that the next sign-in answers with.
		SDKApi.answerLogin(34950, "tom", 7, serverKey);
	}

	@Test
	public void purchaseOpensLoginForIndexZeroToFour() {
		for (int index = 0; index <= 4; index++) {
			assertEquals(Login.class.getName(), purchase(index).getComponent().getClassName());
		}
		// Index 5 is out of range, so no activity starts and null comes back.
		assertNull(purchase(5));
	}

	@Test
	public void signedLoginAsksToPayThePriceOfTheIndex() {
		signInAs(PayConfig.appkey);
		SDKApi.answerPay(1003, PayConfig.appkey);
		Login login = signIn(0);
		assertTrue(SDKApi.payRequest.contains("&price=200&"));
		// Prices for indexes 0 to 4; the & on both sides keeps price=200 from matching price=2000.
		int[] prices = { 200, 400, 1000, 2000, 3000 };
		for (int index = 1; index <= 4; index++) {
			// Changing the index and clicking pay_login again on the same Login requests the new
			// index's price.
			FortressActivity.InAppPurchase(index);
			login.findViewById(R.id.pay_login).performClick();
			assertTrue(SDKApi.payRequest.contains("&price=" + prices[index] + "&"));
		}
	}

	@Test
	public void legallySignedPaymentReachesEngine() throws Exception {
		signInAs(PayConfig.appkey);
		SDKApi.answerPay(1001, PayConfig.appkey);
		signIn(3);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertTrue(FortressActivityTest.engineCalls(game).contains("PurchaseSuccess(3) on GLThread"));
	}

	@Test
	public void loginAnswers() {
		// Code 2183 is a failed login, so no pay request follows.
		SDKApi.answerLogin(2183, "", 0, PayConfig.appkey);
		Login login = signIn(1);
		assertEquals("APP登录结果:登录失败", ShadowToast.getTextOfLatestToast());
		assertNull(SDKApi.payRequest);

		signInAs("another key");
		login.findViewById(R.id.pay_login).performClick();
		assertEquals("APP登录结果:tom登录成功,验证签名失败！7", ShadowToast.getTextOfLatestToast());
		assertNull(SDKApi.payRequest);

		// System.out is swapped only around the click and restored in finally, even if the click
		// throws.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			login.findViewById(R.id.pay_login2).performClick();
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("logout sucess..."));
	}

	@Test
	public void unpaidOrBadlySignedAnswersReachNoEngine() throws Exception {
		signInAs(PayConfig.appkey);
		// Each row gives the pay code, the signing key and the toast expected; a 1001 signed with
		// another key still fails the sign check.
		Object[][] answers = { { 1001, "another key", "支付成功，但是验证签名失败" }, { 1003, PayConfig.appkey, "取消支付" },
				{ 1004, PayConfig.appkey, "支付处理中" }, { 1002, PayConfig.appkey, "支付失败" } };
		for (Object[] answer : answers) {
			SDKApi.answerPay((Integer) answer[0], (String) answer[1]);
			signIn(4);
			assertEquals(answer[2], ShadowToast.getTextOfLatestToast());
		}
		// None of the four answers, including the badly signed 1001, may produce PurchaseSuccess.
		assertFalse(FortressActivityTest.engineCalls(game).contains("PurchaseSuccess"));
	}
}
