// Stand-in for the forms platform (not its real code): the workflow service of a form.
package com.ibm.form.nitro.source.application;

import java.util.ArrayList;
import java.util.List;

public class ServiceType {
	String mUid;
	final States mStates = new States();

	public String getUid() {
		return mUid;
	}

	public States getStates() {
		return mStates;
	}

	public static class States {
		final List<ServiceStateType> mState = new ArrayList<ServiceStateType>();
		ServiceFinalType mFinal;

		public List<ServiceStateType> getState() {
			return mState;
		}

		public ServiceFinalType getFinal() {
			return mFinal;
		}
	}
}
