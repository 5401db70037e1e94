/*
 * Maps paths in a virtual storage tree onto file-resource design notes held in Domino databases,
 * so callers can treat those notes as files and folders. Each constructor canonicalizes the path,
 * and initDominoPaths splits it into elements and uses fixed markers (p1, preview, applications,
 * WEB-INF, preferences, accessDocs) to decide whether it is a directory, which app it belongs to,
 * which database kind applies and the note's path inside that database. Reads, writes, existence
 * checks, deletes and listings then reach the database through getDB, which asks NSFUtils for a
 * manager keyed on appUID and the NSF, preview and elevated flags. They look up the note by
 * fileResourcePath. Listings above the database level come from fixed names or from scanning
 * databases on the server, and existence is cached per instance after the first check.
 */
package obmerix.impl.storagefile;

import com.ibm.designer.domino.napi.NotesAPIException;
import com.ibm.designer.domino.napi.NotesCollection;
import com.ibm.designer.domino.napi.NotesCollectionEntry;
import com.ibm.designer.domino.napi.NotesDatabase;
import com.ibm.designer.domino.napi.NotesItem;
import com.ibm.designer.domino.napi.NotesNote;
import com.ibm.designer.domino.napi.NotesSession;
import com.ibm.designer.domino.napi.design.FileAccess;
import com.ibm.designer.domino.napi.util.NotesIterator;
import com.ibm.domino.osgi.core.context.ContextInfo;
import com.ibm.form.nitro.service.storage.IStorageFile;
import com.ibm.form.nitro.service.storage.StorageFileFilter;
import com.ibm.form.platform.service.framework.exception.ServicesPlatformException;
import com.ibm.form.platform.service.logging.Log;
import com.ibm.form.platform.service.logging.LogFactory;

import obmerix.Activator;
import obmerix.util.DDesignDBManager;
import obmerix.util.DominoConstants;
import obmerix.util.NSFUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lotus.domino.Database;
import lotus.domino.DbDirectory;
import lotus.domino.NotesException;
import lotus.domino.Session;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang.StringUtils;

public class DStorageFile implements IStorageFile, DominoConstants {

	private static final Log sLog = LogFactory.getLog(DStorageFile.class);

	/**
	 * Canonical absolute path; equals, hashCode and every java.io-style accessor below work on
	 * this value.
	 */
	File mFile = null;
	protected String appUID = null;
	/**
	 * Slash-joined path of the note inside the database, used as the lookup key; getFileNote may
	 * rewrite it to the backslash form once that form is found.
	 */
	protected String fileResourcePath = null;
	private String dbName = null;
	protected boolean bIsNSF = false;
	protected boolean bIsDirectory = false;
	protected boolean bIsPreview = false;
	protected boolean bIsElevated = false;
	/**
	 * Computed at most once by checkExists; setExists can only move it to 1.
	 */
	private int iExists = 0; // 1 is true, -1 is false, 0 is not checked
	private ArrayList<String> splitPath = null; //this includes all path components
	// only the Domino-style path inside the database
	protected ArrayList<String> splitDomPath = new ArrayList<String>();
	/**
	 * Number of elements in splitPath.
	 */
	private int pathCount = 0;

	public DStorageFile(String pString) {
		this(new File(pString));
	}

	/**
	 * The child is parsed from its own path, and only the parent's elevation is carried over.
	 */
	public DStorageFile(DStorageFile pParentFolder,
			String pChildRelativePath) {
		this(pParentFolder, pChildRelativePath, pParentFolder.bIsElevated);
	}

	public DStorageFile(DStorageFile pParentFolder,
			String pChildRelativePath,
			boolean pElevated) {
		this(new File(pParentFolder.mFile, pChildRelativePath));
		// Set after the delegated constructor because path parsing never reads the elevation flag.
		bIsElevated = pElevated;
	}

