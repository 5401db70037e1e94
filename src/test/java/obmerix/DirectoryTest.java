/*
 * Tests the member manager and the directory services against the person and group documents of
 * names.nsf. The host is started once for the class, and each test runs with an aadmin session
 * bound to the context. Tests that need their own data add documents through directoryDoc, using
 * names from fresh so that one test's documents do not clash with another's. Lookups call
 * IMemberManager directly, while the service tests POST JSON to the invoke endpoint as buser and
 * check the JSON answer as text. Results are compared as sorted ID sets from ids, so the order a
 * lookup returns is never asserted.
 */
package obmerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.domino.osgi.core.context.ContextInfo;
import com.ibm.form.nitro.service.model.impl.RootModelImpl;
import com.ibm.form.nitro.service.model.members.IExternalGroup;
import com.ibm.form.nitro.service.model.members.IExternalMember;
import com.ibm.form.nitro.service.model.members.IExternalMemberProperty;
import com.ibm.form.nitro.service.model.members.IExternalMemberType;
import com.ibm.form.nitro.service.model.members.IExternalUser;
import com.ibm.form.nitro.service.model.members.IMemberManager;

import lotus.domino.standin.Db;
import lotus.domino.standin.Note;
import lotus.domino.standin.NoteItem;
import lotus.domino.standin.Server;
import obmerix.impl.members.DMemberManager;

/** Directory lookup of people and groups, and directory services for forms. */
public class DirectoryTest {
	/**
	 * Base-36 text of the nano time at class load, shared by every name that fresh makes in this
	 * run.
	 */
	private static final String sRun = Long.toString(System.nanoTime(), 36);
	/**
	 * Counter behind fresh; it is only incremented inside the synchronized method, so two threads
	 * cannot get the same number.
	 */
	private static int sSeq;

	/**
	 * Fetched again before each test, after that test's session is bound.
	 */
	private IMemberManager mManager;

	@BeforeClass
	public static void startAndWaitForSettings() throws Exception {
		// Host.get starts the program on its first call only; later test classes reuse the same
		// instance.
		Host.get();
		// the config poller applies the settings (Internet mail addresses, caches) right after the start
		for (int i = 0; i < 300 && !RootModelImpl.sConfig.isUseDominoInternetMail(); i++) {
			Thread.sleep(100);
		}
	}

	@Before
	public void signIn() {
		// The session is bound to the context before the member manager is fetched, so the test's
		// lookups run as aadmin.
		ContextInfo.setUserSession(Server.get().openSession("aadmin", false));
		mManager = Activator.sRootModel.getMemberManager();
	}

	@After
	public void signOut() {
		// Unbinds the session so that nothing carries over into the next test on this thread.
		ContextInfo.setUserSession(null);
	}

	/**
	 * With sRun "k3" and sSeq at 4, fresh("Pat") gives "Patk35". Synchronized keeps the read and
	 * increment of sSeq in one step.
	 */
	private static synchronized String fresh(String pPrefix) {
		return pPrefix + sRun + (++sSeq);
	}

	/** A person or group document in the stand-in's names.nsf: item, value ("|" separates list values), ... */
	private static void directoryDoc(String... pItems) {
		// Documents are saved straight into the server's names.nsf, so directory lookups see them
		// with no import step.
		Db names = Server.get().getDb("names.nsf");
		Note doc = names.newNote(Note.DOCUMENT);
		// Arguments come in item/value pairs. An odd count throws ArrayIndexOutOfBoundsException
		// when reading pItems[i + 1].
		for (int i = 0; i < pItems.length; i += 2) {
			// The value is split on a literal pipe, so "a|b" becomes the list [a, b]. Because
			// String.split drops trailing empty strings, "a|" gives just [a].
			doc.setItem(pItems[i], NoteItem.TEXT, new ArrayList<Object>(Arrays.asList(pItems[i + 1].split("\\|"))));
		}
		names.save(doc);
	}

	private static Set<String> ids(Iterable<? extends IExternalMember> pMembers) {
		// A TreeSet sorts the IDs and collapses duplicates, and equals between sets ignores order,
		// so comparing with Set.of works.
		Set<String> ids = new TreeSet<String>();
		for (IExternalMember member : pMembers) {
			ids.add(member.getID());
		}
		return ids;
	}

	private static String invoke(String pServiceId, String pParameters) throws Exception {
		// Posted as buser. Host.http adds the /volt-apps prefix because the path does not start
		// with /run/.
		String[] answer = Host.http("POST", "/secure/org/services/invoke/" + pServiceId, "buser", pParameters);
		// The body is the failure message, so a non-200 status shows the server's answer.
		assertEquals(answer[1], "200", answer[0]);
		return answer[1];
	}

