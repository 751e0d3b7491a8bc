package com.baifubao.mpay.tools;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Stand-in for the payment SDK's signed pay request (a billing service, not rebuilt here): an MD5 sign of its own. */
public class PayRequest {

	private final StringBuilder params = new StringBuilder();

	public void addParam(String name, Object value) {
		params.append(params.length() == 0 ? "" : "&").append(name).append('=').append(value);
	}

	public String genSignedUrlParamString(String key) {
		return params + "&sign=" + md5(params + key);
	}

	public static boolean isLegalSign(String sign, String info, String key) {
		return sign != null && sign.equalsIgnoreCase(md5(info + key));
	}

	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