	public DStorageFile(File pFile) {
		try {
			// Canonicalizing resolves ".." and links, so two spellings of one location compare
			// equal; an IOException becomes an unchecked ServicesPlatformException.
			mFile = pFile.getCanonicalFile().getAbsoluteFile();
		} catch (IOException ex) { throw new ServicesPlatformException(ex); }

		initDominoPaths();
	}

	public DStorageFile(String pAppId,
			String pFileResourcePath,
			boolean pIsNSF,
			boolean pIsPreview,
			boolean pIsElevated) {
		// These assignments run after initDominoPaths and overwrite what it derived from the path.
		// dbName is recomputed from these arguments.
		this(new File(pFileResourcePath));
		appUID = pAppId;
		fileResourcePath = pFileResourcePath;
		bIsNSF = pIsNSF;
		bIsPreview = pIsPreview;
		bIsElevated = pIsElevated;
		// Same database-name choice as at the end of initDominoPaths, so preview wins over NSF,
		// and design is the fallback.
		if (appUID != null) {
			if (bIsPreview)
				dbName = NSFUtils.getPreviewAppFilename(appUID);
			else if (bIsNSF)
				dbName = NSFUtils.getDeployedAppFilename(appUID);
			else
				dbName = NSFUtils.getDesignAppFilename(appUID);
		}
	}

	public IStorageFile getParentStorageFile() {
		// The parent re-derives its app and database fields from its own path; only elevation is
		// copied.
		DStorageFile parent = new DStorageFile(mFile.getParentFile());
		parent.bIsElevated = bIsElevated;
		return parent;
	}

