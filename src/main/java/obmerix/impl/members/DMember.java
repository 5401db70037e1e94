/*
 * Holds a member's properties in a map from property id to a list of values. The map is filled
 * through addProperty and read back either joined into a comma-separated string or as the raw
 * list. Group membership is worked out once per object and then cached for getGroups and
 * isMemberOfGroup. The current Notes session supplies it when the member is the session's
 * effective user, and DUserUtils supplies it otherwise. Subclasses supply getType, which also
 * selects the custom field lookup.
 */
package obmerix.impl.members;

import com.ibm.form.nitro.service.model.members.ExternalResultSet;
import com.ibm.form.nitro.service.model.members.IExternalGroup;
import com.ibm.form.nitro.service.model.members.IExternalMember;
import com.ibm.form.nitro.service.model.members.IExternalMemberProperty;
import com.ibm.form.nitro.service.model.members.IExternalMemberType;
import com.ibm.form.nitro.service.model.members.IMemberManager;
import com.ibm.form.platform.service.framework.exception.ServicesPlatformException;

import obmerix.impl.nl.Messages;
import obmerix.util.DUserUtils;
import obmerix.util.NSFUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import lotus.domino.NotesException;
import lotus.domino.Session;

import org.apache.commons.lang.StringUtils;

public abstract class DMember implements IExternalMember, Comparable<IExternalMember> {

   /**
    * Each value is stored as a List: strings and dates are kept as given, and numbers are
    * converted to Double.
    */
   private Map<String, Object> mProperties = new HashMap<String, Object>();
   
   private final IMemberManager mMemberManager;
   
   /**
    * Group-name cache; it stays null until internalGetGroupList first stores a list, and is never
    * refreshed after that.
    */
   private Vector<String> mMyGroups = null;
   

	public DMember(String pID, IMemberManager pMemberManager){
		mMemberManager = pMemberManager; 
		// pID has the static type String, so the String overload runs and the id is stored without
		// checks, even when it is null.
		this.addProperty(IExternalMemberProperty.id.toString(), pID);
	}
	
	/**
	 * Accepts a non-empty list whose first element is a String, Number or java.sql.Date, or a
	 * single value of one of those types; anything else, including null or an empty list, throws.
	 * Only the first element picks the case, so later elements of String or Date lists are not
	 * checked.
	 */
	public void addProperty(String pKey, Object pValue){
		
		boolean validObject = false;
		
		if (pValue instanceof List){
			List l = (List)pValue;
			Iterator i = l.iterator();
			
			if (i.hasNext()){
				Object o = i.next();
				
				if (o instanceof String) {
					mProperties.put(pKey, pValue);
					validObject = true;
				} else if (o instanceof Number){
					// A Number list is copied as Doubles, so [1, 2L] becomes [1.0, 2.0]; a later
					// element that is not a Number raises ClassCastException.
					ArrayList<Double> hds = new ArrayList<Double>();
					Iterator internalI = l.iterator();
					while (internalI.hasNext()){
						Double d = ((Number)internalI.next()).doubleValue();
						hds.add(d);
					}
					mProperties.put(pKey, hds);
					validObject = true;
				} else if (o instanceof java.sql.Date){
					mProperties.put(pKey, pValue);
					validObject = true;
				}
			}
		} else if( pValue instanceof String){
			
			ArrayList<String> hs = new ArrayList<String>();
			hs.add((String)pValue);
			mProperties.put(pKey, hs);
			validObject = true;
			
		} else if (pValue instanceof Number){
			ArrayList<Double> dbls = new ArrayList<Double>();
			dbls.add(((Number)pValue).doubleValue());
			mProperties.put(pKey, dbls);
			validObject = true;
		} else if (pValue instanceof Date){
			ArrayList<Date> dts = new ArrayList<Date>();
			dts.add((Date)pValue);
			mProperties.put(pKey, dts);
			validObject = true;
			
		}
		
		if (!validObject){
			
			throw new ServicesPlatformException(Messages.DMember_CLFNI3020E,
					new String[] {pKey});
		}
		
	}
	
	/**
	 * Chosen whenever the argument's static type is String; it skips every check and stores a
	 * one-element list.
	 */
	public void addProperty(String pKey, String pValue){
		ArrayList<String> hs = new ArrayList<String>();
		hs.add(pValue);
		mProperties.put(pKey, hs);
	}
	
	public IMemberManager getMemberManager(){
		return mMemberManager;
	}
	
	public String getID(){
		return getProperty(IExternalMemberProperty.id);
	}
	
	public String getProperty(IExternalMemberProperty pProperty){
		return getPropertyById(pProperty.toString());
	}
	
