// Stand-in for the forms platform (not its real code): a form's business object handler (select, insert, update statements).
package com.ibm.hrl.groovybase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import com.ibm.form.nitro.datastore.model.Data;
import com.ibm.form.nitro.service.data.DataCRUDFactoryProvider;
import com.ibm.form.nitro.service.data.FiltersTuple;
import com.ibm.form.nitro.service.data.IBOGenerator;
import com.ibm.form.nitro.service.data.IBusinessObjectHandlerTemplate;
import com.ibm.form.nitro.service.data.IDBTypeHandler;
import com.ibm.form.nitro.service.data.IDataEventHandler;
import com.ibm.form.nitro.service.data.IRowLevelFilter;
import com.ibm.form.nitro.service.data.IWhereClause;
import com.ibm.form.nitro.service.data.UpdateOptions;
import com.ibm.form.nitro.service.model.IRootModel;
import com.ibm.form.nitro.service.model.IUser;
import com.ibm.freedom.FreedomException;
import com.ibm.freedom.service.data.connection.IFreedomConnectionFactory;

public abstract class BusinessObjectHandler extends BusinessObjectHandlerBase {

	public BusinessObjectHandler(IBusinessObjectHandlerTemplate pTemplate, int pAppVersion, IFreedomConnectionFactory pConnectionFactory,
			IDataEventHandler pEventHandler, IRootModel pRootModel) {
		mEventHandler = pEventHandler;
		DataCRUDFactoryProvider provider = DataCRUDFactoryProvider.getInstance();
		if (provider != null && provider.getFactory() != null) {
			mCrudService = provider.getFactory().createCRUDService(false);
		}
		if (pTemplate != null) {
			mApplicationUID = pTemplate.getApplicationUID();
			mUid = pTemplate.getFormUID();
			mFormName = pTemplate.getFormName();
			for (IDBTypeHandler field : pTemplate.getFieldHandlers()) {
				mFieldHandlers.put(field.getAttributeName(), field);
			}
			for (Map.Entry<String, IBusinessObjectHandlerTemplate> table : pTemplate.getTableTemplates().entrySet()) {
				mHelpersMap.put(table.getKey(), createNewInstance(table.getValue(), pAppVersion, pConnectionFactory, pEventHandler, pRootModel));
			}
		}
	}

	/** A handler of the same kind for another template (a table's rows). */
	public abstract BusinessObjectHandler createNewInstance(IBusinessObjectHandlerTemplate pTemplate, int pAppVersion,
			IFreedomConnectionFactory pConnectionFactory, IDataEventHandler pEventHandler, IRootModel pRootModel);

	/** Reads one business object through the CRUD service, or null when there is none. */
	public Map<String, Object> select(Data pConnection, Collection<FiltersTuple> pConstraints, boolean pFlag) throws FreedomException {
		if (mCrudService == null) {
			return null;
		}
		return mCrudService.select(pConnection, null, new ArrayList<Object>(), getRs2BusinessObjectGenerator(false, false, null, null),
				pConstraints, this);
	}

	/** Deletes the record of pBo (by its uid); the platform first puts the business object in the request context. */
	public void delete(Data pConnection, Map<String, Object> pBo) {
		mEventHandler.getContext().put("bo", pBo);
		FiltersTuple constraint = new FiltersTuple();
		constraint.addFilter("uid", "equals", pBo.get("uid"));
		mCrudService.delete(pConnection, null, new ArrayList<Object>(), Arrays.asList(constraint), this);
	}

	@Override
	public String insert(Data pConnection, Map<String, Object> pBo, UpdateOptions pUpdateOptions) {
		return null;
	}

	/** Updates the record pRecordUID (the draft of pDraftUser when given); a host's handler does the work. */
	public boolean update(Data pConnection, Map<String, Object> pBo, String pRecordUID, IUser pDraftUser) {
		return false;
	}

	/** The platform's row-level filtering is not rebuilt: the update goes to update() as it is. */
	@Override
	public void updateFiltered(Data pConnection, Map<String, Object> pBo, String pId, IUser pOwnerUser, IRowLevelFilter pRowLevelFilter,
			UpdateOptions pOptions, Map<String, Object> pContext) throws FreedomException {
		update(pConnection, pBo, pId, null);
	}

	/** Business objects are generated from the stored values as they are. */
	@Override
	public IBOGenerator getRs2BusinessObjectGenerator(boolean pFlag1, boolean pFlag2, Collection<String> pRestrictToColumns,
			Map<String, Object> pContext) {
		return new IBOGenerator() {
			@Override
			public Map<String, Object> generate(Map<String, Object> pRawBO) {
				return pRawBO;
			}

			@Override
			public void postGenerate(Data pConnection, List<Map<String, Object>> pBOs) {
			}
		};
	}

	protected boolean isReference() {
		return false;
	}

	protected String getNonNullString(Object pValue) {
		return pValue == null ? "" : pValue.toString();
	}

	protected UpdateStatementBuilder generateUpdateStatement(Map<String, Object> pBo) {
		UpdateStatementBuilder builder = new UpdateStatementBuilder();
		for (String name : mFieldHandlers.keySet()) {
			builder.mKeys.append(builder.mValues.isEmpty() ? "" : ", ").append(name).append(" = ?");
			builder.mValues.add(pBo.get(name));
		}
		builder.mPrefix = "UPDATE " + mFormName;
		return builder;
	}

	protected InsertStatementBuilder generateInsertStatement(Map<String, Object> pBo) {
		InsertStatementBuilder builder = new InsertStatementBuilder();
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		for (String name : mFieldHandlers.keySet()) {
			names.append(builder.mValues.isEmpty() ? "" : ", ").append(name);
			marks.append(builder.mValues.isEmpty() ? "?" : ", ?");
			builder.mValues.add(pBo.get(name));
		}
		builder.mStatement = "INSERT INTO " + mFormName + " (" + names + ") VALUES (" + marks + ")";
		return builder;
	}

	protected IWhereClause generateWhereClause(Collection<FiltersTuple> pConstraints) {
		return new WhereClause();
	}

	protected String getWhereSql(IWhereClause pWhereClause) {
		return "";
	}

	/** An UPDATE statement: prefix, SET part and the values of its placeholders. */
	public static class UpdateStatementBuilder {
		String mPrefix = "";
		final StringBuilder mKeys = new StringBuilder("SET ");
		final List<Object> mValues = new ArrayList<Object>();

		public String getSqlPrefix() {
			return mPrefix;
		}

		public String getSqlKeys() {
			return mKeys.toString();
		}

		public List<Object> getValues() {
			return mValues;
		}
	}

	/** An INSERT statement and the values of its placeholders. */
	public static class InsertStatementBuilder {
		String mStatement = "";
		final List<Object> mValues = new ArrayList<Object>();

		public String getSqlStatement() {
			return mStatement;
		}

		public List<Object> getValues() {
			return mValues;
		}
	}

	/** A WHERE clause without extra tables or values; the constraints travel to the CRUD service as they are. */
	private static class WhereClause implements IWhereClause {
		@Override
		public String getExtraTables() {
			return "";
		}

		@Override
		public List<Object> getValues() {
			return new ArrayList<Object>();
		}
	}
}
