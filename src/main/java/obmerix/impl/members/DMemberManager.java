/*
 * Maps generic member property names to directory field names for users and for groups, and
 * records which property names count as indexed. Every search and lookup is handed to DUserUtils,
 * with this manager passed along. The constructor fills all four collections through
 * initializeProperties, so they are ready before any other call. Most lookups take an
 * IExternalMemberType to pick the user or the group table. A null type either checks both tables
 * or throws from a switch, depending on the method. The combined search splits its result limit
 * between a user search and a group search, then merges the groups into the user result set.
 */
package obmerix.impl.members;

import com.ibm.form.nitro.service.model.members.ExternalResultSet;
import com.ibm.form.nitro.service.model.members.IExternalGroup;
import com.ibm.form.nitro.service.model.members.IExternalMember;
import com.ibm.form.nitro.service.model.members.IExternalMemberProperty;
import com.ibm.form.nitro.service.model.members.IExternalMemberType;
import com.ibm.form.nitro.service.model.members.IExternalUser;
import com.ibm.form.nitro.service.model.members.IMemberManager;
import com.ibm.form.platform.service.framework.i18n.LocalizedString;

import obmerix.util.DUserUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import org.apache.commons.lang.StringUtils;

public class DMemberManager implements IMemberManager
{
	
	/**
	 * Group property name to directory field name. It is returned by reference from
	 * getPropertyFieldMap, so a caller's changes affect later lookups here.
	 */
	private HashMap<String, String>			mGroupProperties;
	/**
	 * User property name to directory field name. Three keys hold the marker "SPECIAL" instead of
	 * a field name, so callers of getPropMappedFieldName can receive that marker.
	 */
	private HashMap<String, String>			mUserProperties;
	/**
	 * Names that isIndexedProperty accepts for users. They are compared as plain strings,
	 * independent of the field maps.
	 */
	private HashSet<String>					mUserIndexedProperties = new HashSet<String>();
	private HashSet<String>					mGroupIndexedProperties = new HashSet<String>();

	/**
	 * Set true only as the last step of initializeProperties. Because the constructor calls it,
	 * any constructed instance already has it set.
	 */
	private boolean		mInitialized = false;
	
	public DMemberManager()
	{
		mGroupProperties = new HashMap<String, String>();
		mUserProperties = new HashMap<String, String>();
		
		// Must run after both maps are created, since initializeProperties writes into them. The
		// indexed sets already exist from their field initializers.
		initializeProperties();
	}
	
	/**
	 * With USER or GROUP, only that type's indexed set is checked, and any other enum constant
	 * gives false. With a null type, either set counts: "loginName" gives true for null and for
	 * USER, but false for GROUP.
	 */
	public boolean isIndexedProperty( IExternalMemberType pType, String pPropertyName )
	{
		// Calling initializeProperties again is harmless, because re-adding the same keys and
		// values leaves every collection unchanged.
		if( !mInitialized )
			initializeProperties();
		
		boolean result = false;
		
		if( pType != null )
		{
			switch( pType )
			{
				case USER:
					if( mUserIndexedProperties.contains( pPropertyName ) )
						result = true;
					break;
				case GROUP:
					if( mGroupIndexedProperties.contains( pPropertyName ) )
						result = true;
					break;
			}
		}
		else
		{
			result = (mUserIndexedProperties.contains( pPropertyName ) || mGroupIndexedProperties.contains( pPropertyName ));
		}
		
		return result;
	}
	
