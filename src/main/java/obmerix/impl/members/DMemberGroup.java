/*
 * Represents a group whose children come from DUserUtils.getUsersInGroup on the group id. Each
 * child query resolves that name list as users, as groups, or both through
 * DUserUtils.getExternalMembersByName. The results are returned in a TreeSet ordered by this
 * class's compareTo. A null or empty name list yields an empty set, and the sorting, locale and
 * paging arguments are accepted but not used.
 */
package obmerix.impl.members;

import com.ibm.form.nitro.service.model.members.ExternalResultSet;
import com.ibm.form.nitro.service.model.members.IExternalGroup;
import com.ibm.form.nitro.service.model.members.IExternalMember;
import com.ibm.form.nitro.service.model.members.IExternalMemberProperty;
import com.ibm.form.nitro.service.model.members.IExternalMemberType;
import com.ibm.form.nitro.service.model.members.IExternalUser;
import com.ibm.form.nitro.service.model.members.IMemberManager;

import obmerix.util.DUserUtils;

import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

public class DMemberGroup extends DMember implements IExternalGroup{

	public DMemberGroup(String pID, IMemberManager pMemberManager, String pDisplayName) {
		super(pID, pMemberManager);
		// The display name goes through the String overload, so a null is kept as a one-element
		// list instead of being rejected.
		addProperty(IExternalMemberProperty.displayName.toString(), pDisplayName);
	}

	@Override
	public ExternalResultSet<IExternalMember> getChildren(
												Set<String> pResultProperties, 
												List<String> pSortByProperties,
												Locale pSortLocale, 
												int pMaxResults, 
												String pNextToken) {
		
	      // Each name is resolved once as a user and once as a group, and both lists are merged
	      // before sorting.
	      Vector<String> allMembers = DUserUtils.getUsersInGroup(getID(), 20);
	      if (allMembers != null && allMembers.size() > 0) {
	        // list of members
	    	List<IExternalMember> dUsers = DUserUtils.getExternalMembersByName(IExternalMemberType.USER, allMembers, getMemberManager(), pResultProperties, 0);
	    	List<IExternalMember> dGroups =  DUserUtils.getExternalMembersByName(IExternalMemberType.GROUP, allMembers, getMemberManager(), pResultProperties, 0);
        	
	    	if (!dGroups.isEmpty()){
	    		dUsers.addAll(dGroups);
	    	}
	    // The TreeSet orders by compareTo, so two children of one class whose display names match
	    // ignoring case collapse into one entry.
	    SortedSet resultTree = new TreeSet(dUsers);
	    return new ExternalResultSet<IExternalMember>(resultTree, null);
	    
	      
	      	} else{
	      		return new ExternalResultSet<IExternalMember>(new TreeSet<IExternalMember>(), null);
	      	}

			
		
	}

	@Override
	public ExternalResultSet<IExternalUser> getUserChildren(
			Set<String> pResultProperties, List<String> pSortByProperties,
			Locale pSortLocale, int pMaxResults, String pNextToken) {
		
	      Vector<String> allMembers = DUserUtils.getUsersInGroup(getID(), 20);
	      if (allMembers != null && allMembers.size() > 0) {
	        // list of members
	    	List<IExternalMember> dUsers = DUserUtils.getExternalMembersByName(IExternalMemberType.USER, allMembers, getMemberManager(), pResultProperties, 0);

	    	// An empty resolved list gives the same empty result as an empty name list.
	    	if (!dUsers.isEmpty()){
	        	SortedSet resultTree = new TreeSet(dUsers);
	    	    return new ExternalResultSet<IExternalUser>(resultTree, null);
	    	} else{
	    		return new ExternalResultSet<IExternalUser>(new TreeSet<IExternalUser>(), null);
	    	}
	      
	      	} else{
	      		return new ExternalResultSet<IExternalUser>(new TreeSet<IExternalUser>(), null);
	      	}

			
		
	}

	@Override
	public ExternalResultSet<IExternalGroup> getGroupChildren(
			Set<String> pResultProperties, List<String> pSortByProperties,
			Locale pSortLocale, int pMaxResults, String pNextToken) {

	      Vector<String> allMembers = DUserUtils.getUsersInGroup(getID(), 20);
	      if (allMembers != null && allMembers.size() > 0) {
	        // list of members
	    	List<IExternalMember> dGroups = DUserUtils.getExternalMembersByName(IExternalMemberType.GROUP, allMembers, getMemberManager(), pResultProperties, 0);
        	
	    	// Only names that resolve as groups are returned here; an empty result is reported as
	    	// an empty set.
	    	if (!dGroups.isEmpty()){
	    		SortedSet resultTree = new TreeSet(dGroups);
		   	    return new ExternalResultSet<IExternalGroup>(resultTree, null);
			       
	    	} else{
	    		return new ExternalResultSet<IExternalGroup>(new TreeSet<IExternalGroup>(), null);
	    	}
	      
	      	} else{
	      		return new ExternalResultSet<IExternalGroup>(new TreeSet<IExternalGroup>(), null);
	      	}

	}

	@Override
	public int getGroupType() {
		// The same fixed value is returned for every instance.
		return 0;
	}

	@Override
	public IExternalMemberType getType() {
		return IExternalMemberType.GROUP;
	}
	
	@Override
	public int compareTo(IExternalMember pThatMember){

		// Members of different classes are ordered by their class name string, such as "class
		// obmerix.impl.members.DMemberGroup", ignoring case, so each class sorts as one block.
		// Within one class, members are ordered by display name, ignoring case.
		if (!(this.getClass().toString().contentEquals(pThatMember.getClass().toString()))){
			return this.getClass().toString().compareToIgnoreCase(pThatMember.getClass().toString());
		}else{
			String thisDisplayName = getProperty(IExternalMemberProperty.displayName);
			String thatDisplayName = pThatMember.getProperty(IExternalMemberProperty.displayName);
			return thisDisplayName.compareToIgnoreCase(thatDisplayName);
		}
	}

}
