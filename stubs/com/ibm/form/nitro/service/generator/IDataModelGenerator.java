// Stand-in for the forms platform (not its real code): generates an application's data model into a folder.
package com.ibm.form.nitro.service.generator;

import com.ibm.form.nitro.service.storage.IStorageFile;
import com.ibm.form.nitro.source.application.ApplicationSource;

public interface IDataModelGenerator {
	void run(ApplicationSource pApplication, IStorageFile pDir, Object pConn);

	void run(ApplicationSource pApplication, IStorageFile pDir);
}