	/**
	 * Set up internal fileResourcePath and dbName and isDirectory properties
	 */
	private void initDominoPaths() {

		String path = mFile.getPath();
		// Path iteration yields name elements without the root, e.g.
		// "/r/applications/p1/_ab_cd/x.js" gives [r, applications, p1, _ab_cd, x.js].
		splitPath = getPaths(path);
		pathCount = splitPath.size();
		Iterator<String> pathIt = splitPath.iterator();
		String pathElt = null;
		// A last element without a dot marks a directory, so "x.js" is a file and "WEB-INF" a
		// directory.
		String lastElt = splitPath.get(pathCount - 1);

		if (lastElt.lastIndexOf(".") == -1)
			bIsDirectory = true;

		// The storage root returns early, so appUID, fileResourcePath and dbName stay null.
		if (path.equalsIgnoreCase(Activator.FAKE_STORAGE_ROOT_PATH)) {
			bIsDirectory = true;
			return;
		}
		// Whole-string endsWith tests: a fixed directory sets no app fields, so getDB has no
		// appUID to resolve.
		if (path.endsWith("p1") ||
				path.endsWith("applications.compiled") ||
				(path.endsWith("applications") && !path.contains("applications.compiled"))) {
				// one of the fixed directories of the virtual tree
				bIsDirectory = true;
		}
		else {
			// Compiled tree: the element after p1 is the app id, used as is; bIsNSF stays false,
			// so the design filename is chosen below.
			if (path.contains("applications.compiled")) {
				while (pathIt.hasNext()) {
					pathElt = pathIt.next();
					if (pathElt.equalsIgnoreCase("p1"))
						break;
				}
				appUID = pathIt.next();
			}
			else if (splitPath.contains("preview")) {
				bIsNSF = true;
				bIsPreview = true;
				while (pathIt.hasNext()) {
					pathElt = pathIt.next();
					if (pathElt.equalsIgnoreCase("preview"))
						break;
				}
				if (pathIt.hasNext()) {
					pathElt = pathIt.next();
					appUID = pathElt;
					if (pathElt.startsWith("_")) {
						appUID = pathElt.substring(1);
					}
					appUID = appUID.replace("_", "-");
					if (pathIt.hasNext()) {
						fileResourcePath = pathIt.next();
						splitDomPath.add(fileResourcePath);
					}
				}
			}
			else if (path.contains("applications")) {
				bIsNSF = true;
				while (pathIt.hasNext()) {
					pathElt = pathIt.next();
					if (pathElt.equalsIgnoreCase("p1"))
						break;
				}
				if (pathIt.hasNext()) {
					//get appUID which can be:
					// a) something like 9A19754ADBB00EB78525751F00130472
					// b) a user preview id starting with CN=... and ending in __preview-<n>-<n>
					// c) _62dcc59d752d4bbd9575c95756804f5e
					// d) _c0717de196754ac18a0551e9a335234c__preview-1492-662 (normal preview)
					pathElt = pathIt.next(); //a), b) or c) or d)
					if (pathElt.startsWith("_")){
						appUID = pathElt.substring(1);
					}
					else if (pathElt.startsWith("CN")) {
						bIsPreview = true;
						int previewLoc = pathElt.indexOf("__preview");
						appUID = pathElt.substring(0, previewLoc-1);
						int divider = appUID.indexOf("__");
						String userID = null;
						if (divider != -1) {
							userID = appUID.substring(0, divider-2);
							appUID = appUID.substring(divider+2);
							fileResourcePath = userID;
						}
					}
					// Underscores become hyphens for every form, e.g. "_ab_cd" gives "ab-cd".
					appUID = appUID.replace("_", "-");
				}
			}
			else if (path.contains("WEB-INF")) {
				// The resource path is seeded with "WEB-INF" here, and the loop below appends
				// whatever elements follow the app element.
				bIsNSF = true;
				while (pathIt.hasNext()) {
					pathElt = pathIt.next();
					if (pathElt.equalsIgnoreCase("p1"))
						break;
				}
				if ((pathIt.hasNext())&&((pathElt!=null)&&(pathElt.equalsIgnoreCase("p1")))) {
					appUID = pathIt.next();
					appUID = appUID.substring(1);
					if (appUID != null) {
						appUID = appUID.replace("_", "-");
						fileResourcePath = "WEB-INF";
						splitDomPath.add("WEB-INF");
					}
				}
			}
			else if (path.contains("preferences")) {
				// The app id is the element after "app", kept without underscore stripping or
				// hyphen conversion.
				bIsNSF = true;
				while (pathIt.hasNext()) {
					pathElt = pathIt.next();
					if (pathElt.equalsIgnoreCase("app"))
						break;
				}
				if (pathIt.hasNext()) {
					appUID = pathIt.next();
				}
			}
			else if (path.contains("accessDocs")) {
				// An element such as "abc_access.xml" gives appUID "abc" and resource path
				// "accessDocs/access.xml"; without that suffix appUID stays null and no dbName is
				// set.
				bIsNSF = true;
				while (pathIt.hasNext()) {
					pathElt = pathIt.next();
					if (pathElt.equalsIgnoreCase("accessDocs"))
						break;
				}
				if ((pathElt!=null)&&(pathIt.hasNext())) {
					fileResourcePath = "accessDocs";
					splitDomPath.add("accessDocs");
					pathElt = pathIt.next();
					int suffixLoc = pathElt.indexOf("_access.xml");
					if (suffixLoc != -1) {
						appUID = pathElt.substring(0,suffixLoc);
						fileResourcePath = fileResourcePath.concat("/access.xml");
						splitDomPath.add("access.xml");
					}
				}
			}

			// Remaining elements are joined with "/" whatever the platform separator is, e.g.
			// [WEB-INF, sub, a.xml] gives "WEB-INF/sub/a.xml".
			while (pathIt.hasNext()) {
				pathElt = pathIt.next();
				splitDomPath.add(pathElt);
				fileResourcePath = (fileResourcePath == null ? pathElt : fileResourcePath.concat("/" + pathElt));
			}

			// Preview takes priority over deployed NSF, and both take priority over the design
			// template, e.g. bIsNSF with bIsPreview picks the preview filename.
			if (appUID != null) {
				if (bIsPreview)
					dbName = NSFUtils.getPreviewAppFilename(appUID);
				else if (bIsNSF)
					dbName = NSFUtils.getDeployedAppFilename(appUID);
				else
					dbName = NSFUtils.getDesignAppFilename(appUID);
			}
		}
	}


