// Stand-in for the forms platform (not its real code): an organization (tenant).
package com.ibm.form.nitro.service.model;

public interface IOrg {
	String getOrgId();
}
