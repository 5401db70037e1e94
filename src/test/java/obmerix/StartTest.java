/*
 * Checks that the started host leaves the bundle active and creates the three system databases,
 * and that the databases service answers a known user with 200 and its list, but an anonymous
 * caller with 401.
 */
package obmerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.osgi.framework.Bundle;

import lotus.domino.standin.Server;

public class StartTest {

	@Test
	public void startBuildsTheSystemDatabasesAndServesKnownUsersOnly() throws Exception {
		assertEquals(Bundle.ACTIVE, Host.get().getBundle().getState());
		for (String db : new String[] { "volt/VoltBuilder.nsf", "volt/VoltConfig.nsf", "volt/VoltAppHistory.nsf" }) {
			assertNotNull(db, Server.get().getDb(db));
		}
		// Host.http gives the status code as text in [0] and the response body in [1].
		String[] known = Host.http("GET", "/secure/org/dominoservice/databases?inclVoltApps=true", "buser", null);
		assertEquals("200", known[0]);
		assertTrue(known[1], known[1].contains("\"databasePath\":\"volt/VoltBuilder.nsf\""));
		assertEquals("401", Host.http("GET", "/secure/org/dominoservice/databases", null, null)[0]);
	}
}
