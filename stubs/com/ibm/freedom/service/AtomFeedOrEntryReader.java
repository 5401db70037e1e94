// Stand-in for the forms platform (not its real code): reads ATOM feeds or entries from REST request bodies.
package com.ibm.freedom.service;

import com.ibm.javax.ws.rs.ext.MessageBodyReader;

@SuppressWarnings("rawtypes")
public class AtomFeedOrEntryReader implements MessageBodyReader {
}
