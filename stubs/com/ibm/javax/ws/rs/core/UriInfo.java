// Stand-in for the forms platform (not its real code): the URI of a REST request.
package com.ibm.javax.ws.rs.core;

/**
 * This stub is an empty class; JAX-RS UriInfo is an interface with path and query accessors.
 */
public class UriInfo {
}
