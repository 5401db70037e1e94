// Stand-in for the forms platform (not its real code): data-store model interface IApplicationTagData.
package com.ibm.form.nitro.datastore.model;

public interface IApplicationTagData {
}
