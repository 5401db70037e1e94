// Stand-in for the forms platform (not its real code): data-store model interface IApplicationWithServices.
package com.ibm.form.nitro.datastore.model;

public interface IApplicationWithServices extends IApp {
	boolean isExposeRead();
	void setExposeRead(boolean pExposeRead);
	boolean isExposeWrite();
	void setExposeWrite(boolean pExposeWrite);
}
