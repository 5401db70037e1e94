/*
 * Tests the REST admin endpoints under the config root, and the credential providers that read
 * what those endpoints store. Each request goes through Host.http, whose answer is an array
 * holding the status code and then the body. The helpers parse bodies, pull the uid of a created
 * entry, build credential bodies, and list or search the arrays in the GET answer of the config
 * root. A stored credential reaches the providers only after ConfigTest.applyConfig runs a poller
 * pass, so tests create, then apply, then look up. Names are made unique with ConfigTest.id so
 * that runs sharing one server don't collide.
 */
package obmerix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.ibm.form.nitro.service.services.IServiceCredentialsProvider;
import com.ibm.form.nitro.service.services.impl.BasicCredentialsProvider;
import com.ibm.json.saj.JSONReader;
import com.ibm.json.saj.JSONValue;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.standin.Note;
import lotus.domino.standin.Server;

/** Service credentials in the config database, and the REST admin of the config database. */
public class ConfigRestTest {
	/**
	 * REST root of the config admin; each request appends /service/cred, /service/description,
	 * /properties or /<uid>.
	 */
	private static final String CONFIG = "/secure/org/config";

	/**
	 * Wraps the reader's raw parse result in a JSONValue so callers can use getObjectValue,
	 * getArrayValue and getStringValue on it.
	 */
	static JSONValue json(String pText) throws Exception {
		return new JSONValue(new JSONReader(new StringReader(pText)).readJSON());
	}

	static String uid(String[] pAnswer) throws Exception {
		// The body is the assertion message, so a failed create shows the server's error text and
		// not only the status.
		assertEquals(pAnswer[1], "200", pAnswer[0]);
		// Expects a JSON object with a string "uid"; for example {"uid":"ABC"} gives "ABC".
		return ((JSONValue) json(pAnswer[1]).getObjectValue().get("uid")).getStringValue();
	}

	/**
	 * Plain concatenation, so arguments must hold no quotes or backslashes. The consumer list has
	 * one name and one blank entry; the first test finds only the named one among the encryption
	 * keys, so the blank is dropped.
	 */
	static String cred(String pAlias, String pUser, String pPassword) {
		return "{\"cAlias\":\"" + pAlias + "\",\"cDescription\":\"for tests\",\"cUserName\":\"" + pUser + "\",\"cPassword\":\"" + pPassword
				+ "\",\"cConsumers\":[\"CN=Bob User/O=Org\",\" \"]}";
	}

	/** The credentials that a fresh instance of a registered provider, configured with the alias, hands out. */
	static Map<String, Object> credentials(String pProvider, String pAlias) throws Exception {
		// A new provider instance on each call, so no configuration carries over from an earlier
		// lookup.
		IServiceCredentialsProvider provider = ConfigTest.serviceManager().getServiceCredentialsProvider(pProvider).newInstance();
		// The lookup answers only the "alias" name and gives null for every other name; the other
		// arguments are null.
		provider.configure(null, pName -> "alias".equals(pName) ? pAlias : null, null, null);
		// The cast needs every provider looked up here to extend BasicCredentialsProvider; the
		// tests expect null here when the alias is not known.
		return ((BasicCredentialsProvider) provider).getCredentials();
	}

	/** The array of the list answer under that name, as name -> entry (by the given key). */
	static List<Map<String, JSONValue>> list(String pArray) throws Exception {
		// A fresh GET on each call, so the list shows the server's state after any earlier PUT or
		// DELETE.
		String[] all = Host.http("GET", CONFIG, "aadmin", null);
		assertEquals(all[1], "200", all[0]);
		List<Map<String, JSONValue>> result = new ArrayList<Map<String, JSONValue>>();
		// The named key must hold an array of objects; each object becomes one map from field name
		// to value.
		for (JSONValue entry : ((JSONValue) json(all[1]).getObjectValue().get(pArray)).getArrayValue()) {
			result.add(entry.getObjectValue());
		}
		return result;
	}

	/**
	 * Returns the first entry whose string under pKey equals pValue, or null. Every entry must
	 * hold pKey, because a missing key makes get return null and getStringValue then throws.
	 */
	static Map<String, JSONValue> find(List<Map<String, JSONValue>> pList, String pKey, String pValue) {
		for (Map<String, JSONValue> entry : pList) {
			if (pValue.equals(entry.get(pKey).getStringValue())) {
				return entry;
			}
		}
		return null;
	}

