// Stand-in for the forms platform (not its real code): data-store model interface IApplicationData.
package com.ibm.form.nitro.datastore.model;

import java.util.Iterator;

public interface IApplicationData {
	IApp getApplicationByIdElevated(String pOrgId, String pAppId);
	IApp getApplicationById(String pOrgId, String pAppId);
	Iterator<IApp> getAllApplications(String pOrgId);
	IApp getEditableApplicationById(String pOrgId, String pAppId, String pUserId);
	Boolean isApplicationEditable(String pOrgId, String pAppId, String pUserId);
	void deleteApplication(String pOrgId, String pAppId);
	int createApplication(IApp pApp);
	void updateApplication(IApp pApp);
	IApp getReducedAppById(String pAppId);
	IApp getReducedAppByName(String pOrgId, String pName);
	Iterator<IApplicationWithServices> getApplicationWithExposedServices(String pOrgId, String pUserId, String pAppId);
	Iterator<IApplicationWithServices> getApplicationsWithExposedServices(String pOrgId, String pUserId);
	Iterator<IApplicationWithServices> getApplicationsWithExposedServices(String pOrgId);
	IApp getApplicationByIdWithUR(String pOrgId, String pAppId);
	int countAllApplications(String pOrgId);
	int countApplicationsByIdWithURElevated(String pAppId);
	int countAllApplicationsByStatusLike(String pOrgId, String pStatus);
	Iterator<String> getUndeployedApplicationsByContentMatch(String pMatchString);
	int countAllDeployedApplications(String pOrgId);
}
