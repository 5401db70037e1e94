// Stand-in for the forms platform (not its real code): data-store model interface IUserGroupData.
package com.ibm.form.nitro.datastore.model;

public interface IUserGroupData {
}
