// Stand-in for the forms platform (not its real code): a view of an application's records and its per-user preferences.
package com.ibm.form.nitro.service.application.view;

public interface IApplicationView {
}
