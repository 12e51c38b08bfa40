/*
 * Checked exception carrying an integer error code. The code is 1 unless a constructor or
 * setErrorCode sets it.
 */
package com.lanvenex.common;

public class TransmissionException extends Exception {
	private int errorCode = 1;

	public TransmissionException(String msg) {
		super(msg);
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public TransmissionException(int errorCode, String msg) {
		super(msg);
		this.errorCode = errorCode;
	}
}
