// Stand-in for the forms platform (not its real code): raised when a service needs credentials the caller does not have.
package com.ibm.form.nitro.service.services;

public class ServiceAuthenticationException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ServiceAuthenticationException(String pMessage) {
		super(pMessage);
	}
}
