// Stand-in for the forms platform (not its real code): a deployed form of an application.
package com.ibm.form.nitro.service.model;

import java.util.List;

public interface IForm {
	String getFormId();

	List<IStage> getStages();
}