	@Test
	public void memberManagerFindsPeopleGroupsAndNestedMembership() {
		Map<String, String> criteria = new HashMap<String, String>();
		criteria.put("id", "Carol Reader");
		// Searches users by the id key, asking for department as an extra property and capping the
		// results at 10.
		Set<IExternalMember> found = mManager.search(IExternalMemberType.USER, criteria, new HashSet<String>(Arrays.asList("department")), null, null, 10, null).getResults();
		assertEquals(Set.of("CN=Carol Reader/O=Org"), ids(found));
		IExternalMember carol = found.iterator().next();
		assertEquals("Finance", carol.getProperty(IExternalMemberProperty.department));
		// The email is present even though only department was requested.
		assertEquals("carol.reader@org.example", carol.getProperty(IExternalMemberProperty.email));

		// getUserByEmailAddress is called on the concrete DMemberManager, so the cast ties this
		// test to that implementation.
		IExternalUser bob = ((DMemberManager) mManager).getUserByEmailAddress("bob.user@org.example", new HashSet<String>(Arrays.asList("jobTitle")));
		assertEquals("CN=Bob User/O=Org", bob.getID());
		assertEquals("Analyst", bob.getProperty(IExternalMemberProperty.jobTitle));

		IExternalUser reader = mManager.getUserByIdentifier("CN=Carol Reader/O=Org", new HashSet<String>());
		// The group is named in lower case here but is "Staff" in the directory, so membership
		// matching ignores case.
		assertTrue("Readers is nested in Staff", reader.isMemberOfGroup("staff"));
		assertFalse(reader.isMemberOfGroup("LocalDomainAdmins"));
		// containsAll is used instead of equality, so further groups Carol belongs to do not fail
		// the test.
		assertTrue(ids(reader.getGroups(null, null, null, true, 0, null).getResults()).containsAll(Set.of("Readers", "Staff")));

		IExternalGroup staff = mManager.getGroupByIdentifier("Staff", new HashSet<String>(Arrays.asList("description")));
		assertEquals("Everyone in the organization (holds the group Readers)", staff.getProperty(IExternalMemberProperty.description));
		// getChildren returns both users and the nested group Readers, while getGroupChildren
		// below returns only the group.
		assertEquals(Set.of("CN=Ada Admin/O=Org", "CN=Bob User/O=Org", "CN=Carol Reader/O=Org", "Readers"), ids(staff.getChildren(null, null, null, 0, null).getResults()));
		assertEquals(Set.of("Readers"), ids(staff.getGroupChildren(null, null, null, 0, null).getResults()));
	}

	@Test
	public void searchKeepsToIndexedKeysAndTheRequestedType() {
		Map<String, String> criteria = new HashMap<String, String>();
		criteria.put("jobTitle", "Analyst");
		criteria.put("email", "CN=Bob User/O=Org");
		// jobTitle is not a search key, and the email criterion holds a distinguished name rather
		// than an address, so the search returns nothing.
		assertTrue("no indexed key, no valid search string", mManager.search(IExternalMemberType.USER, criteria, null, null, null, 10, null).getResults().isEmpty());
		criteria.clear();
		criteria.put("displayName", "Staff");
		// The same displayName finds nothing as a USER and finds the group when the type is GROUP.
		assertTrue(mManager.search(IExternalMemberType.USER, criteria, null, null, null, 10, null).getResults().isEmpty());
		assertEquals(Set.of("Staff"), ids(mManager.search(IExternalMemberType.GROUP, criteria, null, null, null, 10, null).getResults()));

		Map<String, String> groupCriteria = new HashMap<String, String>();
		groupCriteria.put("id", "Readers");
		// The criteria map is reused; putting displayName again replaces "Staff" with "Bob".
		criteria.put("displayName", "Bob");
		// The nine-argument search takes user and group criteria at once and returns both kinds in
		// one result.
		assertEquals(Set.of("CN=Bob User/O=Org", "Readers"),
				ids(((DMemberManager) mManager).search(criteria, groupCriteria, null, null, null, null, null, 10, null).getResults()));
	}

