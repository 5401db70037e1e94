/*
 * Persists each application's access document as a UTF-8 file named after the app id in an
 * accessDocs directory, and keeps its text in thread-local storage under the key
 * "<appId>_AccessXML". A read checks that cache first and falls back to the file on a miss. A
 * write first hands the content to DAppUtils.saveDeploymentInfo, then writes the file, then
 * refreshes the cache. Create is the same as update. Delete removes only the file and does not
 * touch the cache. I/O failures are rethrown wrapped in ServicesPlatformException.
 */
package obmerix.impl.datastore;

import com.ibm.form.nitro.datastore.model.IApplicationAccess;
import com.ibm.form.nitro.datastore.model.IApplicationAccessData;
import com.ibm.form.nitro.service.storage.IStorageFile;
import com.ibm.form.nitro.service.storage.StorageFileFactory;
import com.ibm.form.platform.service.framework.exception.ServicesPlatformException;
import com.ibm.form.platform.service.framework.util.ThreadLocalStorage;

import obmerix.Activator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

public class DApplicationAccessData implements IApplicationAccessData
{

	/**
	 * The directory holding every access file, placed below the Activator.FAKE_BAKEND_DIR
	 * directory.
	 */
	public static final File ACCESS_DOCS_ROOT_DIR = new File(Activator.FAKE_BAKEND_DIR, "accessDocs");
	
	/**
	 * Builds the file handle only and does not check that the file exists. For example, app id
	 * "a1" maps to "a1_access.xml" in ACCESS_DOCS_ROOT_DIR.
	 */
	private IStorageFile getAppAccessFile(String pAppId)
	{
		IStorageFile appDir = StorageFileFactory.getInstance().createStorageFile(ACCESS_DOCS_ROOT_DIR);
		String fileName = pAppId + "_access.xml";
		IStorageFile accessFile = StorageFileFactory.getInstance().createStorageFile(appDir, fileName);
		return accessFile;
	}

	@Override
	public IApplicationAccess getApplicationAccess(String pAppId) 
	{
		InputStream is = null;
		IApplicationAccess access = new DApplicationAccess();
		access.setApplicationUid(pAppId);
		
		// The same key that updateApplicationAccess writes, so content written earlier on this
		// thread is found here without reading the file.
		String key = pAppId + "_" + "AccessXML";
		String accessContent = (String) ThreadLocalStorage.getThreadLocal(key, String.class);
		// Blank cached text (null, empty or whitespace only) counts as a miss and falls through to
		// the file.
		if(!StringUtils.isBlank(accessContent))
		{
			access.setContent(accessContent);
		}
		else
		{
			IStorageFile accessFile = getAppAccessFile(pAppId);
			// When there is no cache hit and no file, the returned object has the uid set and null
			// content.
			if(accessFile.exists())
			{
				try 
				{
					is = StorageFileFactory.getInstance().createStorageFileInputStream(accessFile);
					accessContent = IOUtils.toString(is, "UTF-8");
					access.setContent(accessContent);
					// Caches the file text with the ON_REQUEST_COMPLETE option, so later reads on
					// this thread under the same key skip the file.
					ThreadLocalStorage.setThreadLocal(key, accessContent, null, new Integer[]{ThreadLocalStorage.ON_REQUEST_COMPLETE});
				} 
				catch (FileNotFoundException ex) 
				{
					throw new ServicesPlatformException(ex);
				} 
				catch (IOException ex) 
				{
					throw new ServicesPlatformException(ex);
				}
				finally
				{
					// A failure to close is also wrapped. If the read already threw, this
					// exception replaces the earlier one.
					if(is != null)
					{
						try
						{
							is.close();
						}
						catch(IOException ex)
						{
							throw new ServicesPlatformException(ex);
						}
					}
				}
			}
		}
		return access;
	}
	
	@Override
	public int updateApplicationAccess(IApplicationAccess pAccess) 
	{
		OutputStream os = null;
		String appId = pAccess.getApplicationUid();
		IStorageFile accessFile = getAppAccessFile(appId);
		
		String content = pAccess.getContent();
		
		try 
		{
			// Runs before the file write. If it throws, neither the file nor the cache is changed.
			DAppUtils.saveDeploymentInfo(content, appId);
			
			os = StorageFileFactory.getInstance().createStorageFileOutputStream(accessFile);
			IOUtils.write(content, os, "UTF-8");
			os.flush();

			String key = appId + "_" + "AccessXML";
			// Refreshes the cache after the write, so a following getApplicationAccess on this
			// thread returns this content.
			ThreadLocalStorage.setThreadLocal(key, content, null, new Integer[]{ThreadLocalStorage.ON_REQUEST_COMPLETE});

		} 
		catch (FileNotFoundException ex) 
		{
			throw new ServicesPlatformException(ex);
		} 
		catch (IOException ex) 
		{
			throw new ServicesPlatformException(ex);
		}
		finally
		{
			if(os != null)
			{
				try
				{
					os.close();
				}
				catch(IOException ex)
				{
					throw new ServicesPlatformException(ex);
				}
			}
		}
		// Success always returns 1. Failures throw rather than return another value.
		return 1;
	}

	@Override
	public int createApplicationAccess(IApplicationAccess pAccess) 
	{
		// Creating follows exactly the update path, including the saveDeploymentInfo call.
		return updateApplicationAccess(pAccess);
	}

	@Override
	public int deleteApplicationAccess(IApplicationAccess pAccess) 
	{
		String appId = pAccess.getApplicationUid();
		IStorageFile accessFile = getAppAccessFile(appId);
		// A missing file is not an error. The method returns 1 whether or not a file was there.
		if(accessFile.exists())
		{
			accessFile.delete();
		}
		return 1;
	}
}
