// Stand-in for the forms platform (not its real code): service interface that finds the user of a request.
package com.ibm.form.platform.service.dispatcher;

public interface UserLookup {
}