	@Test
	public void membershipFollowsWildcardsAndNestingAndSkipsDenyLists() {
		// The person is under OU=Lab, which the wildcard member of the lab group selects.
		String person = "CN=" + fresh("Pat") + "/OU=Lab/O=Org";
		String lab = fresh("Lab"), outer = fresh("Outer"), deny = fresh("Deny");
		directoryDoc("Form", "Person", "Type", "Person", "FullName", person, "InternetAddress", fresh("pat") + "@org.example");
		// The member entry is a pattern, not a name, so lab membership is resolved by matching the
		// person's hierarchical name.
		directoryDoc("Form", "Group", "Type", "Group", "ListName", lab, "GroupType", "0", "Members", "*/OU=Lab/O=Org");
		// outer holds lab itself, so Pat reaches outer only through nesting.
		directoryDoc("Form", "Group", "Type", "Group", "ListName", outer, "GroupType", "0", "Members", lab);
		// GroupType "3" lists Pat directly. The assertion below expects this group to be absent
		// from the group lookup.
		directoryDoc("Form", "Group", "Type", "Group", "ListName", deny, "GroupType", "3", "Members", person);

		IExternalUser pat = mManager.getUserByIdentifier(person, new HashSet<String>());
		assertTrue(pat.isMemberOfGroup(lab));
		assertTrue(pat.isMemberOfGroup(outer));
		assertFalse("Bob is not in OU=Lab", mManager.getUserByIdentifier("CN=Bob User/O=Org", new HashSet<String>()).isMemberOfGroup(lab));
		assertNull("deny-access lists are no groups for the forms", mManager.getGroupByIdentifier(deny, new HashSet<String>()));
		// outer's only group child is lab, which shows that the wildcard group is also seen from
		// above.
		assertEquals(Set.of(lab), ids(mManager.getGroupByIdentifier(outer, new HashSet<String>()).getGroupChildren(null, null, null, 0, null).getResults()));

		// two groups held in each other end the walk up and down
		String ping = fresh("Ping"), pong = fresh("Pong"), cy = "CN=" + fresh("Cy") + "/O=Org";
		directoryDoc("Form", "Person", "Type", "Person", "FullName", cy, "InternetAddress", fresh("cy") + "@org.example");
		// ping holds both Cy and pong, and pong holds ping, so the two groups form a cycle.
		directoryDoc("Form", "Group", "Type", "Group", "ListName", ping, "GroupType", "0", "Members", cy + "|" + pong);
		directoryDoc("Form", "Group", "Type", "Group", "ListName", pong, "GroupType", "0", "Members", ping);
		// Cy is in pong only through ping, so this lookup must walk up through the cycle and stop.
		assertTrue(mManager.getUserByIdentifier(cy, new HashSet<String>()).isMemberOfGroup(pong));
		// The walk down from pong goes through ping to Cy and yields Cy once, even though ping
		// leads back to pong.
		assertEquals(Set.of(cy), ids(mManager.getGroupByIdentifier(pong, new HashSet<String>()).getUserChildren(null, null, null, 0, null).getResults()));
	}

	@Test
	public void groupsMembersAndAddressesComeFromTheCachesOnceLookedUp() {
		String person = "CN=" + fresh("Kim") + "/O=Org";
		String group = fresh("Team"), later = fresh("Later");
		directoryDoc("Form", "Person", "Type", "Person", "FullName", person, "InternetAddress", "kim@org.example");
		directoryDoc("Form", "Group", "Type", "Group", "ListName", group, "GroupType", "0", "Members", person);
		// The first lookups here fill the caches for the person's groups, the group's members and
		// the address.
		assertTrue(mManager.getUserByIdentifier(person, new HashSet<String>()).isMemberOfGroup(group));
		assertEquals(Set.of(person), ids(mManager.getGroupByIdentifier(group, new HashSet<String>()).getUserChildren(null, null, null, 0, null).getResults()));

		// The new group lists Kim, but it is saved only after Kim's groups were already looked up.
		directoryDoc("Form", "Group", "Type", "Group", "ListName", later, "GroupType", "0", "Members", person);
		Note kim = null;
		// Finds Kim's document by FullName; if several matched, the last one would be kept.
		for (Note doc : Server.get().getDb("names.nsf").getNotes()) {
			if (doc.getText("FullName").equals(person)) {
				kim = doc;
			}
		}
		// Changes the address on the note in memory without calling save.
		kim.setItem("InternetAddress", NoteItem.TEXT, new ArrayList<Object>(List.of("kim.new@org.example")));
		IExternalUser again = mManager.getUserByIdentifier(person, new HashSet<String>());
		// A fresh user object still reports the groups from before, so the later group is not
		// seen.
		assertFalse("groups cached", again.isMemberOfGroup(later));
		assertEquals("address cached", "kim@org.example", again.getProperty(IExternalMemberProperty.email));
		assertEquals("members cached", Set.of(person), ids(mManager.getGroupByIdentifier(group, new HashSet<String>()).getUserChildren(null, null, null, 0, null).getResults()));
	}

