/*
 * Holds one application's statistics as a mutable bean: org, app and form identifiers, record and
 * attachment counts, timestamps, creator details and reader names. Every field starts null, except
 * formCount, which starts at 0, and each changes only through its setter. Getters return the
 * stored reference. Three NotNull getters return a zero Long when a count or size was never set,
 * so callers can do arithmetic without null checks. Some accessor names differ from their fields:
 * the deployed title lives in PendingName, the saved title in appLabel, and two setters share the
 * creator login field.
 */
package obmerix.impl.datastore;

import com.ibm.form.nitro.datastore.model.IAppStats;

import java.sql.Timestamp;
import java.util.Vector;

public class DAppStats implements IAppStats
{


	private String orgId = null;
	private String appId = null;
	private String formUid = null;
	private String tableName = null; 
	/**
	 * Null means the count was never set. getRecordCount passes that null through, while
	 * getRecordCountNotNull turns it into 0.
	 */
	private Long recordCount = null;
	private Timestamp lastRecordCreated = null;
	private Timestamp lastRecordUpdated = null;
	private Long attachmentCount = null;
	private Long attachmentSize = null;
	private String appUid = null;
	private String appLabel = null;
	private String appStatus = null;
	private Timestamp appLastModified = null;	
	private String appCreatorLoginId = null;
	private String appCreatorEmail = null;
	private String appCreatorDisplayName = null;
	/**
	 * A raw Vector, so the element type is not checked here. The getter hands back the same Vector
	 * object the setter stored, so changes a caller makes to it show up in this bean.
	 */
	private Vector appReaderNames = null;
	private Timestamp lastStatsUpdates = null;
	private Timestamp appCreatedTime = null;
	/**
	 * A primitive, so it reads 0 when unset rather than null, unlike the Long counts above.
	 */
	private int formCount = 0;
	private String formAlias = null;
	private String formLabel = null;
	
	/**
	 * Backs getDeployedAppTitle and setDeployedAppTitle only. It is kept apart from appLabel,
	 * which holds the saved title.
	 */
	private String PendingName = null;	
	public String getDeployedAppTitle() {return PendingName;}
	public void setDeployedAppTitle(String pPendingName) {PendingName = pPendingName;}
	
	
	
	public Timestamp getLastStatsUpdates() {return lastStatsUpdates;}
	public void setLastStatsUpdates(Timestamp pLastStatsUpdates) {lastStatsUpdates = pLastStatsUpdates;}
	
	
	
	public Vector getAppReaderNames() {return appReaderNames;}
	public void setAppReaderNames(Vector pAppReaderNames) {appReaderNames = pAppReaderNames;}
	
	
	
	
	public String getOrgId() {return orgId;}
	public void setOrgId(String pOrgId) {orgId = pOrgId;}
	
	public String getAppId() {return appId;}
	public void setAppId(String pAppId) {appId = pAppId;}
	
	public String getFormUid() {return formUid;}
	public void setFormUid(String pFormUid) {formUid = pFormUid;}
	
	public String getTableName() {return tableName;}
	public void setTableName(String pTableName) {tableName = pTableName;}
	
	//returns null
	public Long getRecordCount()	{	return recordCount;	}
	//returns 0
	public Long getRecordCountNotNull() 
	{
		// For example, if recordCount was never set, this returns a new Long of 0. If it was set
		// to 5, the same Long object holding 5 is returned.
		if(recordCount == null)
			return new Long(0);
		return recordCount;	
	}
	public void setRecordCount(Long pRecordCount) {recordCount = pRecordCount;}
	
	public Timestamp getLastRecordCreated() {return lastRecordCreated;}
	public void setLastRecordCreated(Timestamp pLastRecordCreated) {lastRecordCreated = pLastRecordCreated;}
	
	public Timestamp getLastRecordUpdated() {return lastRecordUpdated;}
	public void setLastRecordUpdated(Timestamp pLastRecordUpdated) {lastRecordUpdated = pLastRecordUpdated;}
	
	//returns null
	public Long getAttachmentCount() {	return attachmentCount;	}
	//returns 0
	public Long getAttachmentCountNotNull() 
	{
		// Same null-to-zero rule as the record count: an unset attachment count reads as 0 here
		// and as null from getAttachmentCount.
		if(attachmentCount == null)
			return new Long(0);
		return attachmentCount;	
	}
	public void setAttachmentCount(Long pAttachmentCount) {attachmentCount = pAttachmentCount;}
	
	//returns null
	public Long getAttachmentSize()	{	return attachmentSize;	}
	//returns 0
	public Long getAttachmentSizeNotNull() 
	{
		// An unset attachment size reads as 0 here and as null from getAttachmentSize.
		if(attachmentSize == null)
			return new Long(0);
		return attachmentSize;	
	}
	public void setAttachmentSize(Long pAttachmentSize) {attachmentSize = pAttachmentSize;}
	
		
	public String getAppUid() {return appUid; }
	public void setAppUid(String pAppUid) {appUid = pAppUid; }
	
	/**
	 * The saved title is stored in appLabel, separate from the deployed title that
	 * setDeployedAppTitle stores.
	 */
	public String getSavedAppTitle() {return appLabel; }
	public void setSavedAppTitle(String pAppLabel) {appLabel = pAppLabel; }
	
	public String getAppStatus() {return appStatus; }
	public void setAppStatus(String pAppStatus) {appStatus = pAppStatus; }
	
	public Timestamp getAppLastModified() {return appLastModified; }
	public void setAppLastModified(Timestamp pAppLastModified) {appLastModified = pAppLastModified; }
	
	/**
	 * Writes the same field as setAppCreatorLoginId, so whichever of the two runs last decides
	 * what getAppCreatorLoginId returns.
	 */
	public void setAppCreatorId(String pAppCreatorId) {appCreatorLoginId = pAppCreatorId; }
	
	public String getAppCreatorLoginId() {return appCreatorLoginId; }
	public String getAppCreatorEmail() {return appCreatorEmail; }
	public String getAppCreatorDisplayName() {return appCreatorDisplayName; }
	
	public void setAppCreatorLoginId(String pAppCreaterLoginId) {appCreatorLoginId = pAppCreaterLoginId; }
	public void setAppCreatorEmail(String pAppCreatorEmail) {appCreatorEmail = pAppCreatorEmail; }
	public void setAppCreatorDisplayName(String pAppCreatorDisplayName) {appCreatorDisplayName = pAppCreatorDisplayName; }
	
	/**
	 * Stored in appCreatedTime and returned unchanged by getAppCreated.
	 */
	public void setAppCreated(Timestamp pAppCreatedTime){ appCreatedTime = pAppCreatedTime;}
	public Timestamp getAppCreated()				{ return appCreatedTime; }
	
	public int getFormCount() {return formCount; }
	public void setFormCount(int pFormCount) {formCount = pFormCount; }
	
	
	public String getFormAlias() { return formAlias; }
	public void setFormAlias(String pFormAlias) { formAlias = pFormAlias; }
	
	public String getFormLabel() { return formLabel; }
	public void setFormLabel(String pFormLabel) { formLabel = pFormLabel; }

}
