// Stand-in for the forms platform (not its real code): data-store model interface IInternalCacheData.
package com.ibm.form.nitro.datastore.model;

public interface IInternalCacheData {
}
