/*
 * Every public method checks the namespace, and the key where one is given, with
 * isValidNoteItemName, and throws InvalidParameterException on failure. It then opens the
 * namespace's profile document through getProfileDocByName, reads or changes items on it and
 * recycles it. A NotesException is rethrown as ServicesPlatformException.
 */
package obmerix.impl.datastore;

import com.ibm.form.nitro.datastore.model.IStoredPropertyData;
import com.ibm.form.nitro.util.thread.IThreadUtilsImpl;
import com.ibm.form.nitro.util.thread.ThreadUtils;
import com.ibm.form.platform.service.framework.exception.ServicesPlatformException;

import obmerix.DThreadUtilsImpl;
import obmerix.util.NSFUtils;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.Item;
import lotus.domino.NotesException;

import org.apache.commons.lang.StringUtils;

/* This is a generic store of properties. We will take the name Space and look for a profile document 
 * Within that profile document we have key (name of a note item) and value the str represent of the item value 
 */
public class DStoredPropertyData implements IStoredPropertyData
{
	/**
	 * Only names that fully match the pattern pass: a letter, then at least one more allowed
	 * character, so "a" fails while "ab" passes. Names longer than 32 bytes in the default charset
	 * also fail.
	 */
	private boolean isValidNoteItemName(String pFieldName)
	{
		if (StringUtils.isEmpty(pFieldName))
		{
			return false;
		}
		if (!pFieldName.matches("^[a-z,A-Z][a-z,A-Z,0-9,\\$\\_]+"))
		{
			return false;
		}

		if (pFieldName.getBytes().length > 32)
		{
			return false;
		}
		return true;
	}

	private Document getProfileDocByName(String pNameSpace)
	{
		try
		{
			Database builderDb = null;
			// Outside a user session the database comes from the thread's DThreadUtilsImpl through
			// getBuilderDb(true). Otherwise it comes from the builder database cached for the
			// thread.
			if (!NSFUtils.isUserSession())
			{
				IThreadUtilsImpl dtImple = ThreadUtils.getInstance();
				if (dtImple != null)
				{
					builderDb = ((DThreadUtilsImpl) dtImple).getBuilderDb(true);
				}
			}
			else
			// This get call is done per session
			{
				builderDb = DAppUtils.getBuilderDatabaseFromThreadCache();
			}
			// The namespace is lowercased, so "Prefs" and "prefs" share one profile document.
			return builderDb.getProfileDocument("OBMERIX", pNameSpace.toLowerCase());
		}
		catch (NotesException ex)
		{
			throw new ServicesPlatformException(ex);
		}
	}

	@Override
	public boolean deleteProperty(String pNameSpace, String pKey)
	{
		Document doc = null;
		if (isValidNoteItemName(pNameSpace) && isValidNoteItemName(pKey))
		{
			try
			{
				doc = getProfileDocByName(pNameSpace);
				// Returns false without saving when the key is absent, and true only after the
				// item is removed and the document is saved.
				if (!doc.hasItem(pKey))
				{
					return false;
				}
				doc.removeItem(pKey);
				doc.save();
				return true;
			}
			catch (NotesException ex)
			{
				throw new ServicesPlatformException(ex);
			}
			finally
			{
				NSFUtils.safeRecycle(doc);
			}
		}
		else
		{
			throw new InvalidParameterException();
		}
	}

	@Override
	public String getValue(String pNameSpace, String pKey)
	{
		String returnValue = null;
		if (isValidNoteItemName(pNameSpace) && isValidNoteItemName(pKey))
		{
			Document doc = getProfileDocByName(pNameSpace);
			returnValue = NSFUtils.getDocItemString(doc, pKey);
			NSFUtils.safeRecycle(doc);
		}
		else
		{
			throw new InvalidParameterException();
		}

		return returnValue;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Map<String, String> getAllValues(String pNameSpace)
	{
		if (isValidNoteItemName(pNameSpace))
		{
			Map<String, String> returnMap = new HashMap<String, String>();
			Document doc = null;
			try
			{
				doc = getProfileDocByName(pNameSpace);
				Iterator i = doc.getItems().iterator();
				while (i.hasNext())
				{
					Item item = (Item) i.next();
					// Only text items, skipping system items starting with "$"
					if (item.getType() == Item.TEXT && !item.getName().startsWith("$"))
					{
						returnMap.put(item.getName(), item.getText());
					}
					// Each item is recycled as soon as it has been read, which frees its Notes
					// handle while the loop goes on.
					NSFUtils.safeRecycle(item);
				}
			}
			catch (NotesException ex)
			{
				throw new ServicesPlatformException(ex);
			}
			finally
			{
				NSFUtils.safeRecycle(doc);
			}
			return returnMap;
		}
		throw new InvalidParameterException();
	}

	@Override
	public synchronized void setValue(String pNameSpace, String pKey, String pValue)
	{
		Document doc = null;
		if (isValidNoteItemName(pNameSpace) && isValidNoteItemName(pKey))
		{

			try
			{
				doc = getProfileDocByName(pNameSpace);
				// Removing the old item first means replaceItemValue writes a fresh item, which is
				// then marked non-summary before the save.
				if (doc.hasItem(pKey))
				{
					doc.removeItem(pKey);
				}
				Item item = doc.replaceItemValue(pKey, pValue);
				item.setSummary(false);
				NSFUtils.safeRecycle(item);
				doc.save();
			}
			catch (NotesException ex)
			{
				throw new ServicesPlatformException(ex);
			}
			finally
			{
				NSFUtils.safeRecycle(doc);
			}
		}
		else
		{
			throw new InvalidParameterException();
		}
	}
}
