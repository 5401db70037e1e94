// Stand-in for the forms platform (not its real code): data-store model interface ITagData.
package com.ibm.form.nitro.datastore.model;

import java.util.Iterator;

public interface ITagData {
	Iterator<ITag> getTagCloud(String pOrgId, int pMaxEntries);
	Iterator<ITag> getTagsByApplicationForUpdate(String pOrgId, String pApplicationId);
	int deleteTag(String pTagId);
	int updateUsageCount(String pOrgId, String pTagId, int pUsageCount);
	Iterator<ITag> getTagsByApplication(String pOrgId, String pAppId);
	int deleteTag(ITag pTag);
	int updateTag(ITag pTag);
	ITag getTagByValueForUpdate(String pOrgId, String pTagValue);
	int createTag(ITag pNewTag);
}
