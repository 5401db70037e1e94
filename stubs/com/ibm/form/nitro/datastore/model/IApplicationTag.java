// Stand-in for the forms platform (not its real code): data-store model interface IApplicationTag.
package com.ibm.form.nitro.datastore.model;

public interface IApplicationTag {
}
