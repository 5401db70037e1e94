// Stand-in for the forms platform (not its real code): error raised while building, parsing or running a service.
package com.ibm.form.nitro.service.services;

public class ServiceException extends Exception {
	private static final long serialVersionUID = 1L;

	public ServiceException(String pMessage) {
		super(pMessage);
	}

	public ServiceException(String pMessage, Throwable pCause) {
		super(pMessage, pCause);
	}
}
