// Stand-in for the forms platform (not its real code): a deployed stage of a form.
package com.ibm.form.nitro.service.model;

public interface IStage {
	String getStageId();

	String getStageName();
}
