// Stand-in for the forms platform (not its real code): data-store model interface IAppUpgradeData.
package com.ibm.form.nitro.datastore.model;

public interface IAppUpgradeData {
}
