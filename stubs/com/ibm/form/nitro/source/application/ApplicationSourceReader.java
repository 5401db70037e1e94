// Stand-in for the forms platform (not its real code): builds the ApplicationSource model from a parsed app XML document
// (the format is described in com.ibm.form.nitro.service.source.impl.XmlSourceParser).
package com.ibm.form.nitro.source.application;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ApplicationSourceReader {

	public static ApplicationSource read(Document pDocument) {
		ApplicationSource app = new ApplicationSource();
		Element root = pDocument.getDocumentElement();
		app.mElement = root;
		app.mSchemaValid = "application".equals(name(root)) && !attr(root, "uid", "").isEmpty();
		app.mUid = attr(root, "uid", null);
		app.mName = attr(root, "name", null);
		app.mLabel = attr(root, "label", null);
		app.mDescription = attr(root, "description", null);
		app.mLang = attr(root, "lang", null);
		app.mStatus = attr(root, "status", null);
		app.mDefaultLaunchUid = attr(root, "defaultLaunchUid", null);
		String ftIndex = attr(root, "ftIndex", null);
		app.mFtIndex = ftIndex == null ? null : Boolean.valueOf(ftIndex);

		Element ui = child(root, "ui");
		for (Element form : children(ui, "form")) {
			app.mUi.mForm.add(readForm(form));
		}
		for (Element page : children(ui, "appPage")) {
			AppPageType appPage = new AppPageType();
			appPage.mUid = attr(page, "uid", null);
			appPage.mName = attr(page, "name", null);
			appPage.mLabel = attr(page, "label", null);
			app.mUi.mAppPage.add(appPage);
		}

		for (Element serviceElt : children(child(root, "services"), "service")) {
			ServiceType service = new ServiceType();
			service.mUid = attr(serviceElt, "uid", null);
			Element states = child(serviceElt, "states");
			for (Element stateElt : children(states, "state")) {
				ServiceStateType state = new ServiceStateType();
				state.mUid = attr(stateElt, "uid", null);
				state.mId = attr(stateElt, "id", null);
				service.mStates.mState.add(state);
			}
			Element finalElt = child(states, "final");
			if (finalElt != null) {
				service.mStates.mFinal = new ServiceFinalType();
				service.mStates.mFinal.mUid = attr(finalElt, "uid", null);
				service.mStates.mFinal.mId = attr(finalElt, "id", null);
			}
			app.mServices.mService.add(service);
		}

		Element security = child(root, "security");
		for (Element roleElt : children(child(security, "roles"), "role")) {
			app.mSecurity.mRoles.mRole.add(readRole(roleElt));
		}
		for (Element stateSecElt : children(security, "stateSecurity")) {
			ApplicationType.Security.StateSecurity stateSecurity = new ApplicationType.Security.StateSecurity();
			stateSecurity.mState = attr(stateSecElt, "state", null);
			for (Element permElt : children(stateSecElt, "permission")) {
				ApplicationType.Security.StateSecurity.Permission permission = new ApplicationType.Security.StateSecurity.Permission();
				permission.mRole = attr(permElt, "role", null);
				permission.mAllowCreate = bool(permElt, "allowCreate");
				permission.mAllowRead = bool(permElt, "allowRead");
				permission.mAllowUpdate = bool(permElt, "allowUpdate");
				permission.mAllowDelete = bool(permElt, "allowDelete");
				stateSecurity.mPermission.add(permission);
			}
			app.mSecurity.mStateSecurity.add(stateSecurity);
		}
		for (Element pageSecElt : children(security, "appPageSecurity")) {
			ApplicationType.Security.AppPageSecurity pageSecurity = new ApplicationType.Security.AppPageSecurity();
			pageSecurity.mAppPageUid = attr(pageSecElt, "appPageUid", null);
			for (Element permElt : children(pageSecElt, "pagePermission")) {
				ApplicationType.Security.AppPageSecurity.PagePermission permission = new ApplicationType.Security.AppPageSecurity.PagePermission();
				permission.mRole = attr(permElt, "role", null);
				permission.mAllowDisplay = bool(permElt, "allowDisplay");
				pageSecurity.mPagePermission.add(permission);
			}
			app.mSecurity.mAppPageSecurity.add(pageSecurity);
		}

		for (Element fileElt : children(child(root, "files"), "file")) {
			FileType file = new FileType();
			file.mUid = attr(fileElt, "uid", null);
			file.mName = attr(fileElt, "name", null);
			file.mType = attr(fileElt, "type", null);
			app.mFiles.mFile.add(file);
		}
		return app;
	}

	private static FormType readForm(Element pForm) {
		FormType form = new FormType();
		form.mUid = attr(pForm, "uid", null);
		form.mName = attr(pForm, "name", null);
		form.mLabel = attr(pForm, "label", null);
		form.mInnerForm = bool(pForm, "innerForm");
		for (Element stateElt : children(child(pForm, "states"), "state")) {
			FormStateType state = new FormStateType();
			state.mUid = attr(stateElt, "uid", null);
			state.mId = attr(stateElt, "id", null);
			form.mStates.mState.add(state);
		}
		form.mType.mUid = form.mUid;
		form.mType.mName = form.mName;
		form.mType.mLabel = form.mLabel;
		form.mType.mDescription = attr(pForm, "description", null);
		form.mBinding.mType = form.mName;
		form.mBinding.mUiElement = form.mName;
		for (Element item : children(child(pForm, "items"), null)) {
			BaseType field = readField(item);
			field.mUid = attr(item, "uid", null);
			field.mName = attr(item, "name", null);
			form.mType.mFields.mFields.add(field);
			String elementId = attr(item, "id", field.mName);
			form.mBinding.mFieldBindings.put(field.mName, elementId);
			BaseUIType element = bool(item, "surveyQuestion") ? new SurveyQuestionType() : new BaseUIType();
			element.mId = elementId;
			if (!form.mUIElements.containsKey(elementId)) {
				form.mUIElements.put(elementId, element);
			}
		}
		return form;
	}

	private static BaseType readField(Element pItem) {
		String label = attr(pItem, "label", null);
		IndexType index = null;
		Element indexElt = child(pItem, "index");
		if (indexElt != null) {
			index = new IndexType();
			index.mEnabled = Boolean.parseBoolean(attr(indexElt, "enabled", "true"));
			index.mDirection = attr(indexElt, "direction", null);
		}
		switch (name(pItem)) {
		case "string":
			StringTypeField stringField = new StringTypeField();
			stringField.mLabel = label;
			stringField.mIndex = index;
			stringField.mFormat = attr(pItem, "format", null);
			Element optionsElt = child(pItem, "options");
			if (optionsElt != null) {
				stringField.mOptions = new StringTypeField.Options();
				stringField.mOptions.mKind = attr(optionsElt, "kind", null);
			}
			return stringField;
		case "number":
			NumberTypeField numberField = new NumberTypeField();
			numberField.mLabel = label;
			numberField.mIndex = index;
			String places = attr(pItem, "decimalPlaces", null);
			numberField.mDecimalPlaces = places == null ? null : Integer.valueOf(places);
			return numberField;
		case "currency":
			CurrencyTypeField currencyField = new CurrencyTypeField();
			currencyField.mLabel = label;
			currencyField.mIndex = index;
			return currencyField;
		case "date":
			DateTypeField dateField = new DateTypeField();
			dateField.mLabel = label;
			dateField.mIndex = index;
			return dateField;
		case "time":
			TimeTypeField timeField = new TimeTypeField();
			timeField.mLabel = label;
			timeField.mIndex = index;
			return timeField;
		case "timestamp":
			TimestampTypeField timestampField = new TimestampTypeField();
			timestampField.mLabel = label;
			timestampField.mIndex = index;
			return timestampField;
		case "name":
			NameTypeField nameField = new NameTypeField();
			nameField.mLabel = label;
			nameField.mIndex = index;
			return nameField;
		case "boolean":
			BooleanTypeField booleanField = new BooleanTypeField();
			booleanField.mIndex = index;
			return booleanField;
		case "attachment":
			return new AttachmentTypeField();
		case "aggregation":
			AggregationTypeField tableField = new AggregationTypeField();
			tableField.mBoundType = attr(pItem, "boundType", null);
			return tableField;
		default:
			throw new IllegalArgumentException("unknown item type: " + name(pItem));
		}
	}

	private static RoleType readRole(Element pRole) {
		RoleType role = new RoleType();
		role.mUid = attr(pRole, "uid", null);
		role.mName = attr(pRole, "name", null);
		role.mOpen = bool(pRole, "open");
		role.mDesigner = bool(pRole, "designer");
		role.mExposeServiceRead = bool(pRole, "exposeServiceRead");
		role.mExposeServiceWrite = bool(pRole, "exposeServiceWrite");
		Element external = child(pRole, "external");
		if (external != null) {
			role.mExternal = new RoleType.External();
			for (Element member : children(external, null)) {
				if ("user".equals(name(member))) {
					RoleType.External.User user = new RoleType.External.User();
					user.mValue = member.getTextContent().trim();
					role.mExternal.mUserOrGroup.add(user);
				} else if ("group".equals(name(member))) {
					RoleType.External.Group group = new RoleType.External.Group();
					group.mValue = member.getTextContent().trim();
					role.mExternal.mUserOrGroup.add(group);
				}
			}
		}
		Element internal = child(pRole, "internal");
		if (internal != null) {
			role.mInternal = new RoleType.Internal();
			for (Element group : children(internal, "group")) {
				role.mInternal.mGroup.add(InternalGroupType.fromValue(group.getTextContent().trim()));
			}
		}
		return role;
	}

	private static String name(Element pElement) {
		return pElement.getLocalName() != null ? pElement.getLocalName() : pElement.getNodeName();
	}

	private static String attr(Element pElement, String pName, String pDefault) {
		return pElement.hasAttribute(pName) ? pElement.getAttribute(pName) : pDefault;
	}

	private static boolean bool(Element pElement, String pName) {
		return Boolean.parseBoolean(attr(pElement, pName, "false"));
	}

	/** The first child element of that name, or null (also when pParent is null). */
	private static Element child(Element pParent, String pName) {
		List<Element> found = children(pParent, pName);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The child elements of that name (all child elements when pName is null). */
	private static List<Element> children(Element pParent, String pName) {
		List<Element> found = new ArrayList<Element>();
		if (pParent != null) {
			for (Node node = pParent.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node instanceof Element && (pName == null || pName.equals(name((Element) node)))) {
					found.add((Element) node);
				}
			}
		}
		return found;
	}
}
