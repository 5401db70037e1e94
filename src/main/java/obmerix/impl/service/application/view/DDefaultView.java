/*
 * Provides a default view whose deleteAllPreferences override does nothing, so calling it through
 * this view leaves an application's preferences untouched.
 */
package obmerix.impl.service.application.view;

import com.ibm.form.nitro.service.application.view.DefaultView;
import com.ibm.form.nitro.service.freedomconfig.FreedomConfig;

public class DDefaultView extends DefaultView{

	public DDefaultView(FreedomConfig pFreedomConfig) {
		super(pFreedomConfig);
	}
	
	@Override
	public void deleteAllPreferences(String pAppId){
		//intentionally does nothing
	}
	
}