	/**
	 * Public and callable more than once; each run rewrites the same fixed entries.
	 */
	public void initializeProperties()
	{
		// Group Properties
		mGroupProperties.put( IExternalMemberProperty.id.toString(), "listName" );
		// Both id and displayName map to the same group field, so either one resolves to
		// "listName" for groups.
		mGroupProperties.put( IExternalMemberProperty.displayName.toString(), "listName" );
		mGroupProperties.put( IExternalMemberProperty.dominoGroupType.toString(), "GroupType" );
		mGroupProperties.put( IExternalMemberProperty.dominoGroupCategory.toString(), "listCategory" );
		mGroupProperties.put( IExternalMemberProperty.description.toString(), "listdescription" );
		mGroupProperties.put( IExternalMemberProperty.dominoDomain.toString(), "mailDomain" );
		mGroupProperties.put( IExternalMemberProperty.email.toString(), "internetAddress" );

		// "listName" is added below as well, so isIndexedProperty also accepts that field name for
		// groups.
		mGroupIndexedProperties.add( "id" );
		mGroupIndexedProperties.add( "listName" );
		mGroupIndexedProperties.add( "displayName" );
		
		// User Properties
		mUserIndexedProperties.add( "id" );
		mUserIndexedProperties.add( "displayName" );
		mUserIndexedProperties.add( "loginName" );
		mUserIndexedProperties.add( "fullName" );
		mUserIndexedProperties.add( "firstName" );
		mUserIndexedProperties.add( "lastName" );
		mUserIndexedProperties.add( "email" );
		mUserIndexedProperties.add( "aliases" );
		mUserIndexedProperties.add( "shortName" );
		
		//Special handling further in code
		mUserProperties.put( IExternalMemberProperty.displayName.toString(), "SPECIAL" );
		mUserProperties.put( IExternalMemberProperty.loginName.toString(), "SPECIAL" );
		mUserProperties.put( IExternalMemberProperty.id.toString(), "SPECIAL" );

		
		//DOMINO FIELD NAMES
		mUserProperties.put( IExternalMemberProperty.email.toString(), "InternetAddress" );
		mUserProperties.put( IExternalMemberProperty.firstName.toString(), "FirstName" );
		mUserProperties.put( IExternalMemberProperty.middleName.toString(), "MiddleInitial" );
		mUserProperties.put( IExternalMemberProperty.lastName.toString(),"LastName" );
		mUserProperties.put( IExternalMemberProperty.personalSuffix.toString(), "Suffix" );
		mUserProperties.put( IExternalMemberProperty.personalTitle.toString(), "Title" );
		mUserProperties.put( IExternalMemberProperty.aliases.toString(), "FullName" );
		mUserProperties.put( IExternalMemberProperty.shortName.toString(), "ShortName" );
		mUserProperties.put( IExternalMemberProperty.dominoDomain.toString(), "MailDomain" );
		mUserProperties.put( IExternalMemberProperty.companyName.toString(), "CompanyName" );
		mUserProperties.put( IExternalMemberProperty.jobTitle.toString(), "JobTitle" );
		mUserProperties.put( IExternalMemberProperty.department.toString(), "Department" );
		mUserProperties.put( IExternalMemberProperty.employeeNumber.toString(), "EmployeeID" );
		mUserProperties.put( IExternalMemberProperty.location.toString(), "Location" );
		
		mUserProperties.put( IExternalMemberProperty.manager.toString(), "Manager" );
		mUserProperties.put( IExternalMemberProperty.officeFaxPhoneNumber.toString(), "OfficeFaxPhoneNumber" );
		mUserProperties.put( IExternalMemberProperty.mobile.toString(), "CellPhoneNumber" );
		mUserProperties.put( IExternalMemberProperty.pagerNumber.toString(), "PhoneNumber_6" );
		mUserProperties.put( IExternalMemberProperty.assistant.toString(), "Assistant" );
		mUserProperties.put( IExternalMemberProperty.officeStreetAddress.toString(), "OfficeStreetAddress" );
		mUserProperties.put( IExternalMemberProperty.officeCity.toString(), "OfficeCity" );
		mUserProperties.put( IExternalMemberProperty.officeState.toString(), "OfficeState" );
		mUserProperties.put( IExternalMemberProperty.officePostalCode.toString(), "OfficeZip" );
		mUserProperties.put( IExternalMemberProperty.officeCountry.toString(), "OfficeCountry" );
		mUserProperties.put( IExternalMemberProperty.officeTelephoneNumber.toString(), "OfficePhoneNumber" );
		mUserProperties.put( IExternalMemberProperty.homeStreetAddress.toString(), "StreetAddress" );

		mUserProperties.put( IExternalMemberProperty.homeCity.toString(), "City" );
		mUserProperties.put( IExternalMemberProperty.homeState.toString(), "State" );
		mUserProperties.put( IExternalMemberProperty.homeCountry.toString(), "Country" );
		mUserProperties.put( IExternalMemberProperty.homePostalCode.toString(), "Zip" );
		
		
		mUserProperties.put( IExternalMemberProperty.homeTelephoneNumber.toString(), "PhoneNumber" );
		mUserProperties.put( IExternalMemberProperty.spouse.toString(), "Spouse" );
		mUserProperties.put( IExternalMemberProperty.children.toString(), "Children" );
		mUserProperties.put( IExternalMemberProperty.calendarDomain.toString(), "CalendarDomain" );
		mUserProperties.put( IExternalMemberProperty.webSite.toString(), "WebSite" );
		mUserProperties.put( IExternalMemberProperty.jpegPhoto.toString(), "PhotoURL" );
		mUserProperties.put( IExternalMemberProperty.notesPublicKey.toString(), "Certificate" );
		mUserProperties.put( IExternalMemberProperty.netUserName.toString(), "NetUserName" );
		mUserProperties.put( IExternalMemberProperty.ltpa_UsrNm.toString(), "LTPA_UsrNm" );
		mUserProperties.put( IExternalMemberProperty.db2UserName.toString(), "DB2UserName" );
		mUserProperties.put( IExternalMemberProperty.krbPrincipalName.toString(), "krbPrincipalName");
		mUserProperties.put( IExternalMemberProperty.altFullName.toString(), "altFullName" );

		
		// Set last, so if a put above throws, the flag stays false and isIndexedProperty will try
		// again.
		mInitialized = true;
	}
	
