/*
 * Tag storage that returns an empty tag cloud, while each other lookup, update, create and delete
 * method throws NotImplementedException.
 */
package obmerix.impl.datastore;

import com.ibm.form.nitro.datastore.model.ITag;
import com.ibm.form.nitro.datastore.model.ITagData;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.lang.NotImplementedException;

public class DTagData implements ITagData
{

	@Override
	public Iterator<ITag> getTagCloud(String pOrgId, int pMaxEntries)
	{
		// pOrgId and pMaxEntries are ignored, and the iterator is empty, so a tag cloud shows no
		// entries rather than failing.
		ArrayList<ITag> temp = new ArrayList<ITag>();
		return temp.iterator();
	}

	@Override
	public Iterator<ITag> getTagsByApplicationForUpdate(String pOrgId, String pApplicationId)
	{
		// Unlike getTagCloud, this method and the ones after it throw on any call, so none of them
		// can sit on a tag update path.
		throw new NotImplementedException();
	}

	@Override
	public int deleteTag(String pTagId)
	{
		throw new NotImplementedException();
	}

	@Override
	public int updateUsageCount(String pOrgId, String pTagId, int pUsageCount)
	{
		throw new NotImplementedException();
	}

	@Override
	public Iterator<ITag> getTagsByApplication(String pOrgId, String pAppId)
	{
		throw new NotImplementedException();
	}

	@Override
	public int deleteTag(ITag pTag)
	{
		throw new NotImplementedException();
	}

	@Override
	public int updateTag(ITag pTag)
	{
		throw new NotImplementedException();
	}

	@Override
	public ITag getTagByValueForUpdate(String pOrgId, String pTagValue)
	{
		throw new NotImplementedException();
	}

	@Override
	public int createTag(ITag pNewTag)
	{
		throw new NotImplementedException();
	}

}
