/*
 * Tests the storage files and view preferences against per-test app databases. Storage paths are
 * resolved from the factory root and are read and written as aadmin through Host.as. The resulting
 * notes are then checked directly in the server's databases. View preferences are driven through
 * HTTP calls and read back both over HTTP and from the deployed database's profile.
 */
package obmerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

import com.ibm.form.nitro.service.storage.IStorageFile;
import com.ibm.form.nitro.service.storage.StorageFileFactory;

import lotus.domino.standin.Note;
import lotus.domino.standin.Server;
import lotus.domino.ACL;
import obmerix.util.AccessUtils;
import obmerix.util.NSFUtils;

public class StorageTest {

	/** A fresh app id with its deployed, design and preview databases. */
	private static String appWithDatabases() throws Exception {
		// A random id gives each test its own databases, so writes in one test cannot show up in
		// another's listings.
		String id = UUID.randomUUID().toString();
		Host.as("aadmin", () -> {
			// the creator manages the deployed database, as a deployment leaves it
			AccessUtils.addCurrentUserToACL(NSFUtils.getDDBManager(id, true, "Storage", true, false).getDatabase(), ACL.LEVEL_MANAGER);
			// The two calls below create the design and preview databases that the storage cases
			// write into.
			NSFUtils.getDDBManager(id, true, "Storage", false, false);
			NSFUtils.getDDBManager(id, true, "Storage", true, true);
			return null;
		});
		return id;
	}

	private static IStorageFile file(String pPath) {
		StorageFileFactory factory = StorageFileFactory.getInstance();
		return factory.createStorageFile(factory.getRoot(), pPath);
	}

	/**
	 * Names are returned in listing order, and the tests compare them with List.of, so that order
	 * matters.
	 */
	private static List<String> names(IStorageFile pDir) {
		List<String> names = new ArrayList<String>();
		for (IStorageFile child : pDir.listStorageFiles()) {
			names.add(child.getName());
		}
		return names;
	}

	/**
	 * A stored file shows up as a form-class note whose $TITLE is its path inside the database;
	 * null means no such note exists.
	 */
	private static Note fileResource(String pDb, String pTitle) {
		for (Note note : Server.get().getDb(pDb).getNotes()) {
			if (note.getNoteClass() == Note.FORM && pTitle.equals(note.getText("$TITLE"))) {
				return note;
			}
		}
		return null;
	}

	@Test
	public void filesAreWrittenListedReadAndDeletedInTheAppDatabases() throws Exception {
		String id = appWithDatabases();
		// This is the folder name an app takes under applications: hyphens become underscores
		// behind a leading underscore, so "ab-cd" gives "_ab_cd".
		String under = "_" + id.replace("-", "_");
		// Each row holds the storage path, the database expected to hold the file, and its $TITLE
		// there. Paths under applications use the underscored id, while those under
		// applications.compiled use the raw id.
		String[][] cases = {
				{ "applications/p1/" + under + "/WEB-INF/js/app.js", "volt/" + id + ".nsf", "WEB-INF/js/app.js" },
				{ "applications/p1/" + under + "/WEB-INF/preview.js", "volt/" + id + ".nsf", "WEB-INF/preview.js" },
				{ "applications.compiled/p1/" + id + "/html/index.html", "volt/" + id + ".ntf", "html/index.html" },
				{ "applications/p1/preview/" + under + "/css/site.css", "volt/preview/" + id + ".nsf", "css/site.css" } };
		for (String[] c : cases) {
			Host.as("aadmin", () -> {
				IStorageFile file = file(c[0]);
				assertFalse(c[0], file.exists());
				try (OutputStream out = StorageFileFactory.getInstance().createStorageFileOutputStream(file)) {
					out.write("content of a file".getBytes(StandardCharsets.UTF_8));
				}
				return null;
			});
			// The note is checked only after try-with-resources has closed the output stream.
			assertNotNull(c[0], fileResource(c[1], c[2]));
			Host.as("aadmin", () -> {
				IStorageFile file = file(c[0]);
				assertTrue(c[0], file.exists());
				// "content of a file" is 17 ASCII characters, so 17 UTF-8 bytes.
				assertEquals(17, file.length());
				try (InputStream in = StorageFileFactory.getInstance().createStorageFileInputStream(file)) {
					assertEquals("content of a file", new String(in.readAllBytes(), StandardCharsets.UTF_8));
				}
				// The parent folder lists only this file. For the second row, WEB-INF no longer
				// lists "js" once app.js is deleted, so folders come only from files that exist.
				assertEquals(List.of(file.getName()), names(file(c[0].substring(0, c[0].lastIndexOf('/')))));
				assertTrue(file.delete());
				return null;
			});
			// Deleting the file also removes its note from the database.
			assertNull(c[0], fileResource(c[1], c[2]));
		}
	}

