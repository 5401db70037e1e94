/*
 * Satisfies IDataModelGenerator without producing anything: the two-argument run forwards a null
 * connection to the three-argument run, whose body is empty.
 */
package obmerix.impl;

import com.ibm.form.nitro.service.generator.IDataModelGenerator;
import com.ibm.form.nitro.service.storage.IStorageFile;
import com.ibm.form.nitro.source.application.ApplicationSource;

public class FakeDataModelGenerator implements IDataModelGenerator {
	@Override
	public void run(ApplicationSource pApplication, IStorageFile pDir, Object pConn) {}
	@Override
	public void run(ApplicationSource pApplication, IStorageFile pDir) {
		run(pApplication, pDir, null);
	}
}
