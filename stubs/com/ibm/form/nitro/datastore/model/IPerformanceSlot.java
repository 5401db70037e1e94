// Stand-in for the forms platform (not its real code): data-store model interface IPerformanceSlot.
package com.ibm.form.nitro.datastore.model;

public interface IPerformanceSlot {
}
