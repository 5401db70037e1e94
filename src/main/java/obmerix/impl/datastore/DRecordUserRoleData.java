/*
 * Reports the user members of dynamic roles for an app's records, in the same way as the group
 * store but using the "u:" prefix. The bulk path scans the form's view and reads each role listed
 * in $VoltDynRoles. The single-record path reads the stored document, or, for a record with no
 * document, a request-scoped thread-local map that createRecordUserRole fills. User objects are
 * built from Domino Name objects created through the database's parent session. Deletes do
 * nothing, since assignments are never written to the database.
 */
package obmerix.impl.datastore;

import com.ibm.form.nitro.datastore.model.IRecordUserRole;
import com.ibm.form.nitro.datastore.model.IRecordUserRoleData;
import com.ibm.form.nitro.datastore.model.IRoleSelectContext;
import com.ibm.form.nitro.datastore.model.IUser;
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
import lotus.domino.Name;
import lotus.domino.NotesException;
import lotus.domino.View;
import lotus.domino.ViewEntry;
import lotus.domino.ViewNavigator;

/**
 * 
 * User role data store for dynamic roles.  User role members are read from the
 * $VoltDynRoles field of deployed records, or from request-scoped data for new records.
 *
 */
public class DRecordUserRoleData implements IRecordUserRoleData {
    private static Log sLog = LogFactory.getLog(DRecordGroupRoleData.class);
	/**
	 * Adds one USER result for each record, role and user found. For example, a document with uid
	 * "r1" whose "R" role item holds ["u:Ann", "g:Team"] yields addResult("r1", "R", "Ann", USER)
	 * only. It returns without results when the app has no dynamic roles or no deployed database
	 * is found.
	 */
	public void getRecordUserRoles(String pAppID, String pFormID,  IRoleSelectContext pContext) {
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
                String userID = null;
                int userPrefixLen = "u:".length();
                while (ve != null) {
                    doc = ve.getDocument();
                    Vector<String> v = doc.getItemValue("$VoltDynRoles");
                    recordID = doc.getItemValueString("uid");
                    if (!v.isEmpty()) {
                        for(String role : v) {
                            String roleItemName = AccessUtils.roleIDToItemID(role);
                            Vector<String> roleMembers = doc.getItemValue(roleItemName);
                            for (String roleMember : roleMembers) {
                                // get all dynamic role records for this record in this role
                                if (roleMember.startsWith("u:")) {
                                    userID = roleMember.substring(userPrefixLen);
                                    pContext.addResult(recordID, role, userID, IRoleSelectContext.RoleMemberType.USER);
                                }
                            }
                        }
                    }
                    // The next entry is fetched before the current entry and document are
                    // recycled, so navigation can continue from the current position.
                    veSave = ve;
                    ve = nav.getNextDocument();
                    NSFUtils.safeRecycle(doc);
                    NSFUtils.safeRecycle(veSave);
                }
            } catch (NotesException ex) {
                // All exceptions are rethrown wrapped in ServicesPlatformException, while the
                // finally block still recycles the view.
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
     * Returns user objects for one record's role, taken from the stored document or, for a record
     * with no document, from the request map. For example, ["u:Ann", "g:Team"] gives one user,
     * built from "Ann". It returns an empty iterator when dynamic roles are off or no deployed
     * database is found.
     */
    public Iterator<IUser> getUsersinRecordDynRole(String pAppID, String pFormID, String pRoleID, String pRecordID) {
        ArrayList<IUser> dynUserList = new ArrayList<IUser>();
        if (!AccessUtils.appHasDynamicRoles(pAppID)) {
            return dynUserList.iterator();
        }
        Database db = DCRUDUtils.getDeployedDatabase(pAppID);
        if (db != null) {
            Document doc = null;
            String roleItemName = AccessUtils.roleIDToItemID(pRoleID);
            Vector<String> roleMembers = null;
            int userPrefixLen = "u:".length();
            String userID = null;
            IUser user = null;
            Name name = null;
            try {
                doc = DCRUDUtils.getDocumentByRecordUid(pAppID, pFormID, pRecordID);
                if (doc != null) {
                    roleMembers = doc.getItemValue(roleItemName);
                }
                else {
                    // new record
                    ArrayList<String> roleMems = getDynRoleRecordUserData(pAppID, pRecordID, pRoleID);
                    if (roleMems == null) {
                    	roleMems = new ArrayList<String>();
                    }
                    roleMembers = new Vector<String>(roleMems);
                }
                for (String roleMember : roleMembers) {
                    if (roleMember.startsWith("u:")) {
                        userID = roleMember.substring(userPrefixLen);
                        // The stored string is turned into a Name through the database's session,
                        // because createUserfromDominoName takes a Name. Each Name is recycled
                        // straight away and then set to null.
                        name = db.getParent().createName(userID); 
                        user = DUserUtils.createUserfromDominoName(name);
                        dynUserList.add(user);
                        NSFUtils.safeRecycle(name);
                        name = null;
                    }
                } 
            } 
            catch (NotesException e) {
                
            }
            finally {
                // This only recycles a Name left over when an exception stopped the loop before
                // the in-loop recycle ran.
                NSFUtils.safeRecycle(name);        // Precaution
                NSFUtils.safeRecycle(doc);
            }                
        }
        return dynUserList.iterator();
    }

    /**
     * Stores the assignment in the request map rather than the database, and always returns 0.
     */
    public int createRecordUserRole(IRecordUserRole pRoleRec)
    {
    	setDynRoleRecordUserData(pRoleRec.getAppId(), pRoleRec.getRecordId(), pRoleRec);
    	return 0;
    }

    public int deleteRecordUserRole(IRecordUserRole pRole)
    {
    	// As there are no physical records stored for this data source, this is a no-op
    	return 0;
    }

	/**
	 * Gets role assignments for this app and record
	 * @param appID
	 * @param recID
	 * @return list of users added for this dynamic role
	 */
    public static ArrayList<String> getDynRoleRecordUserData(String appID, String recID, String roleID) {
    	// key unique to this app and record
        String key = "DynRole"+appID+recID;
        // The key is "DynRole" + app + record with no suffix, so it differs from the group store's
        // key, which ends in "g". It must match setDynRoleRecordUserData; for example, app "A" and
        // record "R1" give "DynRoleAR1".
        @SuppressWarnings("unchecked")
		HashMap<String, ArrayList<String>> dynRoleData = (HashMap<String, ArrayList<String>>)ThreadLocalStorage.getThreadLocal(key, HashMap.class);
        ArrayList<String> result = null;
        if (dynRoleData != null) {
            result = dynRoleData.get(roleID);
        }
        // A missing map or role gives a new empty list, which is not added to the map.
        if (result == null) {
       		// can happen if no one was assigned to a role
        	result = new ArrayList<String>();
        }
        return result;
    }
    	

    /**
     * Save off the dynamic role assignments for this record
     * @param appID
     * @param recID
     * @param pRoleRec
     */
    public static void setDynRoleRecordUserData(String appID, String recID, IRecordUserRole pRoleRec) 
    {
        // The key must be built exactly as in getDynRoleRecordUserData, or reads for new records
        // return nothing.
        String key = "DynRole"+appID+recID;
        @SuppressWarnings("unchecked")
		HashMap<String, ArrayList<String>> tempRoleData = (HashMap<String, ArrayList<String>>)ThreadLocalStorage.getThreadLocal(key, HashMap.class);
        // The map is created once per request and key, and registered to go out of scope on
        // ON_REQUEST_COMPLETE. Its listener only logs at debug level.
        if (tempRoleData == null) {
        	// as no physical records stored at this level we get rid of the hashmap at the end of the request
            tempRoleData = new HashMap<String, ArrayList<String>>();
            ThreadLocalStorage.setThreadLocal(key, tempRoleData, new OutOfScopeListener<HashMap>() {
                @Override
                public void outOfScope(HashMap data, int reason) {
                    if (sLog.isDebugEnabled()) {
                        sLog.debug("dynamic role user temp info out of scope");
                    }
                }
            }, 
            new Integer[] {ThreadLocalStorage.ON_REQUEST_COMPLETE});
        }
        String roleID = pRoleRec.getRoleId();
        ArrayList<String> roleMemberList = null;
        if (!tempRoleData.containsKey(roleID)) {
            roleMemberList = new ArrayList<String>();
            tempRoleData.put(roleID, roleMemberList);
        }
        else {
        	roleMemberList = tempRoleData.get(roleID);
        }
        // The user ID is converted to a Domino name and prefixed with "u:", which matches the
        // entries that the readers filter on. Duplicates are not added.
        String saveID = DUserUtils.convertLeapUserUidToDominoName(pRoleRec.getUserId());
        saveID = "u:" + saveID;
        if (!roleMemberList.contains(saveID)) {
            roleMemberList.add(saveID);
        }
    }


	
}
