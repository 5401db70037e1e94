// Stand-in for the forms platform (not its real code): receiver of record events; holds the context of the running request.
package com.ibm.form.nitro.service.data;

import java.util.Map;

public interface IDataEventHandler {
	Map<String, Object> getContext();
}