	// service credentials
	@Test
	public void credentialIsStoredForItsReadersAndFoundByAliasThroughTheProviders() throws Exception {
		String alias = ConfigTest.id("cred");
		// The uid in the answer is the document's universal id, which is used next to read the raw
		// note.
		String uid = uid(Host.http("POST", CONFIG + "/service/cred", "aadmin", cred(alias, "svc", "s3cret")));
		Note note = Server.get().getDb("volt/VoltConfig.nsf").getNoteByUnid(uid);
		assertTrue(note.getItem("UserName").encrypted && note.getItem("Password").encrypted);
		// The keys are an admin name, then the server's own name, then the one non-blank consumer.
		assertEquals(Arrays.asList("CN=Ada Admin/O=Org", Server.get().getServerName(), "CN=Bob User/O=Org"), note.getValues("PublicEncryptionKeys"));
		// Before a pass, the provider doesn't know the new alias yet.
		assertNull(credentials("voltConfig", alias));
		ConfigTest.applyConfig();
		Map<String, Object> creds = credentials("voltConfig", alias);
		assertEquals("svc", creds.get("username"));
		// The password comes back as a char array and the user name as a String.
		assertArrayEquals("s3cret".toCharArray(), (char[]) creds.get("password"));
		// The "basic" provider resolves the same alias, so both registered providers read one
		// store.
		assertEquals("svc", credentials("basic", alias).get("username"));
	}

	@Test
	public void credentialRulesOnUpdateAndLookup() throws Exception {
		String alias = ConfigTest.id("cred");
		String uid = uid(Host.http("POST", CONFIG + "/service/cred", "aadmin", cred(alias, "svc", "one")));
		// A blank password on update is refused with 400 and the invalid-data message.
		String[] noPassword = Host.http("PUT", CONFIG + "/service/cred/" + uid, "aadmin", cred(alias, "svc", " "));
		assertEquals("400", noPassword[0]);
		assertEquals("CLFNI3028E: The request data is not valid.", noPassword[1]);
		// The later lookup returns "two", which shows this update replaced the password "one".
		assertEquals("200", Host.http("PUT", CONFIG + "/service/cred/" + uid, "aadmin", cred(alias, "svc", "two"))[0]);
		Database config = ConfigTest.session().getDatabase("", "volt/VoltConfig.nsf");
		String blank = ConfigTest.id("blank");
		// Written straight into the database with an empty Password, so no REST validation
		// applies; after the pass its alias still resolves to null.
		Document unreadable = ConfigTest.create(config, "Form", "ServiceCredentials", "CredAlias", blank, "UserName", "x", "Password", "");
		ConfigTest.applyConfig();
		assertArrayEquals("two".toCharArray(), (char[]) credentials("voltConfig", alias).get("password"));
		assertNull(credentials("voltConfig", blank));
		assertNull(credentials("voltConfig", ConfigTest.id("unknown")));
		// Removed at the end so the credential list does not grow across runs.
		unreadable.remove(true);
	}

	// REST admin of the config database
	@Test
	public void adminListsCreatesUpdatesAndDeletesConfigEntries() throws Exception {
		String name = ConfigTest.id("svc");
		String svc = ConfigTest.id("isUserInGroup__rest");
		// The inserted 60-character title pushes the XML past 300 characters, so the truncated
		// list field and the full XML differ.
		String xml = ConfigTest.groupServiceXml(svc).replace("<inbound>", "<title>" + "t".repeat(60) + "</title><inbound>");
		// The quotes in the XML are escaped for the JSON body; the generated XML holds no other
		// character that would need escaping.
		String body = "{\"sName\":\"" + name + "\",\"sDescription\":\"first\",\"sXML\":\"" + xml.replace("\"", "\\\"") + "\"}";
		String uid = uid(Host.http("POST", CONFIG + "/service/description", "aadmin", body));
		String alias = ConfigTest.id("cred");
		String credUid = uid(Host.http("POST", CONFIG + "/service/cred", "aadmin", cred(alias, "svc", "pw")));

		Map<String, JSONValue> listed = find(list("serviceDescriptions"), "sName", name);
		assertEquals(uid, listed.get("uid").getStringValue());
		// The list carries only the first 300 characters as sXMLPartial; the single GET further
		// down returns the whole XML.
		assertEquals(xml.substring(0, 300), listed.get("sXMLPartial").getStringValue());
		Map<String, JSONValue> listedCred = find(list("serviceCredentials"), "cAlias", alias);
		assertEquals(credUid, listedCred.get("uid").getStringValue());
		// Credential list entries never expose the user name or the password.
		assertFalse(listedCred.containsKey("cPassword") || listedCred.containsKey("cUserName"));
		// Needs the setting to exist with "true", which the bundled definitions restore in
		// ConfigTest.
		assertEquals("true", find(list("properties"), "pName", "useEmailCache").get("pValue").getStringValue());

		// Only the description changes: the name holds only a prefix and hex digits, and the XML
		// has no "first" in it.
		assertEquals("200", Host.http("PUT", CONFIG + "/service/description/" + uid, "aadmin", body.replace("first", "second"))[0]);
		JSONValue one = json(Host.http("GET", CONFIG + "/service/description/" + uid, "aadmin", null)[1]);
		assertEquals("second", ((JSONValue) one.getObjectValue().get("sDescription")).getStringValue());
		assertEquals(xml, ((JSONValue) one.getObjectValue().get("sXML")).getStringValue());

		// Both kinds of entry are deleted with the root path plus the uid.
		assertEquals("200", Host.http("DELETE", CONFIG + "/" + uid, "aadmin", null)[0]);
		assertEquals("200", Host.http("DELETE", CONFIG + "/" + credUid, "aadmin", null)[0]);
		assertNull(find(list("serviceDescriptions"), "sName", name));
		assertNull(find(list("serviceCredentials"), "cAlias", alias));
	}

