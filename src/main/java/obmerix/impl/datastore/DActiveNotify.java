/*
 * Implements the active-notification model with no stored state. All ten accessors throw the
 * commons-lang NotImplementedException: the five setters and the five getters for id, app id,
 * email recipient, subject and content. Any caller that reads or writes one of these fields
 * therefore fails at once.
 */
package obmerix.impl.datastore;

import com.ibm.form.nitro.datastore.model.IActiveNotify;

import org.apache.commons.lang.NotImplementedException;

/**
 * Declares no fields, so no setter has anywhere to store a value and no getter has a value to
 * return.
 */
public class DActiveNotify implements IActiveNotify
{
	public void setId(String pUuid)
	{
		throw new NotImplementedException();
	}

	public void setAppId(String pUid)
	{
		throw new NotImplementedException();
	}

	public void setEmailTo(String pString)
	{
		throw new NotImplementedException();
	}

	public void setEmailSubject(String pString)
	{
		throw new NotImplementedException();
	}

	public void setEmailContent(String pString)
	{
		throw new NotImplementedException();
	}

	public String getId()
	{
		throw new NotImplementedException();
	}

	public String getAppId()
	{
		throw new NotImplementedException();
	}

	public String getEmailTo()
	{
		throw new NotImplementedException();
	}

	public String getEmailSubject()
	{
		throw new NotImplementedException();
	}

	public String getEmailContent()
	{
		throw new NotImplementedException();
	}

}
