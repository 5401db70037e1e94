// Stand-in for the forms platform (not its real code): a form of an application.
package com.ibm.form.nitro.source.application;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FormType {
	String mUid;
	String mName;
	String mLabel;
	boolean mInnerForm;
	final States mStates = new States();
	/** the form's data type and its binding, read from the form's items */
	final TypeType mType = new TypeType();
	final BindingType mBinding = new BindingType();
	/** element id -> element */
	final Map<String, BaseUIType> mUIElements = new LinkedHashMap<String, BaseUIType>();

	public String getUid() {
		return mUid;
	}

	public String getName() {
		return mName;
	}

	public String getLabel() {
		return mLabel;
	}

	public boolean isInnerForm() {
		return mInnerForm;
	}

	public States getStates() {
		return mStates;
	}

	public static class States {
		final List<FormStateType> mState = new ArrayList<FormStateType>();

		public List<FormStateType> getState() {
			return mState;
		}
	}
}