	@Test
	public void eachDirectoryServiceAnswersThroughTheServiceManager() throws Exception {
		String user = invoke("getUserByIdentifier__dominoDirectory", "{\"nameOrEmail\":\"bob.user@org.example\"}");
		// The answer carries both the full distinguished name as id and the shorter "Bob User/Org"
		// as loginName.
		assertTrue(user, user.contains("\"foundMatches\":true") && user.contains("\"id\":\"CN=Bob User/O=Org\"") && user.contains("\"loginName\":\"Bob User/Org\"")
				&& user.contains("\"jobTitle\":\"Analyst\""));
		String group = invoke("getGroupByName__dominoDirectory", "{\"name\":\"Readers\"}");
		assertTrue(group, group.contains("\"foundMatches\":true") && group.contains("\"description\":\"People who read\""));
		// Carol is in Staff only through Readers, so the service also follows nesting.
		assertTrue(invoke("isUserInGroup__dominoDirectory", "{\"nameOrEmail\":\"carol.reader@org.example\",\"groupName\":\"Staff\"}").contains("\"result\":true"));
		String search = invoke("searchUsers__dominoDirectory", "{\"keyword\":\"Carol\"}");
		assertTrue(search, search.contains("\"usersList\":[{") && search.contains("\"id\":\"CN=Carol Reader/O=Org\"") && search.contains("\"foundMatches\":true"));

		String person = "CN=" + fresh("Max") + "/O=Org";
		// The Manager item holds Ada's distinguished name, which is the link the related-user
		// service follows below.
		directoryDoc("Form", "Person", "Type", "Person", "FullName", person, "InternetAddress", fresh("max") + "@org.example", "Manager", "CN=Ada Admin/O=Org");
		String related = invoke("getRelatedUserByAttribute__dominoDirectory", "{\"nameOrEmail\":\"" + person + "\",\"attributeName\":\"Manager\"}");
		// The answer describes Ada, including her job title, rather than the person who was asked
		// about.
		assertTrue(related, related.contains("\"id\":\"CN=Ada Admin/O=Org\"") && related.contains("\"jobTitle\":\"Administrator\""));
	}

	@Test
	public void directoryServicesCheckTheirInputsAndNameMatches() throws Exception {
		// groupName is left out. The HTTP status is still 200, as invoke checks, while the body
		// carries status 400 and the message.
		String missing = invoke("isUserInGroup__dominoDirectory", "{\"nameOrEmail\":\"carol.reader@org.example\"}");
		assertTrue(missing, missing.contains("\"status\":400") && missing.contains("CLFNI3000E: The inbound parameter groupName is missing."));
		// An empty name is not an error; it answers 200 with no match.
		String empty = invoke("getGroupByName__dominoDirectory", "{\"name\":\"\"}");
		assertTrue(empty, empty.contains("\"status\":200") && empty.contains("\"foundMatches\":false"));
		assertTrue(invoke("isUserInGroup__dominoDirectory", "{\"nameOrEmail\":\"bob.user@org.example\",\"groupName\":\"Readers\"}").contains("\"result\":false"));
		assertTrue("common name", invoke("getUserByIdentifier__dominoDirectory", "{\"nameOrEmail\":\"Carol Reader\"}").contains("\"foundMatches\":true"));
		// A plain lookup needs the whole name, so "Caro" finds no one, although the keyword search
		// found Carol.
		assertTrue("a prefix finds in a search only", invoke("getUserByIdentifier__dominoDirectory", "{\"nameOrEmail\":\"Caro\"}").contains("\"foundMatches\":false"));

		String last = fresh("Zed");
		// Both people share the same fresh last name, so a search on it must return both.
		directoryDoc("Form", "Person", "Type", "Person", "FullName", "CN=Ann " + last + "/O=Org", "LastName", last, "FirstName", "Ann");
		directoryDoc("Form", "Person", "Type", "Person", "FullName", "CN=Ben " + last + "/O=Org", "LastName", last, "FirstName", "Ben");
		String both = invoke("searchUsers__dominoDirectory", "{\"keyword\":\"" + last + "\"}");
		assertTrue(both, both.contains("\"firstName\":\"Ann\"") && both.contains("\"firstName\":\"Ben\""));
	}

	@Test
	public void aFurtherFullNameValueNamesThePerson() throws Exception {
		// Per the test name, the login name buser resolves to Bob through a further value of his
		// FullName item.
		assertTrue(invoke("getUserByIdentifier__dominoDirectory", "{\"nameOrEmail\":\"buser\"}").contains("\"foundMatches\":true"));
		// Once resolved through that value, the person is also found to be in Staff.
		assertTrue(invoke("isUserInGroup__dominoDirectory", "{\"nameOrEmail\":\"buser\",\"groupName\":\"Staff\"}").contains("\"result\":true"));
	}
}