	/**
	 * Uses the default file system, so separators follow the platform running the code.
	 */
	protected static ArrayList<String> getPaths(String path) {
		final ArrayList<String> pathElts = new ArrayList<String>();
		Path realPath = Paths.get(path);
		realPath.forEach(p -> pathElts.add(p.toString()) );
		return pathElts;
	}


	public String getAppUID() {
		return appUID;
	}

	public boolean getIsNSF() {
		return bIsNSF;
	}

	/**
	 * Returns null when there is no database or resource path. Callers in this class recycle the
	 * returned note themselves.
	 */
	public NotesNote getFileNote(boolean bCreateIfNecessary) {

		NotesNote fileNote = null;
		NotesDatabase ndb = getDB();
		if (ndb != null && fileResourcePath != null) {
			try {
				fileNote = FileAccess.getFileByPath(ndb, fileResourcePath);
				if (fileNote == null) {
					// retry with backslash as the path delimiter
					if (fileResourcePath.indexOf("/") != 0) {
						String otherWay = fileResourcePath.replace('/','\\');
						fileNote = FileAccess.getFileByPath(ndb, otherWay);
						if (fileNote != null)
							fileResourcePath = otherWay;
					}
					// A note is created only after both spellings miss and only on request.
					if (fileNote == null && bCreateIfNecessary) {
						fileNote = createFileNote();
					}
				}
			}
			catch (NotesAPIException ex) { throw new ServicesPlatformException(ex); }
		}
		return fileNote;
	}

	/**
	 * Only reached from getFileNote after its null check, so fileResourcePath is non-null here.
	 */
	private NotesNote createFileNote() {

		NotesNote fileNote = null;
		NotesDatabase ndb = getDB();
		if (ndb != null) {

			String designFlags = "g3456789P";
			try {
				fileNote = ndb.createNote();
				// extra design flag: '>' for HTML, '~' for groovy
				if (fileResourcePath.contains(".html"))
					designFlags += '>';
				else if (fileResourcePath.contains(".groovy"))
					designFlags += '~';

				fileNote.initAsFile(designFlags);
				fileNote.setItemText("$DesignerVersion", "8.5.3");
				fileNote.setItemText("$MimeCharSet", "UTF-8");
				fileNote.setItemText("$FlagsExt", "V");
			}
			catch (NotesAPIException ex) { throw new ServicesPlatformException(ex); }
		}
		return fileNote;
	}

	public String getDominoFileName() {
		return fileResourcePath;
	}

	/**
	 * Returns true without doing anything; in a database, directories exist only as prefixes of
	 * note titles, as listFilesInDbDirectory shows.
	 */
	public boolean mkdir() {
		return true;
	}

	public boolean mkdirs() {
		return true;
	}

	@Override
	public boolean exists() {
		// Checked once per instance; delete in this class does not reset the cached value.
		if (iExists == 0) {
			checkExists();
		}

		if (iExists == 1) {
			return true;
		}
		return false;
	}

	public boolean canRead() {
		return (exists());
	}

	public boolean canWrite() {
		return (exists());
	}

	@Override
	public boolean delete() {
		return delete(true);
	}

	/**
	 * Renaming is not supported and always reports failure.
	 */
	public boolean renameTo(IStorageFile targetFile) {
		return false;
	}

