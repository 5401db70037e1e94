// Stand-in for the forms platform (not its real code): the per-thread setup a host plugs into ThreadUtils.
package com.ibm.form.nitro.util.thread;

public interface IThreadUtilsImpl {
	void initThread();

	void termThread();

	Object getSession();
}
