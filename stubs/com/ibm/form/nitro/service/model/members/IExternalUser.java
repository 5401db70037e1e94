// Stand-in for the forms platform (not its real code): a user of the directory.
package com.ibm.form.nitro.service.model.members;

public interface IExternalUser extends IExternalMember {
}
