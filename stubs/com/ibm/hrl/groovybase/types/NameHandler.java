// Stand-in for the forms platform (not its real code): the field handler of name (person or group) fields.
package com.ibm.hrl.groovybase.types;

import com.ibm.form.nitro.service.data.IDBTypeHandler;

public abstract class NameHandler implements IDBTypeHandler {
}
