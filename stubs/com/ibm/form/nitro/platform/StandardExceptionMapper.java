// Stand-in for the forms platform (not its real code): maps exceptions of REST services to answers.
package com.ibm.form.nitro.platform;

import com.ibm.form.nitro.service.config.NitroConfig;
import com.ibm.javax.ws.rs.ext.ExceptionMapper;

@SuppressWarnings("rawtypes")
public class StandardExceptionMapper implements ExceptionMapper {

	public void setNitroConfig(NitroConfig pNitroConfig) {
	}
}
