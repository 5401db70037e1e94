// Stand-in for the forms platform (not its real code): an application as the platform's services handle it.
package com.ibm.form.nitro.service.model;

public interface IApplication {
	String getUid();

	String getLabel();

	IOrg getOrg();

	String getContent();

	void setContent(String pContent);

	void setStatus(String pStatus);

	void save();
}
