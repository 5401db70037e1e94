// Stand-in for the forms platform (not its real code): the model of applications.
package com.ibm.form.nitro.service.model;

public interface IApplicationModel {
}
