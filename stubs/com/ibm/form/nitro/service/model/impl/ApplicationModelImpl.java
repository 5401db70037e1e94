// Stand-in for the forms platform (not its real code): the model of applications.
package com.ibm.form.nitro.service.model.impl;

import com.ibm.form.nitro.service.model.IApplicationModel;

public class ApplicationModelImpl implements IApplicationModel {
}
