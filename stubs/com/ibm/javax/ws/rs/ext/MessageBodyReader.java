// Stand-in for the forms platform (not its real code): service interface of a JAX-RS provider that reads request bodies into objects.
package com.ibm.javax.ws.rs.ext;

/**
 * This stub has no isReadable or readFrom, which JAX-RS requires.
 */
public interface MessageBodyReader<T> {
}
