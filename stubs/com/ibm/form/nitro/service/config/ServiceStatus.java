// Stand-in for the forms platform (not its real code): life-cycle states of a background service.
package com.ibm.form.nitro.service.config;

public enum ServiceStatus {
	INIT, STARTREQUESTED, STARTED
}
