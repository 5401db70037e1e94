/*
 * Holds one application's record in memory. Uuid, title, name, label, status, description, owner,
 * source version, timestamps and the creating and modifying users are kept in plain fields. The
 * id, organization, author, tag, URL, access, lock and app-version properties return fixed values
 * and drop whatever is set. Only the XML content is loaded on demand: getContent reads it through
 * DAppUtils by uuid, and uses the elevated reader when the package-private
 * setUseElevatedAccess(true) ran first. The deployed default launch id is not stored but parsed on
 * each call from a JSON string held in ThreadLocalStorage under a key built from the uuid.
 */
package obmerix.impl.datastore;

import com.ibm.form.nitro.datastore.model.IApp;
import com.ibm.form.nitro.datastore.model.IUser;
import com.ibm.form.platform.service.framework.exception.ServicesPlatformException;
import com.ibm.form.platform.service.framework.util.ThreadLocalStorage;
import com.ibm.json.saj.JSONReader;
import com.ibm.json.saj.JSONValue;
import com.ibm.json.saj.SajException;

import java.io.Reader;
import java.io.StringReader;
import java.sql.Timestamp;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

public class DApp implements IApp {

	public DApp() {
		super();
	}

	// copy constructor; the elevated access flag is not copied
	protected DApp(DApp pDApp) {
		super();
		// Content is copied as it stands. A copy made before getContent ran carries null and loads
		// on its own later, using the normal reader because the flag starts false.
		mAppContent = pDApp.mAppContent;
		mUuid = pDApp.mUuid;
		mTitle = pDApp.mTitle;
		mCreated = pDApp.mCreated;
		mUpdated = pDApp.mUpdated;
		mStatus = pDApp.mStatus;
		mName = pDApp.mName;
		mUppercaseName = pDApp.mUppercaseName;
		mLabel = pDApp.mLabel;
		mDescription = pDApp.mDescription;
		mOwnerId = pDApp.mOwnerId;
		mSourceVersion = pDApp.mSourceVersion;
		mCreatedBy = pDApp.mCreatedBy;
		mLastModifiedBy = pDApp.mLastModifiedBy;
	}
	
	@Override
	public String retrievePrimaryKey() {
		// An empty key means no primary key. getId likewise answers -1 and setId discards its
		// argument, so the uuid is the only identifier this record keeps.
		return StringUtils.EMPTY; // no primary key
	}

	@Override
	public long getId() {
		return -1;
	}

	@Override
	public void setId(long pId) {
		// Not used
	}

	// UUID
	private String mUuid;

	@Override
	public String getUuid() {
		return mUuid;
	}

	@Override
	public void setUuid(String pUuid) {
		mUuid = pUuid;
	}

	// Title
	private String mTitle = "application";

	@Override
	public String getTitle() {
		// Returns "application" until setTitle is called; setTitle(null) makes this return null.
		return mTitle;
	}

	@Override
	public void setTitle(String pTitle) {
		mTitle = pTitle;
	}

	// Updated
	private Timestamp mUpdated;

	@Override
	public Timestamp getUpdated() {
		return mUpdated;
	}

	@Override
	public void setUpdated(Timestamp pUpdated) {
		mUpdated = pUpdated;
	}

	// AuthorName
	@Override
	public String getAuthorName() {
	    return StringUtils.EMPTY; // Not used
	}

	@Override
	public void setAuthorName(String pAuthorName) {
		// Not used
	}

	// AuthorURI
	@Override
	public String getAuthorURI() {
	    return StringUtils.EMPTY; // Not used
	}

	@Override
	public void setAuthorURI(String pAuthorURI) {
		// Not used
	}

	// AuthorEmail
	@Override
	public String getAuthorEmail() {
	    return StringUtils.EMPTY; // Not used
	}

	@Override
	public void setAuthorEmail(String pAuthorEmail) {
		// Not used
	}

	// AuthorExternalId
	@Override
	public String getAuthorExternalId() {
	    return StringUtils.EMPTY; // Not used
	}

	@Override
	public void setAuthorExternalId(String pAuthorExternalId) {
		// Not used
	}

	// ApplicationStatus
	private String mStatus;

	@Override
	public String getStatus() {
		return mStatus;
	}

	@Override
	public void setStatus(String pStatus) {
		mStatus = pStatus;
	}

	// Name
	private String mName;

	@Override
	public String getName() {
		return mName;
	}

	@Override
	public void setName(String pName) {
		mName = pName;
	}

	// UppercaseName
	private String mUppercaseName;

	@Override
	public String getUppercaseName() {
		return mUppercaseName;
	}

	@Override
	public void setUppercaseName(String pUppercaseName) {
		mUppercaseName = pUppercaseName;
	}

	// OrganizationUid
	@Override
	public String getOrgId() {
		// Every record reports organization "1", the same value DAppPageData passes when fetching
		// deployed source, and setOrgId cannot change it.
		return "1";
	}

	@Override
	public void setOrgId(String pOrgUid) {
		// Not used, the org id is fixed
	}
	
	// Label
	private String mLabel;
	
	@Override
	public String getLabel() {
		return mLabel;
	}

	@Override
	public void setLabel(String pLabel) {
		mLabel = pLabel;
	}

	// Description
	private String mDescription = StringUtils.EMPTY;

	@Override
	public String getDescription() {
		// Starts as the empty string rather than null, so callers get "" until setDescription
		// stores something else, null included.
		return mDescription;
	}

	@Override
	public void setDescription(String pDescription) {
		mDescription = pDescription;
	}

	// AppContent
	private String mAppContent;
	
	// used to when we need to access the application source xml doc that we aren't
	// supposed to have access to.
	private boolean mUseElevatedAccess = false;

