/*
 * Plain holder for the app, form, record, role and org identifiers of a record role assignment.
 * The values are set by the constructor and can be replaced through the setters, without any
 * checks. DRecordUserRole builds on it to add a user.
 */
package obmerix.impl.datastore;

/**
 * 
 * The DRecordRole holds the app, form, record, role and org identifiers
 * of a record role assignment.
 *
 */
public class DRecordRole 
{
    private String appID;
    private String recordID;
    private String formID;
    private String roleID;
    private String orgID;
    
    /**
     * The arguments come in the order app, form, record, role, org, and each is stored as given,
     * including null.
     */
    public DRecordRole(String pAppId, String pFormId, String pRecordId, String pRoleId, String pOrgId)
    {
        appID = pAppId;
        formID = pFormId;
        recordID = pRecordId;
        roleID = pRoleId;
        orgID = pOrgId;
    }
    
    public String getAppId()
    {
        return appID;
    }

    public String getFormId()
    {
        return formID;
    }

    public String getRecordId()
    {
        return recordID;
    }

    public String getRoleId()
    {
        return roleID;
    }

    public String getOrgId()
    {
        return orgID;
    }

    public void setAppId(String appId)
    {
        appID = appId;
    }

    public void setFormId(String formId)
    {
        formID = formId;
    }

    public void setRecordId(String recordId)
    {
        recordID = recordId;
    }

    public void setRoleId(String roleId)
    {
        roleID = roleId;
    }

    public void setOrgId(String orgId)
    {
        orgID = orgId;
    }

}
