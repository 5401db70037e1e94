/*
 * Declares reads and writes of settings, service descriptions and service credentials as DConfig
 * objects; the add methods return a String identifier, and deleteByUnid removes a single entry of
 * any kind.
 */
package obmerix.impl.config;

import java.util.List;

public interface IConfigData {
	
	public List<DConfig> getSettings();
	public List<DConfig> getServiceDescriptions();
	public List<DConfig> getServiceCredentials();
	public DConfig getServiceDescriptionByUid(String pUid);
	
	public String addServiceDescription(DConfig pServiceDesc);
	public String addServiceCredential(DConfig pServiceCred);

	public void deleteByUnid(String pUnid);
	public void updateSettings(List<DConfig> pSettings);
	public void updateServiceDescription(DConfig pServiceDesc);
	public void updateServiceCredential(DConfig pServiceCred);
}
