// Stand-in for the forms platform (not its real code): the forms platform's lookup of the user of a request.
package com.ibm.form.nitro.platform;

import com.ibm.form.platform.service.dispatcher.UserLookup;

public class NitroUserLookup implements UserLookup {
}
