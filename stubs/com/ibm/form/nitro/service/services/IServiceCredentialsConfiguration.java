// Stand-in for the forms platform (not its real code): the credentials settings a service description names.
package com.ibm.form.nitro.service.services;

public interface IServiceCredentialsConfiguration {
	String getProperty(String pName);
}