	@Override
	public ExternalResultSet<IExternalMember> search( IExternalMemberType pType, Map<String, String> pCriteria, Set<String> pResultProperties, List<String> pSortByProperties, Locale pSortLocale, int pMaxResults, String pNextToken )
	{
		// Paging through pNextToken and the result limit are left entirely to DUserUtils.
		return DUserUtils.searchDominoDirectory(pType, pCriteria, pResultProperties, pSortByProperties, pSortLocale, pMaxResults, pNextToken, this);
	}
	
	public ExternalResultSet<IExternalMember> search( Map<String, String> pUserCriteria, Map<String, String> pGroupCriteria, Set<String> pUserResultProperties, Set<String> pGroupResultProperties, List<String> pUserSortByProperties, List<String> pGroupSortByProperties, Locale pSortLocale, int pMaxResults, String pNextToken )
	{
		// Integer division gives each search half the limit: 25 becomes 12 per search, and a limit
		// of 1 gives 0 to each.
		pMaxResults = pMaxResults / 2;
		
		ExternalResultSet<IExternalMember> memberResultSet = DUserUtils.searchDominoDirectory(IExternalMemberType.USER, pUserCriteria, pUserResultProperties, pUserSortByProperties, pSortLocale, pMaxResults, pNextToken, this);
		// Gets the same pNextToken as the user search, so both searches start from the same token.
		ExternalResultSet<IExternalMember> groupResultSet = DUserUtils.searchDominoDirectory(IExternalMemberType.GROUP, pGroupCriteria, pGroupResultProperties, pGroupSortByProperties, pSortLocale, pMaxResults, pNextToken, this);
		
		// Groups are added into the user result set, which is the object returned. Any paging data
		// on the result therefore comes from the user search.
		SortedSet<IExternalMember> groupSet = groupResultSet.getResults();
		
		for (IExternalMember member : groupSet)
			memberResultSet.addMember(member);
		
		return memberResultSet;
	}

	@Override
	public IExternalUser getUserByIdentifier( String pID, Set<String> pProperties )
	{
	
		// A null result passes through the cast. A returned object that is not a user throws
		// ClassCastException.
		return (IExternalUser)DUserUtils.getExternalMemberFromDominoDirectory(IExternalMemberType.USER, pID, this, pProperties);
	}
	
	public IExternalUser getUserByEmailAddress( String pEmailAddress, Set<String> pProperties )
	{	
		// No separate email search is made. The address goes through the same identifier lookup,
		// so whether it matches depends on how DUserUtils resolves identifiers.
		return (IExternalUser)DUserUtils.getExternalMemberFromDominoDirectory(IExternalMemberType.USER, pEmailAddress, this, pProperties);
	}
	
