// Stand-in for the forms platform (not its real code): service interface of a JAX-RS provider that writes response entities.
package com.ibm.javax.ws.rs.ext;

/**
 * This stub has no isWriteable or writeTo, which JAX-RS requires.
 */
public interface MessageBodyWriter<T> {
}
