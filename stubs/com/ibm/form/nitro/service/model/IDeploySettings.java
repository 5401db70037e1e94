// Stand-in for the forms platform (not its real code): the settings of one deployment of an application.
package com.ibm.form.nitro.service.model;

public interface IDeploySettings {
	void saveToApplication(IApplication pApp);
}
