// Stand-in for the forms platform (not its real code): the model of organizations.
package com.ibm.form.nitro.service.model;

public interface IOrgModel {
}
