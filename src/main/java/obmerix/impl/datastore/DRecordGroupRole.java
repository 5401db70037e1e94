package obmerix.impl.datastore;

import com.ibm.form.nitro.datastore.model.IRecordGroupRole;

/** 
 * A role and group assignment for a record.
 */
public class DRecordGroupRole extends DRecordRole implements IRecordGroupRole {
	/* ------------------ Private variables ----------------- */
	/** groupID is the group identifier for the group that is assigned to the role */
	private String groupID = null;
	
	/* ------------------ Public methods ----------------- */
	/**
	 * Constructor 
	 * @param pAppId the application associated
	 * @param pFormId the form associated
	 * @param pRecordId the record associated with the role group assignment
	 * @param pGroupId the group being assigned to the role
	 * @param pRoleId the role being assigned to the group
	 * @param pOrgId the org associated
	 */
	public DRecordGroupRole(
			String pAppId, 
			String pFormId, 
			String pRecordId, 
			String pGroupId, 
			String pRoleId,
			String pOrgId) {
		
		// The parent takes the record, role and org; only the group id is kept here.
		super(pAppId, pFormId, pRecordId, pRoleId, pOrgId);
		// May be null; the id is stored as given and is not checked against any group.
		this.groupID = pGroupId;
	}

	/** see com.ibm.form.nitro.datastore.model.IRecordGroupRole for details */
	public String getGroupId() {
		return this.groupID;
	}

	/**
	 * Replaces the group on this assignment after construction; the record and role set by the
	 * parent constructor stay unchanged.
	 */
	public void setGroupId(String pString){
		this.groupID = pString;
	}
}
