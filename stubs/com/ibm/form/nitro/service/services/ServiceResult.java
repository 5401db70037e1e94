// Stand-in for the forms platform (not its real code): outcome of one service run: a status code and, on failure, a message and error code.
package com.ibm.form.nitro.service.services;

public class ServiceResult {
	private final int mStatusCode;
	private final String mMessage;
	private final String mErrorCode;
	private final String mErrorMessage;

	public ServiceResult(int pStatusCode) {
		this(pStatusCode, null, null, null);
	}

	public ServiceResult(int pStatusCode, String pMessage) {
		this(pStatusCode, pMessage, null, null);
	}

	public ServiceResult(int pStatusCode, String pMessage, String pErrorCode, String pErrorMessage) {
		mStatusCode = pStatusCode;
		mMessage = pMessage;
		mErrorCode = pErrorCode;
		mErrorMessage = pErrorMessage;
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	public String getMessage() {
		return mMessage;
	}

	public String getErrorCode() {
		return mErrorCode;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}
}
