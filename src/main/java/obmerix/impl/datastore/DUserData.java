/*
 * Resolves users by turning ids and login names into IUser objects through DUserUtils, and reads
 * role members from the deployed application source. Most writes are ignored: updateUser and the
 * role add and remove methods do nothing, while createUser throws. Dynamic record roles are handed
 * to DRecordUserRoleData.
 */
package obmerix.impl.datastore;

import com.ibm.form.nitro.datastore.model.IMember;
import com.ibm.form.nitro.datastore.model.IUser;
import com.ibm.form.nitro.datastore.model.IUserData;
import com.ibm.form.nitro.source.application.ApplicationSource;
import com.ibm.form.nitro.source.application.RoleType;

import obmerix.Activator;
import obmerix.util.DAppAccessUtils;
import obmerix.util.DUserUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang.StringUtils;

public class DUserData implements IUserData
{
	@Override
	public int countAllUsers(String pOrgId)
	{
		// Returns -1 whatever org is given, because no user count is kept here.
		return -1;
	}

	@Override
	public List<IUser> getDesignUsersByAppId(String pOrgId, String pAppId)
	{
		return DAppUtils.getDesignUsersByAppId(pOrgId, pAppId);
	}

	@Override
	public IUser getUser(String pUserId)
	{
		if (StringUtils.isBlank(pUserId))
		{
			return null;
		}

		// The id is first converted to a Domino name, and the user is then built from that name as
		// a login id.
		return DUserUtils.createUserFromLoginId(DUserUtils.convertLeapUserUidToDominoName(pUserId));

	}

	@Override
	public List<IUser> getUsersByLoginId(String pOrgId, String pLoginId)
	{
		IUser user = getUserByLoginId(pOrgId, pLoginId);
		List<IUser> users = new ArrayList<IUser>();
		// The list always has exactly one entry, holding whatever getUserByLoginId returned, even
		// null.
		users.add(user);
		return users;
	}

	@Override
	public IUser getUserByLoginId(String pOrgId, String pLoginId)
	{
		// pOrgId is ignored, and the lookup depends only on the login id.
		return getUserByOnlyLoginId(pLoginId);
	}

	@Override
	public IUser getUserByOnlyLoginId(String pLoginId)
	{
		return DUserUtils.createUserFromLoginId(pLoginId);
	}

	@Override
	public void updateUser(IUser pDbUser)
	{
		// DO NOTHING
	}

	@Override
	public void createUser(IUser pDbUser)
	{
		throw new NotImplementedException();
	}

	@Override
	public Iterator<IUser> getUsersByRoleId(String pOrgId, String pAppId, String pRoleId)
	{
		ArrayList<IUser> iUsersList = new ArrayList<IUser>();

		ApplicationSource deployedSource = Activator.getApplicationSourceService().getDeployedSource(pOrgId, pAppId);
		// A missing deployed source or role gives an empty iterator, not null.
		if (deployedSource == null)
		{
			return iUsersList.iterator();
		}

		RoleType role = DAppAccessUtils.getRoleById(deployedSource, pRoleId);
		if (role == null)
		{
			return iUsersList.iterator();
		}

		if ((role.getExternal() != null))
		{
			List<Object> roleMembers = role.getExternal().getUserOrGroup();
			for (Object roleMember : roleMembers)
			{
				String roleMemberName = null;
				// Only user entries count, and group entries and blank names are skipped. A role
				// that lists two users and a group yields two IUser objects.
				if (roleMember instanceof RoleType.External.User)
				{
					String entryName = ((RoleType.External.User) roleMember).getValue();
					if (!StringUtils.isBlank(entryName))
					{
						// Names are put into canonical form before a user is built from them.
						roleMemberName = DUserUtils.getCannonicalVersionOfName(entryName);
						IUser user = DUserUtils.createUserFromLoginId(roleMemberName);
						iUsersList.add(user);

					}
				}
			}
		}

		return iUsersList.iterator();

	}

	@Override
	public void addUserToRole(String pOrgId, String pUserId, String pAppId, String pId)
	{
	}

	@Override
	public void removeUserFromRole(String pOrgId, String pUserId, String pAppId, String pId)
	{

	}

	@Override
	public Iterator<IUser> getDynamicUsers(String pOrgId, String pAppId, String pFormId, String pId, String pRecordId)
	{
		// A new DRecordUserRoleData is made on each call, and pId and pRecordId are passed through
		// unchanged.
		DRecordUserRoleData rurd = new DRecordUserRoleData();
		return rurd.getUsersinRecordDynRole(pAppId, pFormId, pId, pRecordId);

	}

	@Override
	public IMember getMemberByExternalId(String pMemberId)
	{
		// The prefix test ignores case, so "cn=A/O=B" counts as hierarchical, while "A" sets
		// isNotHierarchical to true.
		boolean isNotHierarchical = !pMemberId.toUpperCase().startsWith("CN=");

		return DUserUtils.getMemberByExternalId(pMemberId, isNotHierarchical, false, false);

	}
}
