/*
 * Answers stage lookups from the form states of the deployed application source instead of a
 * stored table, rebuilding a partial DStage per state on each call. The create, delete and update
 * methods change nothing.
 */
package obmerix.impl.datastore;

import com.ibm.form.nitro.datastore.model.IStage;
import com.ibm.form.nitro.datastore.model.IStageData;
import com.ibm.form.nitro.source.application.ApplicationSource;
import com.ibm.form.nitro.source.application.FormStateType;
import com.ibm.form.nitro.source.application.FormType;

import obmerix.Activator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DStageData implements IStageData
{
	/**
	 * Create a temporary IStage object whose only fields are: appId, formId,
	 * stageId, and stageName
	 */
	private static DStage createFromState(String pAppId, String pFormId, FormStateType pState)
	{
		DStage stage = new DStage();
		stage.setAppId(pAppId);
		stage.setFormId(pFormId);
		// The state's uid becomes the stage id and its id becomes the stage name, which is the
		// value findStageByName compares against.
		stage.setStageId(pState.getUid());
		stage.setStageName(pState.getId());
		return stage;
	}

	private static List<FormStateType> getStatesByFormUid(String pAppId, String pFormUid)
	{
		// The org passed here is the fixed literal shown, so the pOrgId that callers supply never
		// reaches this lookup.
		ApplicationSource appSource = Activator.getApplicationSourceService().getDeployedSource("1", pAppId);
		List<FormType> forms = appSource.getUi().getForm();
		for (FormType form : forms)
		{
			// The first form whose uid equals pFormUid exactly wins, and later forms with the same
			// uid are never reached.
			if (form.getUid().equals(pFormUid))
			{
				return form.getStates().getState();
			}
		}
		// Null when no form matches.
		return null;
	}

	public static IStage findStageByName(String pAppId, String pFormId, String pStageName)
	{
		List<FormStateType> states = getStatesByFormUid(pAppId, pFormId);
		if (states == null)
		{
			return null;
		}
		for (FormStateType state : states)
		{
			// This is an exact, case-sensitive match. For states "A" and "B" and the name "B", the
			// second state is returned, and null comes back when nothing matches.
			if (state.getId().equals(pStageName))
			{
				return createFromState(pAppId, pFormId, state);
			}
		}
		return null;
	}

	@Override
	public IStage getStageByName(String pOrgId, String pAppId, String pFormId, String pStageName)
	{
		return DStageData.findStageByName(pAppId, pFormId, pStageName);
	}

	@Override
	public Iterator<IStage> getStagesByFormId(String pOrgId, String pAppId, String pFormId)
	{
		List<IStage> stages = new ArrayList<IStage>();
		// A missing form yields an empty iterator rather than null, so callers can loop without a
		// null check.
		List<FormStateType> states = getStatesByFormUid(pAppId, pFormId);
		if (states == null)
		{
			return stages.iterator();
		}
		for (FormStateType state : states)
		{
			stages.add(createFromState(pAppId, pFormId, state));
		}
		return stages.iterator();
	}

	@Override
	public void createStage(IStage pStage)
	{
	}

	@Override
	public void deleteStageById(String pOrgId, String pAppId, String pFormId, String pStageId)
	{
	}

	@Override
	public void updateStage(IStage pDbStage)
	{
	}
}
