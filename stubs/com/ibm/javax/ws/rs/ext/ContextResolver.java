// Stand-in for the forms platform (not its real code): service interface of a JAX-RS provider that supplies context objects (such as the current user) to resource methods.
package com.ibm.javax.ws.rs.ext;

public interface ContextResolver<T> {

	/**
	 * Asked by the REST path for the context object of the given type (the current user of the
	 * request); a provider answers for the types it knows and null for the others.
	 */
	default T getContext(Class<?> pType) {
		// This stub gives a default that returns null; in JAX-RS getContext is abstract.
		return null;
	}
}
