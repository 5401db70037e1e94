// Stand-in for the forms platform (not its real code): a connection to the data store.
package com.ibm.form.nitro.datastore.model;

public class Data {
}
