// Stand-in for the forms platform (not its real code): data-store model interface IReminderRefData.
package com.ibm.form.nitro.datastore.model;

import java.util.Date;
import java.util.List;
import lotus.domino.Document;

public interface IReminderRefData {
	IReminderRef createReminderRef(String pOrgId, String pAppId, String pFormId, String pRecordUUID);
	IReminderRef findReminder(String pRecordUUID);
	IReminderRef findReminder(String pFormId, String pRecordUUID);
	void insertReminderRef(IReminderRef pRemRef);
	void deleteReminderRef(String pRecordUUID);
	List<IReminderRef> getAllPendingReminders(String pOrgId, String pAppId, java.util.Date pCutoffTime);
	void clearReminderRefData(Document pDoc);
	void updateNextCheckData(IReminderRef pUpdatedRef, Document pDoc, boolean pDoDocSave);
	void updateNextCheckData(IReminderRef pUpdatedRef);
	IReminderRef creatReminderRefFromDocument(String pOrgId, String pAppId, Document pDoc);
	void updateNextCheckData(List<IReminderRef> pReminderRefList);
}