	/**
	 * Deletes every file-resource note whose title is the path or lies under it, e.g. "WEB-INF"
	 * matches "WEB-INF" and "WEB-INF/a.xml" but not "WEB-INFX/a.xml".
	 */
	public boolean deleteTree() {

		NotesDatabase ndb = getDB();

		if (ndb == null) {
			return true; // file does not exist anyway!
		}

		try {
			NotesCollection nc = ndb.designOpenCollection(false, 0);
			NotesIterator it = nc.readEntries(32773, 0, 32);

			// IDs are gathered first and deleted only after the collection and iterator are
			// recycled, so no note is deleted during the scan.
			ArrayList<Integer> doomedIDs = new ArrayList<Integer>();

			while (it.hasNext()) {
				NotesCollectionEntry entry = (NotesCollectionEntry ) it.next();
				String itemValue = entry.getItemValueAsString("$Flags");
				String extValue = entry.getItemValueAsString("$FlagsExt");

				// design note of a file resource
				if (entry.getNoteClass() == 4 &&
						itemValue.indexOf('g') != -1 &&
						extValue.indexOf("V") != -1) {

					String frTitle = entry.getItemValueAsString("$TITLE");
					if (fileResourcePath != null ) {
						// The path itself and what lies below it. A null fileResourcePath deletes
						// nothing, even though the method returns true.
						if (frTitle.equals(fileResourcePath) || frTitle.startsWith(fileResourcePath + "/"))
							doomedIDs.add(entry.getNoteID());
					}
				}
				entry.recycle();
			}
			it.recycle();
			nc.recycle();

			Iterator<Integer> it2 = doomedIDs.iterator();
			while (it2.hasNext()) {
				ndb.deleteNote(it2.next().intValue());
			}
		}
		catch (NotesAPIException ex) { throw new ServicesPlatformException(ex); }
		return true;
	}

	/**
	 * Directories delegate to deleteTree. Files are looked up without creating them, and a missing
	 * note counts as success.
	 */
	public boolean delete(boolean pAllVersions) {

		if (bIsDirectory) {
			return deleteTree();
		}

		NotesDatabase ndb = getDB();
		NotesNote fileNote = getFileNote(false);
		if (fileNote == null) {
			return true; // file does not exist anyway!
		}

		try {
			int noteID = fileNote.getNoteId();
			ndb.deleteNote(noteID);
			fileNote.recycle();
		}
		catch (NotesAPIException ex) { throw new ServicesPlatformException(ex); }

		return true;
	}

	public boolean isFile() {
		return !bIsDirectory;
	}

	public boolean isDirectory() {
		return bIsDirectory;
	}

	/**
	 * Passing false leaves the cached state unchanged.
	 */
	public void setExists(boolean bExists) {
		if (bExists) {
			iExists = 1;
		}
	}

	/**
	 * Without a database, names come from the fixed virtual tree or a server scan; with one, they
	 * come from note titles under splitDomPath. When storageFiles is given, each name becomes a
	 * child built relative to this file, with this file's elevation.
	 */
	private String[] getFilesInDirectory(FilenameFilter filter,
			List<IStorageFile> storageFiles) {

		NotesDatabase ndb = getDB();
		ArrayList<String> matches = new ArrayList<String>();

		if (ndb == null) {
			// no database behind this path: list the virtual directories
			if (mFile.getPath().equals(Activator.FAKE_STORAGE_ROOT_PATH)) {
				matches.add("applications");
				matches.add("applications.compiled");
			}
			else if (mFile.getPath().endsWith("applications.compiled") ||
					(mFile.getPath().endsWith("applications") && !mFile.getPath().contains("applications.compiled"))) {
				matches.add("p1");
			}
			else if (mFile.getPath().endsWith("p1")) {
				// look at all databases on the file-system to find preview
				// and deployed .nsf's
				boolean isDeployedAppDir = mFile.getPath().endsWith("applications" + File.separatorChar + "p1");
				if (isDeployedAppDir) {
					// deployed directory
					matches.add("preview");
				}
				int dbType = isDeployedAppDir ? DbDirectory.DATABASE : DbDirectory.TEMPLATE;
				matches.addAll(listVoltDbs("volt", bIsElevated, dbType));
			}
			else if (mFile.getPath().endsWith("preview")) {
				// get all the preview databases
				matches.addAll(listVoltDbs("volt" + File.separator + "preview", bIsElevated, DbDirectory.DATABASE));
			}
		}
		else {
			// pick out all the files in the directory
			matches.addAll(listFilesInDbDirectory(ndb, splitDomPath));
		}

		if (storageFiles != null) {
			for (String match : matches) {
				storageFiles.add(new DStorageFile(this, match));
			}
		}

		return matches.toArray(new String[0]);
	}

