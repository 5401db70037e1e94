// Stand-in for the forms platform (not its real code): service interface of a JAX-RS provider that maps exceptions to responses.
package com.ibm.javax.ws.rs.ext;

/**
 * This stub has no toResponse method, which JAX-RS requires.
 */
public interface ExceptionMapper<E extends Throwable> {
}