	@Test
	public void viewPreferencesAreKeptInTheDeployedDatabaseProfile() throws Exception {
		String id = appWithDatabases();
		String path = "/secure/org/app/" + id + "/view/default/preferences/columns";
		// Nothing is stored before the first PUT, so the read gives 404.
		assertEquals("404", Host.http("GET", path, "aadmin", null)[0]);
		assertEquals("204", Host.http("PUT", path, "aadmin", "<columns><column>Name</column></columns>")[0]);
		// The value is kept in the deployed database, in the "viewpref" profile keyed by the view
		// name, in an item named after the preference.
		assertEquals("<columns><column>Name</column></columns>",
				Server.get().getDb("volt/" + id + ".nsf").getProfile("viewpref", "default").getText("columns"));
		String[] back = Host.http("GET", path, "aadmin", null);
		assertEquals("200", back[0]);
		assertEquals("<columns><column>Name</column></columns>", back[1]);
	}

	@Test
	public void emptyWritesKeepPreferencesAndDeletingAllPreferencesKeepsThem() throws Exception {
		String id = appWithDatabases();
		String path = "/secure/org/app/" + id + "/view/default/preferences/";
		Host.http("PUT", path + "sort", "aadmin", "<sort>Name</sort>");
		Host.http("PUT", path + "filter", "aadmin", "<filter/>");
		// An empty body still answers 204 but leaves the stored value unchanged, as the next line
		// checks.
		assertEquals("204", Host.http("PUT", path + "sort", "aadmin", "")[0]);
		assertEquals("<sort>Name</sort>", Host.http("GET", path + "sort", "aadmin", null)[1]);
		assertEquals("<filter/>", Host.http("GET", path + "filter", "aadmin", null)[1]);
		// the default view leaves stored preferences in place when all of an app's are deleted
		assertEquals("204", Host.http("DELETE", "/secure/org/app/" + id + "/view/default/preferences", "aadmin", null)[0]);
		assertEquals("<sort>Name</sort>", Host.http("GET", path + "sort", "aadmin", null)[1]);
		// no deployed database, no preferences
		assertEquals("404", Host.http("GET", "/secure/org/app/" + UUID.randomUUID() + "/view/default/preferences/sort", "aadmin", null)[0]);
	}

	@Test
	public void theTreeListsVirtualFoldersAndAppDatabasesAndAFolderDeleteTakesWhatIsBelow() throws Exception {
		String id = appWithDatabases();
		String app = "applications/p1/_" + id.replace("-", "_");
		Host.as("aadmin", () -> {
			// Two files sit below WEB-INF/x, one of them nested in y. xc.js shares the prefix "x"
			// without being inside that folder, and index.html lies at the app root.
			for (String name : new String[] { "/WEB-INF/x/a.js", "/WEB-INF/x/y/b.js", "/WEB-INF/xc.js", "/index.html" }) {
				try (OutputStream out = StorageFileFactory.getInstance().createStorageFileOutputStream(file(app + name))) {
					out.write('x');
				}
			}
			StorageFileFactory factory = StorageFileFactory.getInstance();
			// The root lists exactly these two top folders.
			assertEquals(List.of("applications", "applications.compiled"), names(factory.getRoot()));
			assertEquals(List.of("p1"), names(file("applications")));
			// Only inclusion is checked here, because p1 can also hold the folders of other apps.
			assertTrue(names(file("applications/p1")).containsAll(List.of("preview", "_" + id.replace("-", "_"))));
			assertTrue(names(file("applications.compiled/p1")).contains(id));
			assertEquals(List.of("WEB-INF", "index.html"), names(file(app)));
			// The folder x appears once even though two files lie below it, and xc.js is not
			// folded into it.
			assertEquals(List.of("x", "xc.js"), names(file(app + "/WEB-INF")));
			// Deleting a folder removes every file below it, including the nested y/b.js, while
			// the sibling xc.js stays.
			assertTrue(file(app + "/WEB-INF/x").delete());
			return null;
		});
		Host.as("aadmin", () -> {
			assertFalse(file(app + "/WEB-INF/x/a.js").exists());
			assertFalse(file(app + "/WEB-INF/x/y/b.js").exists());
			assertTrue(file(app + "/WEB-INF/xc.js").exists());
			// a path whose app has no database: nothing there, nothing to read
			IStorageFile missing = file("applications/p1/_" + UUID.randomUUID().toString().replace("-", "_") + "/a.js");
			assertFalse(missing.exists());
			// A missing file yields a null stream rather than an exception.
			assertNull(StorageFileFactory.getInstance().createStorageFileInputStream(missing));
			return null;
		});
	}
}