	@Override
	public String getContent() {
		// Only null triggers a load. An empty string set through setContent is returned as is,
		// while setContent(null) makes the next call read the XML again. The loaded text stays
		// cached in the field, so the access mode at the first load decides what later calls see.
		if (mAppContent == null) {
			// load the content lazily
			if (mUseElevatedAccess) {
				// Both readers get only mUuid, so the uuid set before this first call decides
				// which application's XML is loaded.
				mAppContent = DAppUtils.readAppXmlElevated(mUuid);
			} 
			else {
				mAppContent = DAppUtils.readAppXML(mUuid);
			}
		}
		return mAppContent;
	}

	@Override
	public void setContent(String pAppSource) {
		mAppContent = pAppSource;
	}

	// Created
	private Timestamp mCreated;

	@Override
	public Timestamp getCreated() {
		return mCreated;
	}

	@Override
	public void setCreated(Timestamp pCreated) {
		mCreated = pCreated;
	}

	// EveryoneAccess
	@Override
	public boolean isEveryoneAccess() {
		return false; // NOT USED
	}

	@Override
	public void setEveryoneAccess(boolean pIsEveryoneAccess) {
		// NOT USED
	}

	// OwnerId
	private String mOwnerId;

	@Override
	public String getOwnerId() {
		return mOwnerId;
	}

	@Override
	public void setOwnerId(String pOwnerId) {
		mOwnerId = pOwnerId;
	}

	// LockedById
	@Override
	public String getLockedById() {
		return StringUtils.EMPTY; // NOT USED
	}

	@Override
	public void setLockedById(String pLockedById) {
		// NOT USED
	}

	// Tags
	@Override
	public String getTags() {
		return StringUtils.EMPTY; // NOT USED
	}

	// SourceURL
	@Override
	public String getSourceURL() {
		return StringUtils.EMPTY; // NOT USED
	}

	@Override
	public void setSourceURL(String pSourceURL) {
		// NOT USED
	}

	// PreviewURL
	@Override
	public String getPreviewURL() {
		return StringUtils.EMPTY; // NOT USED
	}

	@Override
	public void setPreviewURL(String pPreviewURL) {
		// NOT USED
	}

	// Version
	@Override
	public int  getAppVersion() {
		return 0;
	}

	@Override
	public void setAppVersion(int pAppVersion) {
		// Not used
	}

	//SourceVersion
	private int mSourceVersion = 1;
	
	@Override
	public int  getSourceVersion() {
		// Starts at 1 for a record whose source version was never set, whereas getAppVersion
		// always answers 0.
		return mSourceVersion;
	}

	@Override
	public void setSourceVersion(int pSourceVersion) {
		mSourceVersion = pSourceVersion;
	}
	
	@Override
	public void setTags(String pTags) {
		// NOT USED
	}

	@Override
	public void addTag(String pString) {
		// NOT USED
	}

	@Override
	public void adjustForOutbound() {
		// Do nothing
	}

	/**
	 * Package-private, so only classes in this package can switch a record to the elevated reader.
	 * It only matters if called before content is first loaded.
	 */
	void setUseElevatedAccess(boolean pUseElevatedAccess) {
		mUseElevatedAccess = pUseElevatedAccess;
	}

	@Override
	public String getDeployedDefaultLaunchId() {
		// get the JSONobject from the ThreadLocalStorage
		String defaultArtifactId = null;
		// The key is the uuid plus "_deployedArtifactsJSON": uuid "a1" gives
		// "a1_deployedArtifactsJSON", and a null uuid gives "null_deployedArtifactsJSON".
		// DAppPageData.getAppPagesByApp reads the same key for its page list.
		String key = mUuid + "_" + "deployedArtifactsJSON";
		String cachedJson = ThreadLocalStorage.getThreadLocal(key, String.class);
		// A missing or blank cached string yields null without any parsing.
		if (StringUtils.isNotBlank(cachedJson)) {

			// the cached json holds the deployed app data
			Reader sReader;
			JSONReader reader = null;
			try {
				sReader = new StringReader(cachedJson);
				reader = new com.ibm.json.saj.JSONReader(sReader);
				com.ibm.json.saj.JSONValue jsonVal = new com.ibm.json.saj.JSONValue(reader.readJSON());
				// Reads the "defaultLaunchId" member of the top-level object.
				// {"defaultLaunchId":"p7"} yields "p7", while a missing member or a JSON null
				// yields null.
				com.ibm.json.saj.JSONValue defaultIdVal = (com.ibm.json.saj.JSONValue)jsonVal.getObjectValue().get("defaultLaunchId");
				defaultArtifactId = (defaultIdVal != null && !defaultIdVal.isNull())?defaultIdVal.getStringValue():null;
			} catch (SajException ex) {
				// Parse errors are rethrown wrapped in ServicesPlatformException instead of
				// producing null.
				throw new ServicesPlatformException(ex);
			} finally {
				// Runs on both success and failure; closeQuietly ignores a null reader and
				// swallows errors from closing.
				IOUtils.closeQuietly(reader);
			}
		}

		return defaultArtifactId;
	}

	private IUser mCreatedBy;

	@Override
	public IUser getCreatedBy() {
		return mCreatedBy;
	}

	@Override
	public void setCreatedBy(IUser pCreatedBy) {
		mCreatedBy = pCreatedBy;
	}

	private IUser mLastModifiedBy;

	@Override
	public IUser getLastModifiedBy() {
		return mLastModifiedBy;
	}

	@Override
	public void setLastModifiedBy(IUser pLastModifiedBy) {
		mLastModifiedBy = pLastModifiedBy;
	}

		
}
