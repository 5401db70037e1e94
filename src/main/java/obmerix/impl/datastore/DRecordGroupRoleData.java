/*
 * Reports the group members of dynamic roles for an app's records. The bulk path walks every
 * document in the view named by the form ID. For each role ID listed in the document's
 * $VoltDynRoles item, it reads that role's member item and passes each "g:"-prefixed member to the
 * select context with the prefix removed. The single-record path reads one role item from the
 * stored document, or, when no document is found, from a request-scoped thread-local map that
 * createRecordGroupRole fills. Nothing is written to the database, so deleting an assignment does
 * nothing.
 */
package obmerix.impl.datastore;

import com.ibm.form.nitro.datastore.model.IGroup;
import com.ibm.form.nitro.datastore.model.IRecordGroupRole;
import com.ibm.form.nitro.datastore.model.IRecordGroupRoleData;
import com.ibm.form.nitro.datastore.model.IRoleSelectContext;
import com.ibm.form.platform.service.framework.exception.ServicesPlatformException;
import com.ibm.form.platform.service.framework.util.OutOfScopeListener;
import com.ibm.form.platform.service.framework.util.ThreadLocalStorage;
import com.ibm.form.platform.service.logging.Log;
import com.ibm.form.platform.service.logging.LogFactory;
import com.ibm.freedom.FreedomException;

import obmerix.util.AccessUtils;
import obmerix.util.DCRUDUtils;
import obmerix.util.DUserUtils;
import obmerix.util.NSFUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.NotesException;
import lotus.domino.View;
import lotus.domino.ViewEntry;
import lotus.domino.ViewNavigator;

/**
 * 
 * Group role data store for dynamic roles.  Group role members are read from the
 * $VoltDynRoles field of deployed records, or from request-scoped data for new records.
 *
 */
public class DRecordGroupRoleData implements IRecordGroupRoleData {

    private static Log sLog = LogFactory.getLog(DRecordGroupRoleData.class);

	/**
	 * Adds one GROUP result for each record, role and group found in the deployed database, and
	 * returns without results when the app has no dynamic roles or no deployed database is found.
	 * For example, a document with uid "r1", $VoltDynRoles ["R"] and an "R" member item of ["u:x",
	 * "g:Team"] yields addResult("r1", "R", "Team", GROUP); "u:x" is skipped because it is a user
	 * entry.
	 */
	public void getRecordGroupRoles(String pAppID, String pFormID, IRoleSelectContext pContext) {
		
        if (!AccessUtils.appHasDynamicRoles(pAppID)) {
            return;
        }
        Database db = DCRUDUtils.getDeployedDatabase(pAppID);
        if (db != null) {
            View formView = null;
            ViewNavigator nav = null;
            Document doc = null;
            try {
                formView = db.getView(pFormID);
                nav = formView.createViewNav();
                ViewEntry ve = nav.getFirstDocument();
                ViewEntry veSave = null;
                String recordID = null;
                String groupID = null;
                int groupPrefixLen = "g:".length();
                while (ve != null) {
                    doc = ve.getDocument();
                    // Each value here is a role ID; roleIDToItemID maps it to the name of the item
                    // that holds that role's members.
                    Vector<String> v = doc.getItemValue("$VoltDynRoles");
                    recordID = doc.getItemValueString("uid");
                    if (!v.isEmpty()) {
                        for(String role : v) {
                            String itemName = AccessUtils.roleIDToItemID(role);
                            Vector<String> roleMembers = doc.getItemValue(itemName);
                            for (String roleMember : roleMembers) {
                                // get all dynamic group role records for this record in this role
                                if (roleMember.startsWith("g:")) {
                                    // Drops the two-character "g:" prefix, so "g:Team" becomes
                                    // "Team".
                                    groupID = roleMember.substring(groupPrefixLen);
                                    pContext.addResult(recordID, role, groupID, IRoleSelectContext.RoleMemberType.GROUP);
                                }
                            }
                        }
                    }
                    // The next entry is fetched before the current entry and document are
                    // recycled, so the navigator still has its position when it advances.
                    veSave = ve;
                    ve = nav.getNextDocument();
                    NSFUtils.safeRecycle(doc);
                    NSFUtils.safeRecycle(veSave);
                }
            } catch (NotesException ex) {
                throw new ServicesPlatformException(ex);
            } catch (FreedomException fex) {
                throw new ServicesPlatformException(fex);
            } catch (Exception e) {
                throw new ServicesPlatformException(e);
            } finally {
                NSFUtils.safeRecycle(formView); 
            }
        }
    }
	
