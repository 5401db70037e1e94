/*
 * Maps a storage path onto one text item of a "viewpref" profile document in the application
 * database. The final "name.xml" segment gives the item name, and the segment before it gives the
 * profile key. Reads go through getInputStream, and writes go through a DPOutputStream that calls
 * back into getPreferenceDocument. Existence is derived from whether the item is present.
 */
package obmerix.impl.storagefile;

import com.ibm.form.platform.service.framework.exception.ServicesPlatformException;

import obmerix.util.DDesignDBManager;
import obmerix.util.NSFUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import lotus.domino.ACL;
import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.NotesException;

public class DPStorageFile extends DStorageFile {
	String prefDocKey = null;
	String prefDocItemName = null;
	
	public DPStorageFile(String pString) {
		super(pString);
		initProfilePaths();
	}
	
	public DPStorageFile(DStorageFile pParentFolder, String pChildRelativePath) {
		super(pParentFolder, pChildRelativePath);
		initProfilePaths();
	}

	public DPStorageFile(File pFile) {
		super(pFile);
		initProfilePaths();
	}
	
	/**
	 * For segments [..., "grid", "cols.xml"], keyLen 8 - 4 = 4 gives item "cols" and key "grid". A
	 * single segment leaves the key null, and a last segment not ending in .xml leaves both null.
	 */
	private void initProfilePaths() {
		if(fileResourcePath != null) {
			int pathCount = splitDomPath.size() ;
			String lastNode = splitDomPath.get(--pathCount);
			
			if(lastNode.endsWith(".xml")) {
				int keyLen = lastNode.length();
				keyLen -= (".xml".length());
				prefDocItemName = lastNode.substring(0, keyLen);
				
				if(--pathCount >= 0) {
					prefDocKey = splitDomPath.get(pathCount);
				}
			}
		}
	}
	
	
	private Database getDB() {
		DDesignDBManager ddb = NSFUtils.getDDBManager(appUID, false, null, bIsNSF, bIsPreview, bIsElevated);
		
		if(ddb == null) {
			return null;
		}
		
		return ddb.getDatabase();
	}
	
	public Document getPreferenceDocument() {
		Database db = getDB();
		Document doc = null;
		
		if(db == null) {
			return null;
		}
		
		try {
			int privs = db.queryAccessPrivileges(db.getParent().getEffectiveUserName());
			// Without create-documents rights, the elevated flag is switched on for this object
			// and stays on for later calls, and the database is fetched again through the elevated
			// manager.
			if((privs & ACL.PRIV_CREATE_DOCS) == 0) {
				bIsElevated = true;
				db = getDB();
			}
			
			doc = db.getProfileDocument("viewpref", prefDocKey);
			
		} catch (NotesException e) {
			throw new ServicesPlatformException(e);
		}
		
		return doc;
	}
	
	public String getPreferenceItemName() {
		return prefDocItemName;
	}
	
	@Override
	public OutputStream getOutputStream() {
		return new DPOutputStream(this);
	}
	
	@Override
	public InputStream getInputStream() {
		// Stays null, so null is returned, when no database is available.
		ByteArrayInputStream bais = null;
		Document doc = getPreferenceDocument();
		
		if(doc != null) {
			try {
				String prefXML = doc.getItemValueString(prefDocItemName);
				bais = new ByteArrayInputStream(prefXML.getBytes());
			} catch (NotesException ex) {
				throw new ServicesPlatformException(ex);
			} 
			finally {
				NSFUtils.safeRecycle(doc);
			}
		}
		
		return bais;
	}
	
	@Override
	protected void checkExists() {
		Document doc = null;
		
		try {
			if(fileResourcePath == null || bIsDirectory) {
				return;
			}	
		
			doc = getPreferenceDocument();
			
			if(doc == null || prefDocItemName == null) {
				return;
			}
			
			// Only ever sets existence to true; a missing item leaves the previous state as it is.
			if(doc.hasItem(prefDocItemName)) {
				setExists(true);
			}
		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		} finally {
			NSFUtils.safeRecycle(doc);
		}
	}
}
