// Stand-in for the forms platform (not its real code): injects a request context object (request, headers, URI, user...).
package com.ibm.javax.ws.rs.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Parameters and fields only here; JAX-RS also allows methods.
 */
@Target({ElementType.PARAMETER, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Context {
}