	/**
	 * Builds group objects for one record's role. A stored record is read from its document; an
	 * unstored record is read from the request map. For example, members ["g:Team", "u:x"] give
	 * one group, created from "Team". It returns an empty iterator when the app has no dynamic
	 * roles or no deployed database is found.
	 */
	public Iterator<IGroup> getGroupsinRecordDynRole(String pAppID, String pFormID, String pRoleID, String pRecordID) {
        ArrayList<IGroup> dynGroupList = new ArrayList<IGroup>();
        if (!AccessUtils.appHasDynamicRoles(pAppID)) {
            return dynGroupList.iterator();
        }
        Database db = DCRUDUtils.getDeployedDatabase(pAppID);
        if (db != null) {
            Document doc = null;
            int groupPrefixLen = "g:".length();
            String roleItemName = AccessUtils.roleIDToItemID(pRoleID);
            String groupID = null;
            IGroup group = null;
            Vector<String> roleMembers = null;
            try {
                // A null document is treated as a new record whose assignments exist only in this
                // request's thread-local data.
                doc = DCRUDUtils.getDocumentByRecordUid(pAppID, pFormID, pRecordID);
                if (doc != null) {
                    roleMembers = doc.getItemValue(roleItemName);
                }
                else {
                    // new record
                    ArrayList<String> roleMems = getDynRoleRecordGroupData(pAppID, pRecordID, pRoleID);
                    if (roleMems == null) {
                        roleMems = new ArrayList<String>();
                    }
                    roleMembers = new Vector<String>(roleMems);
                }
                if (roleMembers != null) {
                    for (String roleMember : roleMembers) {
                        // get all dynamic group role records for this record in this role
                        if (roleMember.startsWith("g:")) {
                            groupID = roleMember.substring(groupPrefixLen);
                            group = DUserUtils.createGroupFromDominoName(groupID);
                            dynGroupList.add(group);
                        }
                    }
                } 
            } 
            catch (NotesException e) {
                
            }
            finally 
            {
                NSFUtils.safeRecycle(doc);
            }
        }
        return dynGroupList.iterator();
    }
	
    /**
     * Records the assignment in the request map for the record instead of in the database, and
     * always reports 0.
     */
    public int createRecordGroupRole(IRecordGroupRole pRoleRec)
    {
    	setDynRoleRecordGroupData(pRoleRec.getAppId(), pRoleRec.getRecordId(), pRoleRec);
    	return 0;
    }

    public int deleteRecordGroupRole(IRecordGroupRole pRole)
    {
    	// As there are no physical records stored for this data source, this is a no-op
    	return 0;
    }

	/**
	 * Get the list of groups for any new record that have been added for a given role
	 * @param appID
	 * @param recID
	 * @return ArrayList<String> list of groups added for this dynamic role
	 */
    public static ArrayList<String> getDynRoleRecordGroupData(String appID, String recID, String pRoleID) {
    	// key unique to this app and record
        String key = "DynRole"+appID+recID+"g";
        // The key is built from the app and record IDs plus "g", which keeps it apart from the
        // user-role key for the same app and record. It must match the key in
        // setDynRoleRecordGroupData; for example, app "A" and record "R1" give "DynRoleAR1g".
        @SuppressWarnings("unchecked")
		HashMap<String, ArrayList<String>> dynRoleData = (HashMap<String, ArrayList<String>>)ThreadLocalStorage.getThreadLocal(key, HashMap.class);
        ArrayList<String> result = null;
        if (dynRoleData != null) {
            result = dynRoleData.get(pRoleID);
        }
        // When the map or role is missing, a new empty list is returned. It is not stored in the
        // map, so adding to it has no effect on later lookups.
        if (result == null) {
        	// can happen if no one was assigned to a role
        	result = new ArrayList<String>();
        }
        return result;
    }

    /**
     * Save off the dynamic group role assignments for this record
     * @param appID
     * @param recID
     * @param pRoleRec
     */
    public static void setDynRoleRecordGroupData(String appID, String recID, IRecordGroupRole pRoleRec) {
        // Uses the same key format as getDynRoleRecordGroupData; if the two differed, lookups for
        // new records would find nothing.
        String key = "DynRole"+appID+recID+"g";
        @SuppressWarnings("unchecked")
		HashMap<String, ArrayList<String>> tempRoleData = (HashMap<String, ArrayList<String>>)ThreadLocalStorage.getThreadLocal(key, HashMap.class);
        // The first call in a request creates the map and registers it for ON_REQUEST_COMPLETE, so
        // the data lasts only until that request completes. The listener only writes a debug line.
        if (tempRoleData == null) {
        	// as no physical records are stored to track these dynamic groups we remove the HashMap at the end of the request
            tempRoleData = new HashMap<String, ArrayList<String>>();
            ThreadLocalStorage.setThreadLocal(key, tempRoleData, new OutOfScopeListener<HashMap>() {
                @Override
                public void outOfScope(HashMap data, int reason) {
                    if (sLog.isDebugEnabled()) {
                        sLog.debug("DynRoleRecordData out of scope: ");
                    }
                }
            }, 
            new Integer[] {ThreadLocalStorage.ON_REQUEST_COMPLETE});
        }
        String roleID = pRoleRec.getRoleId();
        ArrayList<String> roleMemberList = null;
        // A role's list is created the first time any group is assigned to that role.
        if (!tempRoleData.containsKey(roleID)) {
            roleMemberList = new ArrayList<String>();
            tempRoleData.put(roleID, roleMemberList);
        }
        else {
        	roleMemberList = tempRoleData.get(roleID);
        }
        // Stores the group as its Domino name with a "g:" prefix, which is the same form read from
        // stored documents and filtered by getGroupsinRecordDynRole. The contains check means
        // assigning the same group twice leaves a single entry.
        String saveID = DUserUtils.convertLeapUserUidToDominoName(pRoleRec.getGroupId());
        saveID = "g:" + saveID;
        if (!roleMemberList.contains(saveID)) {
            roleMemberList.add(saveID);
        }
    }	


}