	/**
	 * Lists only direct children of pBasePath. With base "volt" (1 part), "volt/ab-cd.nsf" has 2
	 * parts and matches, while "volt/preview/x.nsf" has 3 and does not.
	 */
	private static List<String> listVoltDbs(String pBasePath, boolean pIsElevated, int dbType) {
		List<String> results = new ArrayList<String>();

		sLog.debug("looking at all databases on the file-system to find preview and deployed .nsf's");

		// Only the elevated session is obtained here, so the finally block recycles only that one
		// and leaves the user session from ContextInfo open.
		Session session = pIsElevated
		? NSFUtils.getElevatedSession() : ContextInfo.getUserSession();

		DbDirectory dbDirectory = null;
		Database db = null;
		try {
			dbDirectory = session.getDbDirectory(null);
			db = dbDirectory.getFirstDatabase(dbType);
			while (db != null) {
				boolean isOpen = db.isOpen();

				// The separator is escaped so a Windows backslash is still a valid regex.
				String[] basePathParts = pBasePath.split("\\" + File.separator);
				String[] dbPathParts = db.getFilePath().split("\\" + File.separator);

				boolean isMatch =
						(dbPathParts.length == basePathParts.length + 1) &&
						db.getFilePath().startsWith(pBasePath) &&
						!db.getFileName().startsWith("VoltBuilder") &&
						!db.getFileName().startsWith("VoltConfig") &&
						!db.getFileName().startsWith("VoltAppHistory") &&
						!db.getFileName().startsWith("VoltApp");

				if (isMatch) {
					String fileExt = ((dbType == DbDirectory.DATABASE) ? ".nsf" : ".ntf");
					// A database "ab-cd.nsf" becomes "_ab_cd", the form the path parser turns back
					// into "ab-cd"; a template "ab-cd.ntf" is listed as "ab-cd".
					String appUid = db.getFileName().substring(0, db.getFileName().indexOf(fileExt));
					if (dbType == DbDirectory.DATABASE) {
						// convert to app-uid
						String internalAppUid = "_" + appUid.replaceAll("-", "_");
						results.add(internalAppUid);
					} else {
						results.add(appUid);
					}
				}
				// Logs when walking the directory left a previously closed database open.
				if (!isOpen && db.isOpen()) {
					sLog.warn("database has been unintentionally opened: " + db.getFilePath());
				}
				db.recycle();
				db = dbDirectory.getNextDatabase();
			}
		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		} finally {
			NSFUtils.safeRecycle(dbDirectory);
			if (pIsElevated) {
				NSFUtils.safeRecycle(session);
			}
		}

		return results;
	}

