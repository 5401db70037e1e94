// Stand-in for the forms platform (not its real code): the compiled template an application's data handler is made from.
package com.ibm.hrl.groovybase;

public class ApplicationHandlerTemplate {
}
