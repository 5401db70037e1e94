// Stand-in for the forms platform (not its real code): row-level filter applied to record queries.
package com.ibm.form.nitro.service.data;

public interface IRowLevelFilter {
}