	@Test
	public void settingsAreReplacedAsAWhole() throws Exception {
		List<Map<String, JSONValue>> before = list("properties");
		// The body starts with a blank-named entry ahead of all existing ones. Because the count
		// after the PUT equals the count before it, the blank entry is not stored.
		StringBuilder all = new StringBuilder("{\"properties\":[{\"pName\":\" \",\"pValue\":\"x\"}");
		for (Map<String, JSONValue> p : before) {
			// Every setting is sent back unchanged except emailCacheMinutes, which becomes 15.
			// Each listed entry must carry pEnabled, and values are concatenated without escaping.
			String value = p.get("pName").getStringValue().equals("emailCacheMinutes") ? "15" : p.get("pValue").getStringValue();
			all.append(",{\"pName\":\"").append(p.get("pName").getStringValue()).append("\",\"pValue\":\"").append(value)
					.append("\",\"pEnabled\":\"").append(p.get("pEnabled").getStringValue()).append("\"}");
		}
		try {
			assertEquals("200", Host.http("PUT", CONFIG + "/properties", "aadmin", all + "]}")[0]);
			List<Map<String, JSONValue>> after = list("properties");
			assertEquals(before.size(), after.size());
			assertEquals("15", find(after, "pName", "emailCacheMinutes").get("pValue").getStringValue());
			// The test writes no stamp before this plain pass, yet the new value arrives, so the
			// PUT itself marks the config as changed.
			ConfigTest.pass();
			assertEquals(15, Activator.getNitroConfig().getEmailCacheMinutes());
		} finally {
			// Puts 30 back even when an assertion above failed.
			ConfigTest.setting("emailCacheMinutes", "30");
			ConfigTest.applyConfig();
		}
	}

	@Test
	public void adminRequestsWithMissingOrMismatchedDataAreRefused() throws Exception {
		// Blank XML gets the invalid-data message. Malformed XML and an unknown transport each get
		// the XML-invalid message.
		String[] noXml = Host.http("POST", CONFIG + "/service/description", "aadmin", "{\"sName\":\"x\",\"sXML\":\" \"}");
		assertEquals("400", noXml[0]);
		assertEquals("CLFNI3028E: The request data is not valid.", noXml[1]);
		String[] badXml = Host.http("POST", CONFIG + "/service/description", "aadmin", "{\"sName\":\"x\",\"sXML\":\"<a>\"}");
		assertEquals("CLFNI3029E: The service description XML is not valid.", badXml[1]);
		String[] noTransport = Host.http("POST", CONFIG + "/service/description", "aadmin",
				"{\"sName\":\"x\",\"sXML\":\"<serviceDescription id='a__b' transportId='nowhere'/>\"}");
		assertEquals("CLFNI3029E: The service description XML is not valid.", noTransport[1]);
		// A uid in the body that differs from the one in the path is refused with 400; only the
		// message prefix is checked.
		String[] mismatch = Host.http("PUT", CONFIG + "/service/description/AAAA", "aadmin", "{\"uid\":\"BBBB\",\"sXML\":\"<a/>\"}");
		assertEquals("400", mismatch[0]);
		assertTrue(mismatch[1], mismatch[1].startsWith("CLFNI3030E"));
		// An empty list is refused, and so is a list whose only entry has an empty name. This
		// differs from the blank name that was dropped among valid entries in the settings test.
		String[] empty = Host.http("PUT", CONFIG + "/properties", "aadmin", "{\"properties\":[]}");
		assertEquals("CLFNI3028E: The request data is not valid.", empty[1]);
		String[] unnamed = Host.http("PUT", CONFIG + "/properties", "aadmin", "{\"properties\":[{\"pName\":\"\",\"pValue\":\"1\"}]}");
		assertEquals("CLFNI3028E: The request data is not valid.", unnamed[1]);
		assertEquals("400", Host.http("PUT", CONFIG + "/properties", "aadmin", "{\"other\":1}")[0]);
	}
}
