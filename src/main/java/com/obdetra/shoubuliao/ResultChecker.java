package com.obdetra.shoubuliao;

/**
 * Checks the sign of a payment result such as
 * resultStatus={9000};memo={};result={partner="..."&...&sign_type="RSA"&sign="..."}.
 */
public class ResultChecker {
	public static final int RESULT_CHECK_SIGN_SUCCEED = 0;
	public static final int RESULT_CHECK_SIGN_FAILED = 1;
	private final String result;

	public ResultChecker(String result) {
		this.result = result;
	}

	/** 1 when the signed part of the result does not verify against PartnerConfig.RSA_ALIPAY_PUBLIC. */
	public int checkSign() {
		int start = result.indexOf("result={");
		int end = result.lastIndexOf("}");
		if (start < 0 || end < start) {
			return RESULT_CHECK_SIGN_FAILED;
		}
		String body = result.substring(start + "result={".length(), end);
		int signType = body.indexOf("&sign_type=");
		int sign = body.indexOf("&sign=\"");
		if (signType < 0 || sign < 0) {
			return RESULT_CHECK_SIGN_FAILED;
		}
		String content = body.substring(0, signType);
		String signValue = body.substring(sign + "&sign=\"".length(), body.lastIndexOf('"'));
		return Rsa.doCheck(content, signValue, PartnerConfig.RSA_ALIPAY_PUBLIC)
				? RESULT_CHECK_SIGN_SUCCEED : RESULT_CHECK_SIGN_FAILED;
	}
}
