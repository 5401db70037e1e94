// Stand-in for the forms platform (not its real code): the org service "ping".
package com.ibm.form.nitro.endpoints.ping;

public class PingEntryPoint {
}
