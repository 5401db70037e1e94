/*
 * Builds an application's page list from one of two sources. The first is a deployed-artifacts
 * JSON string found in ThreadLocalStorage under the app id plus "_deployedArtifactsJSON",
 * converted by DAppUtils.jsonToPages. Otherwise the deployed application source is fetched for
 * organization "1", and its UI pages are mapped to DAppPage objects. The remaining methods do
 * nothing or return null, so pages are never stored or looked up one by one.
 */
package obmerix.impl.datastore;

import com.ibm.form.nitro.datastore.model.IAppPage;
import com.ibm.form.nitro.datastore.model.IAppPageData;
import com.ibm.form.nitro.source.application.AppPageType;
import com.ibm.form.nitro.source.application.ApplicationSource;
import com.ibm.form.platform.service.framework.util.ThreadLocalStorage;

import obmerix.Activator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class DAppPageData implements IAppPageData {

	/**
	 * get the app pages from the deployed app json in a thread local,
	 * or else from the deployed application source
	 */
	@Override
	public Iterator<IAppPage> getAppPagesByApp(String pAppId) {
		List<IAppPage> appPages = new ArrayList<IAppPage>();
		String key = pAppId + "_" + "deployedArtifactsJSON";
		String cachedJson = ThreadLocalStorage.getThreadLocal(key, String.class);
		if (!StringUtils.isBlank(cachedJson)){
			appPages = DAppUtils.jsonToPages(cachedJson);
		}
		else if(StringUtils.isBlank(cachedJson) && (appPages == null || appPages.isEmpty())){
			ApplicationSource appSource = Activator.getApplicationSourceService().getDeployedSource("1", pAppId);
			// With no deployed source for the app, the caller gets an empty iterator.
			if (appSource != null) { 
				List<AppPageType> appPageTypes = appSource.getUi().getAppPage();
				for (AppPageType appPageType : appPageTypes) {
					appPages.add(appPageTypeToIAppPage(pAppId,appPageType));
				}
			}
			
		}
		// When the cache is present, pages come only from that JSON, even if it holds none, and
		// the deployed source is not consulted.
		return appPages.iterator();
	}

	private IAppPage appPageTypeToIAppPage(String pAppId, AppPageType pAppPageType) {
		IAppPage appPage = new DAppPage();
		appPage.setAppId(pAppId);
		// The page type's name becomes the alias and its uid becomes the page id; order, org id
		// and the default flag keep DAppPage's fixed values.
		appPage.setAlias(pAppPageType.getName());
		appPage.setAppPageId(pAppPageType.getUid());
		appPage.setLabel(pAppPageType.getLabel());
		return appPage;
	}

	@Override
	public void updateAppPage(IAppPage pDbAppPage) {
		return;
	}

	@Override
	public IAppPage getAppPage(String pAppId, String pAppPageId) {
		return null;
	}

	@Override
	public void createAppPage(IAppPage pDbAppPage) {
		return;
	}

	@Override
	public void deleteAppPage(String pAppId, String pAppPageId) {
		return ;
	}

}
