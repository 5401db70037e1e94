/*
 * Represents an application by its uuid alone. The uuid is stored and returned, and getOrgId
 * answers the fixed "1" that DApp also reports. Every other IApp accessor, getter or setter,
 * throws the commons-lang NotImplementedException. A holder can pass the object on for its uuid or
 * organization, but reading or changing its title, content, timestamps, users or versions fails at
 * once. DApp instead returns empty strings, 0 or -1 for the properties it fixes.
 */
package obmerix.impl.datastore;

import com.ibm.form.nitro.datastore.model.IApp;
import com.ibm.form.nitro.datastore.model.IUser;

import java.sql.Timestamp;

import org.apache.commons.lang.NotImplementedException;

public class DAppLimited implements IApp {
	/**
	 * The only state, set by setUuid and read by getUuid; no other method touches it.
	 */
	private String mUuid;

	@Override
	public String getUuid() {
		return mUuid;
	}

	@Override
	public void setUuid(String pUuid) {
		mUuid = pUuid;
	}
	
	@Override
	public String retrievePrimaryKey() {
		// DApp returns an empty key here, but this throws, so code that asks for a primary key
		// fails on this type.
		throw new NotImplementedException();
	}

	@Override
	public long getId() {
		// getId and setId both throw, where DApp answers -1 and ignores the value.
		throw new NotImplementedException();
	}

	@Override
	public void setId(long pId) {
		throw new NotImplementedException();
	}

	@Override
	public String getTitle() {
		throw new NotImplementedException();
	}

	@Override
	public void setTitle(String pTitle) {
		throw new NotImplementedException();
	}

	@Override
	public Timestamp getUpdated() {
		throw new NotImplementedException();
	}

	@Override
	public void setUpdated(Timestamp pUpdated) {
		throw new NotImplementedException();
	}

	@Override
	public String getAuthorName() {
		throw new NotImplementedException();
	}

	@Override
	public void setAuthorName(String pAuthorName) {
		throw new NotImplementedException();
	}

	@Override
	public String getAuthorURI() {
		throw new NotImplementedException();
	}

	@Override
	public void setAuthorURI(String pAuthorURI) {
		throw new NotImplementedException();
	}

	@Override
	public String getAuthorEmail() {
		throw new NotImplementedException();
	}

	@Override
	public void setAuthorEmail(String pAuthorEmail) {
		throw new NotImplementedException();
	}

	@Override
	public String getAuthorExternalId() {
		throw new NotImplementedException();
	}

	@Override
	public void setAuthorExternalId(String pAuthorExternalId) {
		throw new NotImplementedException();
	}

	@Override
	public String getStatus() {
		throw new NotImplementedException();
	}

	@Override
	public void setStatus(String pStatus) {
		throw new NotImplementedException();
	}

	@Override
	public String getName() {
		throw new NotImplementedException();
	}

	@Override
	public void setName(String pName) {
		throw new NotImplementedException();
	}

	@Override
	public String getUppercaseName() {
		throw new NotImplementedException();
	}

	@Override
	public void setUppercaseName(String pUppercaseName) {
		throw new NotImplementedException();
	}

	@Override
	public String getOrgId() {
		// Hard-coded "1", matching DApp, yet setOrgId below throws instead of ignoring the value
		// as DApp does.
		return "1";
	}

	@Override
	public void setOrgId(String pOrgUid) {
		throw new NotImplementedException();
	}

	@Override
	public String getLabel() {
		throw new NotImplementedException();
	}

	@Override
	public void setLabel(String pLabel) {
		throw new NotImplementedException();
	}

	@Override
	public String getDescription() {
		throw new NotImplementedException();
	}

	@Override
	public void setDescription(String pDescription) {
		throw new NotImplementedException();
	}

	@Override
	public String getContent() {
		// No lazy load through DAppUtils happens here, unlike DApp.getContent, so the uuid never
		// leads to a content read.
		throw new NotImplementedException();
	}

	@Override
	public void setContent(String pContent) {
		throw new NotImplementedException();
	}

	@Override
	public Timestamp getCreated() {
		throw new NotImplementedException();
	}

	@Override
	public void setCreated(Timestamp pCreated) {
		throw new NotImplementedException();
	}

	@Override
	public boolean isEveryoneAccess() {
		throw new NotImplementedException();
	}

	@Override
	public void setEveryoneAccess(boolean pIsEveryoneAccess) {
		throw new NotImplementedException();
	}

	@Override
	public String getOwnerId() {
		throw new NotImplementedException();
	}

	@Override
	public void setOwnerId(String pOwnerId) {
		throw new NotImplementedException();
	}

	@Override
	public String getLockedById() {
		throw new NotImplementedException();
	}

	@Override
	public void setLockedById(String pLockedById) {
		throw new NotImplementedException();
	}

	@Override
	public String getTags() {
		throw new NotImplementedException();
	}

	@Override
	public String getSourceURL() {
		throw new NotImplementedException();
	}

	@Override
	public void setSourceURL(String pSourceURL) {
		throw new NotImplementedException();
	}

	@Override
	public String getPreviewURL() {
		throw new NotImplementedException();
	}

	@Override
	public void setPreviewURL(String pPreviewURL) {
		throw new NotImplementedException();
	}

	@Override
	public int getAppVersion() {
		throw new NotImplementedException();
	}

	@Override
	public void setAppVersion(int pAppVersion) {
		throw new NotImplementedException();
	}

	@Override
	public int getSourceVersion() {
		throw new NotImplementedException();
	}

	@Override
	public void setSourceVersion(int pSourceVersion) {
		throw new NotImplementedException();
	}

	@Override
	public void setTags(String pTags) {
		throw new NotImplementedException();
	}

	@Override
	public void addTag(String pString) {
		throw new NotImplementedException();
	}

	@Override
	public void adjustForOutbound() {
		// Even the hook that is a no-op in DApp throws here, so outbound adjustment fails for this
		// type.
		throw new NotImplementedException();
	}

	@Override
	public String getDeployedDefaultLaunchId() {
		// Throws instead of reading the deployed-artifacts JSON from ThreadLocalStorage as DApp
		// does.
		throw new NotImplementedException();
	}

	@Override
	public IUser getCreatedBy() {
		throw new NotImplementedException();
	}

	@Override
	public IUser getLastModifiedBy() {
		throw new NotImplementedException();
	}

	@Override
	public void setCreatedBy(IUser pCreatedBy) {
		throw new NotImplementedException();
	}

	@Override
	public void setLastModifiedBy(IUser pLastModifiedBy) {
		throw new NotImplementedException();
	}

}
