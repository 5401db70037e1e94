// Stand-in for the forms platform (not its real code): gives facts about the current user.
package com.ibm.form.nitro.service.model;

public interface ICurrentUserInfoProvider {
}
