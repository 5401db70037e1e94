// Stand-in for the forms platform (not its real code): look-ups over an application's source model.
package com.ibm.form.nitro.source.application;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class ApplicationModelUtils {

	/** The data types of all forms, inner (table) forms included, in form order. */
	public static ArrayList<TypeType> getFormTypeTypes(ApplicationSource pApp) {
		ArrayList<TypeType> types = new ArrayList<TypeType>();
		for (FormType form : pApp.getUi().getForm()) {
			types.add(form.mType);
		}
		return types;
	}

	public static FormType findFormTypeByName(ApplicationSource pApp, String pName, boolean pIgnoreCase) {
		for (FormType form : pApp.getUi().getForm()) {
			if (same(form.getName(), pName, pIgnoreCase)) {
				return form;
			}
		}
		return null;
	}

	public static FormType findFormTypeByUid(ApplicationSource pApp, String pUid, boolean pIgnoreCase) {
		for (FormType form : pApp.getUi().getForm()) {
			if (same(form.getUid(), pUid, pIgnoreCase)) {
				return form;
			}
		}
		return null;
	}

	public static TypeType findTypeTypeByUID(ApplicationSource pApp, String pUid, boolean pIgnoreCase) {
		for (TypeType type : getFormTypeTypes(pApp)) {
			if (same(type.getUid(), pUid, pIgnoreCase)) {
				return type;
			}
		}
		return null;
	}

	/** The binding of the named data type; a non-null pUiElement also has to match the bound form. */
	public static BindingType findBindingTypeByName(ApplicationSource pApp, String pTypeName, String pUiElement,
			String pUiElementType, boolean pIgnoreCase) {
		for (FormType form : pApp.getUi().getForm()) {
			BindingType binding = form.mBinding;
			if (same(binding.mType, pTypeName, pIgnoreCase)
					&& (pUiElement == null || same(binding.mUiElement, pUiElement, pIgnoreCase))) {
				return binding;
			}
		}
		return null;
	}

	/** field name -> id of the form element it is bound to */
	public static Map<String, String> getTypeBindings(BindingType pBinding) {
		return new LinkedHashMap<String, String>(pBinding.mFieldBindings);
	}

	/** element id -> element */
	public static Map<String, BaseUIType> getFormUIElements(FormType pForm) {
		return new LinkedHashMap<String, BaseUIType>(pForm.mUIElements);
	}

	/** "form:&lt;name&gt;" or "appPage:&lt;name&gt;" of the default launch item, or null. */
	public static String getDefaultLaunchName(ApplicationSource pApp) {
		if (pApp == null || pApp.getDefaultLaunchUid() == null) {
			return null;
		}
		String launchName = null;
		for (FormType form : pApp.getUi().getForm()) {
			if (!form.isInnerForm() && pApp.getDefaultLaunchUid().equals(form.getUid())) {
				launchName = "form:" + form.getName();
			}
		}
		for (AppPageType page : pApp.getUi().getAppPage()) {
			if (pApp.getDefaultLaunchUid().equals(page.getUid())) {
				launchName = "appPage:" + page.getName();
			}
		}
		return launchName;
	}

	private static boolean same(String pA, String pB, boolean pIgnoreCase) {
		if (pA == null || pB == null) {
			return false;
		}
		return pIgnoreCase ? pA.equalsIgnoreCase(pB) : pA.equals(pB);
	}
}
