// Stand-in for the forms platform (not its real code): the workflow step that sends mail through the registered mail service.
package com.ibm.freedom.servlet.services;

import com.ibm.form.nitro.service.email.SendMailService;

public class SendMailStep {
	public static SendMailService sINSTANCE;
}
