/*
 * Serves form records from the deployed application source and per-thread JSON caches rather than
 * from stored rows. Lookups fetch the source for org "1", find the FormType and convert it through
 * formTypeToIForm, while getFormsByApp tries the cached JSON first. Writes change nothing: update
 * and delete report 1 and createForm does nothing.
 */
package obmerix.impl.datastore;

import com.ibm.form.nitro.datastore.model.IForm;
import com.ibm.form.nitro.datastore.model.IFormData;
import com.ibm.form.nitro.source.application.ApplicationModelUtils;
import com.ibm.form.nitro.source.application.ApplicationSource;
import com.ibm.form.nitro.source.application.FormType;
import com.ibm.form.platform.service.framework.util.ThreadLocalStorage;

import obmerix.Activator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang.StringUtils;

public class DFormData implements IFormData
{
	/**
	 * Copies the form's name as alias, its uid as id and its label; order, default flag and org
	 * keep DForm's defaults of -1, false and "1".
	 */
	private static IForm formTypeToIForm( String pAppId, FormType pFormType )
	{
		IForm form = new DForm();
		form.setAlias( pFormType.getName() );
		form.setAppId( pAppId );
		form.setFormId( pFormType.getUid() );
		form.setLabel( pFormType.getLabel() );
		return form;
	}

	@Override
	public IForm getFormByAlias( String pAppId, String pFormName )
	{
		IForm form = null;
		ApplicationSource appSource = Activator.getApplicationSourceService().getDeployedSource( "1", pAppId );
		if ( appSource != null )
		{
			FormType formType = ApplicationModelUtils.findFormTypeByName( appSource, pFormName, true );
			if ( formType != null )
			{
				form = formTypeToIForm( pAppId, formType );
			}
		}
		return form;
	}

	@Override
	public Iterator<IForm> getFormsByApp( String pAppId )
	{
		List<IForm> forms = new ArrayList<IForm>();

		// prefer the cached deployed artifacts, fall back to the cached forms
		String key = pAppId + "_" + "deployedArtifactsJSON";
		// For app "A1" the keys are "A1_deployedArtifactsJSON", then "A1_formsJSON".
		String cachedFormsJson = (String)ThreadLocalStorage.getThreadLocal( key, String.class );
		// isEmpty, not isBlank, decides the fallback: a whitespace-only first entry is kept, then
		// skipped by the isBlank check below, so the deployed source is used without trying the
		// formsJSON key.
		if ( StringUtils.isEmpty(cachedFormsJson))
		{
			key = pAppId + "_" + "formsJSON";
			cachedFormsJson = (String)ThreadLocalStorage.getThreadLocal( key, String.class );
		}

		if ( ! StringUtils.isBlank(cachedFormsJson) )
			forms = DAppUtils.jsonToForms( cachedFormsJson );

		// Both a null parse result and an empty list fall through to the deployed source, where
		// inner forms are skipped.
		if ( forms == null || forms.isEmpty() )
		{
			if ( forms == null )
			{
				forms = new ArrayList<IForm>();
			}
			ApplicationSource appSource = Activator.getApplicationSourceService().getDeployedSource( "1", pAppId );
			if ( appSource != null )
			{
				List<FormType> formTypes = appSource.getUi().getForm();
				for ( FormType formType : formTypes )
				{
					if ( ! formType.isInnerForm() )
					{
						forms.add( formTypeToIForm( pAppId, formType ));
					}
				}
			}
		}

		return forms.iterator();
	}

	@Override
	public IForm getForm( String pAppId, String pFormId )
	{
		ApplicationSource appSource = Activator.getApplicationSourceService().getDeployedSource( "1", pAppId );
		FormType formType = ApplicationModelUtils.findFormTypeByUid( appSource, pFormId, false );
		// A uid with no matching form yields null rather than an exception.
		if ( formType == null )
		{
			return null;
		}
		else
		{
			IForm form = formTypeToIForm( pAppId, formType );
			return form;
		}
	}

	@Override
	public int updateForm( IForm pDbForm )
	{
		return 1;
	}

	@Override
	public int deleteForm( IForm pDbForm )
	{
		return 1;
	}

	@Override
	public void createForm( IForm pForm )
	{
	}

	@Override
	public Iterator<IForm> getExistFormsByFormIdWithUR( String pFormUid ) {
		return new ArrayList<IForm>().iterator();
	}

	@Override
	public Iterator<IForm> getFormsByAppWithUR( String pAppId ) {
		throw new NotImplementedException();
	}
}
