// Stand-in for the forms platform (not its real code): gives facts about the current user.
package com.ibm.form.nitro.service.model.impl;

import com.ibm.form.nitro.service.model.ICurrentUserInfoProvider;

public class CurrentUserInfoProviderImpl implements ICurrentUserInfoProvider {
}