	/**
	 * With no path parts, returns the distinct first element of each title. Otherwise it returns
	 * the element just past the prefix, e.g. parts [WEB-INF] with titles "WEB-INF/a.xml" and
	 * "web-inf/sub/b.xml" give ["a.xml", "sub"], since prefixes match case-insensitively.
	 */
	private static List<String> listFilesInDbDirectory(NotesDatabase ndb,
			List<String> pathParts) {

		List<String> results = new ArrayList<String>();
		int numPathParts = pathParts.size();

		try {
			NotesCollection nc = ndb.designOpenCollection(false, 0);
			NotesIterator it = nc.readEntries(32773, 0, 32);

			while (it.hasNext()) {
				NotesCollectionEntry entry = (NotesCollectionEntry) it.next();
				String itemValue = entry.getItemValueAsString("$Flags");
				String extValue = entry.getItemValueAsString("$FlagsExt");

				// design note of a file resource
				if (entry.getNoteClass() == 4 &&
						itemValue.indexOf('g') != -1 &&
						extValue.indexOf("V") != -1) {

					String frTitle = entry.getItemValueAsString("$TITLE");
					ArrayList<String> splitFRTitle = getPaths(frTitle);
					if (pathParts.isEmpty()) {
						if (!results.contains(splitFRTitle.get(0))) {
							results.add(splitFRTitle.get(0));
						}
					}
					else {
						int frPathCount = splitFRTitle.size();
						String node = null;
						boolean bMatches = true;
						// Titles no longer than the prefix are the directory itself or a sibling
						// and add nothing.
						if (frPathCount > numPathParts) {
							for (int i = 0; i < numPathParts; i++) {
								if (!StringUtils.equalsIgnoreCase(splitFRTitle.get(i), pathParts.get(i))) {
									bMatches = false;
									break;
								}
							}
							if (bMatches) {
								node = splitFRTitle.get(numPathParts);
								if (!results.contains(node)) results.add(node);
							}
						}
					}
				}
				entry.recycle();
			}
			it.recycle();
			nc.recycle();
		}
		catch (NotesAPIException ex) { throw new ServicesPlatformException(ex);}

		return results;
	}

	/**
	 * Directories and paths without a resource part exist when a database is reachable and the
	 * session reports dbName present; files exist when their note is found without creating it.
	 */
	protected void checkExists() {

		try {
			if (fileResourcePath == null || bIsDirectory) {

				if (fileResourcePath != null && fileResourcePath.indexOf("mobile") != -1) {
					// a mobile path is treated as not existing
					iExists = -1;
				}
				else {

					// a directory that has been requested
					NotesDatabase ndb = getDB();
					boolean bExists = false;
					if (ndb != null) {
						NotesSession
						ns = getNotesSession();
						if (ns != null) {
							bExists = ns.databaseExists(dbName);
						}
					}
					iExists = bExists ? 1 : -1;
				}
			}
			else {
				NotesNote nn = getFileNote(false);
				iExists = (nn != null ? 1 : -1);
				if (nn != null) {
					nn.recycle();
				}
			}
		}
		catch (NotesAPIException ex) { throw new ServicesPlatformException(ex);}
	}


	public String[] list() {
		return getFilesInDirectory(null, null);
	}

	public String[] list(FilenameFilter filter) {
		return getFilesInDirectory(filter, null);
	}

	@Override
	public IStorageFile[] listStorageFiles() {
		return listStorageFiles(null);
	}

	/**
	 * Returns null for files; a null filter accepts every child.
	 */
	public IStorageFile[] listStorageFiles(StorageFileFilter pFilter) {

		if (!bIsDirectory) {
			return null;
		}

		List<IStorageFile> acceptedList = new ArrayList<IStorageFile>();
		List<IStorageFile> screenedList = new ArrayList<IStorageFile>();

		getFilesInDirectory(null, acceptedList);

		Iterator<IStorageFile> it = acceptedList.iterator();
		IStorageFile childFile = null;
		while (it.hasNext()) {
			childFile = it.next();
			if (pFilter == null || pFilter.accept(childFile)) {
				screenedList.add(childFile);
			}
		}

		// The array is typed DStorageFile[], which holds because getFilesInDirectory only builds
		// DStorageFile children.
		IStorageFile[] acceptedArr = new DStorageFile[screenedList.size()];
		acceptedArr = screenedList.toArray(acceptedArr);

		return acceptedArr;
	}

