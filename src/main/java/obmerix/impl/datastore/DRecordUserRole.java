/*
 * Record role assignment for one user: it adds a user ID to the inherited app, form, record, role
 * and org IDs and exposes it through IRecordUserRole.
 */
package obmerix.impl.datastore;

import com.ibm.form.nitro.datastore.model.IRecordUserRole;

/**
 * 
 * The DRecordUserRole is a record role assignment for a single user.
 *
 */
public class DRecordUserRole extends DRecordRole implements IRecordUserRole {

    private String userID;
    
    /**
     * The user ID comes before the role ID in this argument list, unlike the order in
     * DRecordRole's constructor.
     */
    public DRecordUserRole(String pAppId, String pFormId, String pRecordId, String pUserId, String pRoleId, String pOrgId)
    {
        super(pAppId, pFormId, pRecordId, pRoleId, pOrgId);
        userID = pUserId;
    }
    
    @Override
    public String getUserId()
    {
        return userID;
    }

    public void setUserId(String userId)
    {
        userID = userId;
    }

}
