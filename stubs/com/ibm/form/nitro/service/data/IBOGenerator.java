// Stand-in for the forms platform (not its real code): turns raw record maps into business objects.
package com.ibm.form.nitro.service.data;

import com.ibm.form.nitro.datastore.model.Data;

import java.util.List;
import java.util.Map;

public interface IBOGenerator {
	Map<String, Object> generate(Map<String, Object> pRawBO);

	/**
	 * Runs once the business objects of a selection are generated.
	 */
	void postGenerate(Data pConnection, List<Map<String, Object>> pBOs);
}
