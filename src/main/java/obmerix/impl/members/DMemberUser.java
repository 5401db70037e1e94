/*
 * Represents a user member whose ID also serves as its login name; ID, email and display name are
 * stored through the inherited addProperty. Ordering first separates different member classes by
 * class name, then orders users by login name, ignoring case.
 */
package obmerix.impl.members;

import com.ibm.form.nitro.service.model.members.IExternalMember;
import com.ibm.form.nitro.service.model.members.IExternalMemberProperty;
import com.ibm.form.nitro.service.model.members.IExternalMemberType;
import com.ibm.form.nitro.service.model.members.IExternalUser;
import com.ibm.form.nitro.service.model.members.IMemberManager;

public class DMemberUser extends DMember implements IExternalUser
{
	public DMemberUser( String pID, IMemberManager pMemberManager, String pDisplayName, String pEmail )
	{
		super( pID, pMemberManager );
	    
		// compareTo reads this loginName entry, so every user built here can be ordered.
		addProperty( IExternalMemberProperty.loginName.toString(), pID );
		addProperty( IExternalMemberProperty.email.toString(), pEmail );
	    addProperty( IExternalMemberProperty.displayName.toString(), pDisplayName );
	}

	@Override
	public IExternalMemberType getType()
	{
		return IExternalMemberType.USER;
	}
	
	@Override
	public int compareTo( IExternalMember pThatMember )
	{
		// Class.toString gives "class " plus the full name, so members of different classes are
		// ordered by that text before any property is read.
		if( !this.getClass().toString().contentEquals( pThatMember.getClass().toString()) )
			return this.getClass().toString().compareToIgnoreCase( pThatMember.getClass().toString() );
		
		String thisLoginName = this.getProperty( IExternalMemberProperty.loginName );
		String thatLoginName = pThatMember.getProperty( IExternalMemberProperty.loginName );
		
		// A null login name on either side throws NullPointerException. Names that differ only in
		// case compare as 0, so a sorted set treats those users as one element.
		return thisLoginName.compareToIgnoreCase(thatLoginName );
	}
}