	@Override
	public IExternalGroup getGroupByIdentifier( String pID, Set<String> pProperties )
	{
		// Same cast rule as the user lookup, but against IExternalGroup.
		return (IExternalGroup)DUserUtils.getExternalMemberFromDominoDirectory(IExternalMemberType.GROUP, pID, this, pProperties);
	}
	
	/**
	 * @Function: getSpecificPropertyId
	 * @Purpose: returns the property name; the member type is not used
	 * @param pMemberType	not used
	 * @param pProperty
	 * @return
	 */
	public String getSpecificPropertyId( IExternalMemberType pMemberType, IExternalMemberProperty pProperty )
	{
		String result;
		
		// A null pProperty throws NullPointerException here.
		result = pProperty.toString();
		
		return result;
	}

	/**
	 * For USER or GROUP, returns the key set of that map, a view backed by the map rather than a
	 * copy. Any other type gets the empty set created first, and a null type throws
	 * NullPointerException from the switch.
	 */
	public Set<String> getPropertyIDs( IExternalMemberType pMemberType )
	{
		Set<String> returnSet = new HashSet<String>();
		
		switch( pMemberType )
		{
			case USER:
				returnSet = mUserProperties.keySet();
				break;
			case GROUP:
				returnSet = mGroupProperties.keySet();
				break;
		}
		
		return returnSet;
	}
	
	/**
	 * Returns a localized string for better readability of these items.
	 */
	public LocalizedString getPropertyDisplayName( IExternalMemberType pMemberType, String pPropertyID )
	{
		// The ID is wrapped unchanged; the member type plays no part.
		return new LocalizedString( pPropertyID );
	}
	
	/**
	 * @Function: convertPrincipalToLoginId
	 * @Purpose: Returns the principal name unchanged as the login id
	 * @param pPrincipalName
	 * @return
	 */
	public String convertPrincipalToLoginId( String pPrincipalName )
	{
		return pPrincipalName;
	}
	
	public String getPropMappedFieldName( IExternalMemberType pMemberType, IExternalMemberProperty pProperty )
	{
		// A null pProperty throws here before any map lookup.
		return getPropMappedFieldName( pMemberType, pProperty.toString() );	
	}
	
	/**
	 * Returns null when the chosen table has no entry. With a null type, the user table wins: "id"
	 * gives "SPECIAL" rather than the group's "listName". A property with no user entry, such as
	 * description, falls back to the group value "listdescription".
	 */
	public String getPropMappedFieldName( IExternalMemberType pMemberType, String pPropertyid )
	{
		String result = null;
		
		if( pMemberType == null )
		{
			result = mUserProperties.get( pPropertyid );
			
			// isBlank treats empty or whitespace-only values as missing, not just null.
			if( StringUtils.isBlank( result ) )
			{
				result = mGroupProperties.get( pPropertyid );
			}
		}
		else
		{
			switch( pMemberType )
			{
				case USER:
					result = mUserProperties.get( pPropertyid );
					break;
				case GROUP:
					result = mGroupProperties.get( pPropertyid );
					break;
			}
		}
		return result;
	}
	
	/**
	 * Returns the property to Domino field name map for this member type.
	 */
	public HashMap<String, String> getPropertyFieldMap( IExternalMemberType pMemberType )
	{
		// Returns the stored map itself, so edits by the caller change every later lookup. A null
		// type throws from the switch, and any other type returns null.
		HashMap<String, String> returnSet = null;
		
		switch( pMemberType )
		{
			case USER:
				returnSet = mUserProperties;
				break;
			case GROUP:
				returnSet = mGroupProperties;
				break;
		}
		
		return returnSet;
	}

	public IExternalUser getUserByIdentifier(String pID, Set<String> pProperties,
			boolean pRequireFullNameMatch, boolean pAllowMatchOnCommonNames,
			boolean pAllowMatchOnShortName, boolean pAllowMatchOnEmail)
	{
		// The four match flags go straight to DUserUtils, which decides how they narrow the match;
		// this class never reads them.
		return (IExternalUser)DUserUtils.getExternalMemberFromDominoDirectory(IExternalMemberType.USER, pID, this, pProperties, 
				pRequireFullNameMatch, pAllowMatchOnCommonNames, pAllowMatchOnShortName, pAllowMatchOnEmail);
	}


	
}