	/**
	 * Lists are joined with commas, so ["a","b"] gives "a,b" and a stored number 3 gives "3.0"; an
	 * absent key gives "".
	 */
	public String getPropertyById(String pPropertyId){
		
		if (mProperties.containsKey(pPropertyId)){
			Object o = mProperties.get(pPropertyId);
		
			if (o instanceof List){
				return StringUtils.join(((List)o).toArray(),",");
			}else{
				return mProperties.get(pPropertyId).toString();
			}
			
		}else{
			return "";
		}
		
	}
	

	
	public List<Object> getPropertyValuesList(IExternalMemberProperty pProperty){
		return getPropertyValuesListById(pProperty.toString());
	}
	
	/**
	 * Returns the stored list itself, so changes made by the caller alter this member; for an
	 * absent key the result is a list holding one null.
	 */
	public List<Object> getPropertyValuesListById(String pPropertyId){
		
		List<Object> returnSet = new ArrayList<Object>();

		
		Object o = mProperties.get(pPropertyId);
		
		if (o instanceof List){
			returnSet = (List<Object>) o;
		}else{
			returnSet.add(o);
		}
		
		return returnSet;
	}
	
	public List<Object> getPropertyValuesListByFieldName(String pFieldName){
		
		String id = getPropertyById(IExternalMemberProperty.id.toString());
		return DUserUtils.getCustomMemberField(getType(), id, pFieldName);
	}
	
	/**
	 * The sort, locale, recursion and paging arguments are not used. Group names are turned into
	 * members and put in a TreeSet ordered by compareTo, so when entries compare equal only the
	 * first is kept. Returns null when there is no name list.
	 */
	public ExternalResultSet<IExternalGroup> getGroups(
			Set<String> pResultProperties, List<String> pSortByProperties,
			Locale pSortLocale, boolean pRecursive, int pMaxResults,
			String pNextToken) {
		
		ExternalResultSet<IExternalGroup> resultSet = null;
		Vector<String> nameStrings = internalGetGroupList();
		if (nameStrings != null){
			List<IExternalMember> resultList = 
					DUserUtils.getExternalMembersByName(IExternalMemberType.GROUP, nameStrings, mMemberManager, pResultProperties, 0)	;

			SortedSet resultTree = new TreeSet(resultList);

			resultSet = new ExternalResultSet(resultTree, null);
		}
		return resultSet;
	}

	private Vector<String> internalGetGroupList(){
		if (mMyGroups != null){
			return mMyGroups;
		}
		Vector<String> nameStrings = new Vector<String>();
		Session session = NSFUtils.getSession(true);
	
		try {
			String s = session.getEffectiveUserName();
			
			String id = getID();
			
			// A case-insensitive match with the session's effective user name means this member is
			// the session user, so the session's own group list is used; other members are looked
			// up through DUserUtils.
			if (s.equalsIgnoreCase(id)){
				//Group names:
				Vector<Object> names = session.getUserGroupNameList();
				
				
				Iterator i = names.iterator();
				while (i.hasNext()){
				nameStrings.add(i.next().toString());
				}
			}else{
				nameStrings = DUserUtils.getGroups(id, 20, true);
			}
		} catch (NotesException e) {
			throw new ServicesPlatformException(e);
		}
		
		// An empty list is cached too, so later calls do not query again.
		mMyGroups = nameStrings;
		
		return nameStrings;
		
	}
	
	//Necessary to provide a default ordering and uses Java Collections
	public int compareTo(IExternalMember pThatMember){
		
		// A missing display name reads as "", so such members sort first.
		String thisDisplayName = getProperty(IExternalMemberProperty.displayName);
		String thatDisplayName = pThatMember.getProperty(IExternalMemberProperty.displayName);
		return thisDisplayName.compareToIgnoreCase(thatDisplayName);
	}
	
	public Set<IExternalMemberProperty> getAvailableProperties() {
		
		Set<IExternalMemberProperty> returnSet = new HashSet<IExternalMemberProperty>();

		//Need to translate the Strings to IExternalMemberProperty
		for (String propertyId : mProperties.keySet()){
			
			IExternalMemberProperty property;
			try{	
				// valueOf throws for keys that are not constant names, such as custom fields, so
				// those keys are left out.
				property = IExternalMemberProperty.valueOf(propertyId);
			}catch (IllegalArgumentException ex){
				property = null;
			}
			if (property != null){
				returnSet.add(property);
			}
		}
		
		return returnSet;
	}
	
	public Set<String> getAvailablePropertyIds(){
		
		// Copies the key set, so the caller cannot change the map through the result.
		Set<String> propertyIds = new HashSet<String>(mProperties.keySet());
		return propertyIds;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public boolean isMemberOfGroup(String pGroupName){
		
		boolean result = false;
		
		Vector<String> groupNames = internalGetGroupList();
		
		// Scans the cached list ignoring case and stops at the first match.
		Iterator i = groupNames.iterator();
		while (i.hasNext()){
			if (pGroupName.equalsIgnoreCase(i.next().toString())){
				result = true;
				break;
			}
		}
		
		return result;
	}

}
