// Stand-in for the forms platform (not its real code): data-store model interface IPerformanceData.
package com.ibm.form.nitro.datastore.model;

public interface IPerformanceData {
}
