/*
 * Carries an application's access document as text, together with the uid of the application it
 * belongs to, and holds nothing else. Content and application uid can be both set and read. Every
 * other accessor the interface requires throws NotImplementedException, so callers must stick to
 * those four methods. DApplicationAccessData fills in both values when it reads from storage, and
 * reads both back when it writes.
 */
package obmerix.impl.datastore;

import com.ibm.form.nitro.datastore.model.IApplicationAccess;

import java.sql.Timestamp;

import org.apache.commons.lang.NotImplementedException;

public class DApplicationAccess implements IApplicationAccess 
{

	/**
	 * Raw access document text. It is null until setContent is called.
	 */
	private String mContent;
	private String mAppUid;	
	
	public String getContent() 
	{
		return mContent;
	}

	/**
	 * Always throws. No uuid is stored, so getUuid throws as well.
	 */
	public void setUuid(String pUuid) 
	{
		throw new NotImplementedException();
	}

	public void setApplicationUid(String pAppUid) 
	{
		mAppUid = pAppUid;
	}

	public void setAuthorEmail(String pString) 
	{
		throw new NotImplementedException();
	}

	public void setAuthorName(String pString) 
	{
		throw new NotImplementedException();
	}

	public void setAuthorUri(String pString) 
	{
		throw new NotImplementedException();
	}

	public void setTitle(String pString) 
	{
		throw new NotImplementedException();
	}

	public void setUpdated(Timestamp pTimestamp) 
	{
		throw new NotImplementedException();
	}

	public void setAppAccess(String pString) 
	{
		throw new NotImplementedException();
	}

	/**
	 * Stores the string as given. It is not checked or parsed here.
	 */
	public void setContent(String pContent) 
	{
		mContent = pContent;
	}

	public String getAuthorEmail() 
	{
		throw new NotImplementedException();
	}

	public String getApplicationUid() 
	{
		return mAppUid;
	}
	
	public String getAppAccess() 
	{
		throw new NotImplementedException();
	}

	public String getSolutionName() 
	{
		throw new NotImplementedException();
	}

	public String getAuthorName() 
	{
		throw new NotImplementedException();
	}

	public String getTitle() 
	{
		throw new NotImplementedException();
	}

	public String getUuid() 
	{
		throw new NotImplementedException();
	}

	public void setId(long pLong) 
	{
		throw new NotImplementedException();
	}

	public void setSolutionName(String pString) 
	{
		throw new NotImplementedException();
	}

	public Timestamp getUpdated() 
	{
		throw new NotImplementedException();
	}

	public String getAuthorUri() 
	{
		throw new NotImplementedException();
	}

	public long getId() 
	{
		throw new NotImplementedException();
	}

}
