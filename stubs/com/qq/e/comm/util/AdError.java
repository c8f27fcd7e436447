// Stand-in for the GDT (Tencent ads) SDK's AdError: the error the ad stand-ins report (no ad is ever served).
package com.qq.e.comm.util;

public class AdError {

	private final int errorCode;
	private final String errorMsg;

	public AdError(int errorCode, String errorMsg) {
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	@Override
	public String toString() {
		return "AdError{" + errorCode + ", " + errorMsg + "}";
	}
}
