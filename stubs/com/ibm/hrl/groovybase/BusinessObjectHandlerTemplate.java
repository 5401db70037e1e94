// Stand-in for the forms platform (not its real code): a form's business object handler template, made from the application's source.
package com.ibm.hrl.groovybase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.ibm.form.nitro.service.data.IBusinessObjectHandlerTemplate;
import com.ibm.form.nitro.service.data.IDBTypeHandler;
import com.ibm.form.nitro.source.application.AggregationTypeField;
import com.ibm.form.nitro.source.application.ApplicationModelUtils;
import com.ibm.form.nitro.source.application.ApplicationSource;
import com.ibm.form.nitro.source.application.AttachmentTypeField;
import com.ibm.form.nitro.source.application.BaseType;
import com.ibm.form.nitro.source.application.BooleanTypeField;
import com.ibm.form.nitro.source.application.CurrencyTypeField;
import com.ibm.form.nitro.source.application.DateTypeField;
import com.ibm.form.nitro.source.application.FormType;
import com.ibm.form.nitro.source.application.NameTypeField;
import com.ibm.form.nitro.source.application.NumberTypeField;
import com.ibm.form.nitro.source.application.StringTypeField;
import com.ibm.form.nitro.source.application.TimeTypeField;
import com.ibm.form.nitro.source.application.TimestampTypeField;
import com.ibm.form.nitro.source.application.TypeType;
import com.ibm.hrl.groovybase.types.FieldHandler;
import com.ibm.hrl.groovybase.types.NameHandler;
import com.ibm.hrl.groovybase.types.RichTextFieldHandler;

public class BusinessObjectHandlerTemplate implements IBusinessObjectHandlerTemplate {
	private final String mApplicationUID;
	private final String mFormUID;
	private final String mFormName;
	private final List<IDBTypeHandler> mFieldHandlers = new ArrayList<IDBTypeHandler>();
	private final Map<String, IBusinessObjectHandlerTemplate> mTableTemplates = new LinkedHashMap<String, IBusinessObjectHandlerTemplate>();

	/** The template of pForm: one field handler per field of its data type, one table template per table field. */
	public BusinessObjectHandlerTemplate(String pApplicationUID, ApplicationSource pSource, FormType pForm) {
		mApplicationUID = pApplicationUID;
		mFormUID = pForm.getUid();
		mFormName = pForm.getName();
		TypeType type = ApplicationModelUtils.findTypeTypeByUID(pSource, pForm.getUid(), false);
		for (BaseType field : type.getFields().getStringAndAggregationAndBoolean()) {
			String name = field.getName();
			if (field instanceof AggregationTypeField) {
				FormType rowForm = ApplicationModelUtils.findFormTypeByName(pSource, ((AggregationTypeField) field).getBoundType(), false);
				mTableTemplates.put(name, new BusinessObjectHandlerTemplate(pApplicationUID, pSource, rowForm));
			} else if (field instanceof StringTypeField) {
				StringTypeField text = (StringTypeField) field;
				if ("richTextArea".equals(text.getFormat())) {
					mFieldHandlers.add(new RichTextFieldHandler(name));
				} else if (text.getOptions() != null && "multiple".equals(text.getOptions().getKind())) {
					mFieldHandlers.add(new FieldHandler(name, "string", "selectMany"));
				} else {
					mFieldHandlers.add(new FieldHandler(name, "string", text.getFormat() == null ? "textField" : text.getFormat()));
				}
			} else if (field instanceof NumberTypeField) {
				Integer places = ((NumberTypeField) field).getDecimalPlaces();
				mFieldHandlers.add(new FieldHandler(name, places != null && places > 0 ? "decimal" : "integer", "number"));
			} else if (field instanceof CurrencyTypeField) {
				mFieldHandlers.add(new FieldHandler(name, "decimal", "currency"));
			} else if (field instanceof DateTypeField) {
				mFieldHandlers.add(new FieldHandler(name, "date", "date"));
			} else if (field instanceof TimeTypeField) {
				mFieldHandlers.add(new FieldHandler(name, "time", "time"));
			} else if (field instanceof TimestampTypeField) {
				mFieldHandlers.add(new FieldHandler(name, "dateTime", "dateTime"));
			} else if (field instanceof BooleanTypeField) {
				mFieldHandlers.add(new FieldHandler(name, "boolean", "checkbox"));
			} else if (field instanceof NameTypeField) {
				mFieldHandlers.add(new NameHandler(name));
			} else if (field instanceof AttachmentTypeField) {
				mFieldHandlers.add(new FieldHandler(name, "string", "attachment"));
			}
		}
	}

	@Override
	public String getApplicationUID() {
		return mApplicationUID;
	}

	@Override
	public String getFormUID() {
		return mFormUID;
	}

	@Override
	public String getFormName() {
		return mFormName;
	}

	@Override
	public List<IDBTypeHandler> getFieldHandlers() {
		return mFieldHandlers;
	}

	@Override
	public Map<String, IBusinessObjectHandlerTemplate> getTableTemplates() {
		return mTableTemplates;
	}
}
