// Stand-in for the forms platform (not its real code): data-store model interface IAttachmentData.
package com.ibm.form.nitro.datastore.model;

import java.sql.Timestamp;
import java.util.Iterator;

public interface IAttachmentData {
	IAttachment getInUseAttachmentById(String pOrgId, String pAppId, String pAttachmentId);
	IAttachment getAttachmentById(String pOrgId, String pAppId, String pAttachmentId);
	IAttachment getReducedAttachmentById(String pOrgId, String pAppId, String pAttachmentId);
	IAttachment getAttachmentByUuidElevated(String pOrgId, String pAppId, String pAttachmentUuid);
	IAttachment getAttachmentByUuid(String pOrgId, String pAppId, String pAttachmentUuid);
	int createAttachment(IAttachment pAttachment);
	Iterator<IAttachment> listReducedInUseAttachmentsByAppId(String pOrgId, String pAppId);
	int deleteExpiredAttachments(Timestamp pTimestamp);
	int markAttachmentsAsNotInUse(String pOrgId, String pAppId, String pFormUid, String pItemId);
	int markAllAttachmentsAsNotInUse(String pOrgId, String pAppId);
	int markAttachmentAsInUse(String pOrgId, String pAttachmentId, String pAppId, String pFormUid, String pItemId, String pOldItemId);
	String getUuidById(String pAttachmentId);
	String getIdByUuid(String pAppId, String pUid);
	int updateAttachmentContentToEmptyByUuid(String pOrgId, String pUuid);
}