	@Override
	public long lastModified() {

		long lastModTime = 0;
		NotesNote fileNote = getFileNote(false);
		if (fileNote != null) {
			try {
				// Seconds become milliseconds, e.g. 90 gives 90000; the long literal keeps the
				// product in long range. Missing notes report 0.
				lastModTime = fileNote.getModifiedDateTimeSeconds()*1000L;
				fileNote.recycle();
			}
			catch (NotesAPIException ex) { throw new ServicesPlatformException(ex); }
		}
		return lastModTime;
	}

	@Override
	public long length() {

		 NotesNote file = getFileNote(false);
		 if (file != null) {
			 try {
				 // Length comes from the note's $FileSize item, not from the local disk; missing
				 // notes report 0.
				 NotesItem sizeItem = file.getItem("$FileSize");
				 int len = sizeItem.getValueAsInteger();
				 sizeItem.recycle();
				 file.recycle();
				 return len;
			 }
			 catch (NotesAPIException ex) { throw new ServicesPlatformException(ex); }
		 }
		 return 0L;
	}

	private NotesSession getNotesSession() {
		// Asks NSFUtils for a manager on every call, using the same keys as getDB.
		DDesignDBManager ddb =
				NSFUtils.getDDBManager(appUID, false, null, bIsNSF, bIsPreview, bIsElevated);
				if (ddb == null) return null;
				return ddb.getNotesSession();
	}

	private NotesDatabase getDB() {
		// Returns null when NSFUtils has no manager for this app and flag combination, which the
		// callers treat as no database.
		DDesignDBManager ddb =
				NSFUtils.getDDBManager(appUID, false, null, bIsNSF, bIsPreview, bIsElevated);
				if (ddb == null) return null;
				return ddb.getNotesDatabase();
	}

	public InputStream getInputStream() {

		InputStream is = null;

		// Returns null when the note is not found.
		NotesNote dNote = getFileNote(false);
		if (dNote != null) {
			try {
				is = FileAccess.readFileContentAsInputStream(dNote);
				dNote.recycle();
			}
			catch (NotesAPIException ex) { throw new ServicesPlatformException(ex); }
		}
		return is;
	}

	public OutputStream getOutputStream() {
		// Writing is delegated to DOutputStream, which receives this file.
		return new DOutputStream(this);
	}

	@Override
	public File getFile() {
		return mFile;
	}

	@Override
	public String toString() {
		return mFile.toString();
	}

	public boolean isAbsolute() {
		return mFile.isAbsolute();
	}

	public URI toURI() {
		return mFile.toURI();
	}

	public String getParent() {
		try {
			// Canonical, unlike getParentFile, which returns the parent as stored.
			return mFile.getParentFile().getCanonicalPath();
		} catch (IOException ex) { throw new ServicesPlatformException(ex); }
	}

	public File getParentFile() {
		return mFile.getParentFile();
	}

	@Override
	public String getName() {
		return mFile.getName();
	}

	public String getVersion() {
		// Fixed version string.
		return "1";
	}

	public boolean createNewFile() throws IOException {
		return true;
	}

	public void touch() {
		try {
			// Touches the local disk path through commons-io, not a Domino note.
			FileUtils.touch(mFile);
		} catch (IOException ex) { throw new ServicesPlatformException(ex); }
	}

	@Override
	public String getPath() {
		try {
			return mFile.getCanonicalPath();
		} catch (IOException ex) { throw new ServicesPlatformException(ex); }
	}

	@Override
	public boolean equals(Object o) {
		// Equality uses only the path, so elevation and the derived flags do not count; hashCode
		// agrees because it also hashes only mFile.
		if (o instanceof DStorageFile) {
			DStorageFile otherFile = (DStorageFile) o;
			return mFile.equals(otherFile.getFile());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return 23 + mFile.hashCode();
	}

	public String getCMISPath() {
		// Not supported here.
		throw new NotImplementedException();
	}

}
