package obmerix.util;

import com.ibm.form.nitro.datastore.model.IApp;
import com.ibm.form.nitro.datastore.model.ILocalStorage;
import com.ibm.form.nitro.source.application.ApplicationSource;
import com.ibm.form.nitro.source.application.FileType;
import com.ibm.form.platform.service.framework.exception.ServicesPlatformException;

import obmerix.impl.datastore.DApp;
import obmerix.impl.datastore.DAppUtils;
import obmerix.impl.datastore.DLocalStorage;
import obmerix.impl.nl.Messages;
import obmerix.impl.storagefile.DStorageFile;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.View;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * These utility methods help in importing deployed applications into the builder database format.
 */
public class DNSF2VoltUtils implements DominoConstants {

	/*
	 * Builds the storage path of an application file resource from its content type and name.
	 */
	public static String getFileResourcePath(FileType pFile) {
		// For example, type "image/png" goes under desktop/image/, "text/css" goes under
		// desktop/styles/, and anything else goes under desktop/files/.
		final String fType = pFile.getType().toLowerCase();
		String resourcePrefix = "desktop/files/";
		if (fType.startsWith("image"))
			resourcePrefix = "desktop/image/";
		else if (fType.endsWith("css"))
			resourcePrefix = "desktop/styles/";
		return resourcePrefix + pFile.getName();
	}
	
	/*
	 * Imports a deployed application into the builder database. The application.xml
	 * is read from the deployed application's storage and written to the builder record;
	 * a new builder record is created if none exists, and an existing one is only
	 * overwritten when pOverWriteExistingBuilderDocs is set. Attachments referenced by
	 * the application that are not yet in the builder database are copied from the
	 * deployed application's storage.
	 */
	public static void importDominoDbToVoltBuilder(String pAppId, boolean pOverWriteExistingBuilderDocs) {
		View attachmentsById = null;
		ApplicationSource deployedAppSource = null;
		
		try {
			String deployedXml = null;
			Database builderDb = DAppUtils.getBuilderDatabaseFromThreadCache();
			Database deployedDb = DCRUDUtils.getDeployedDatabase(pAppId);
			
			if (deployedDb == null)
				throw new ServicesPlatformException(Messages.DAppUtils_NON_CLF_ApplicationNotFound, new Object[] { pAppId });
			// application.xml is read from the deployed application's storage. A missing or empty
			// file makes the import fail.
			DStorageFile xmlStorage = new DStorageFile(pAppId, "application.xml", true, false, false);
			if (xmlStorage.exists()) {
				InputStream is = xmlStorage.getInputStream();
				deployedXml = IOUtils.toString(is, "UTF-8");
				is.close();
			}
			if (StringUtils.isEmpty(deployedXml))
				throw new ServicesPlatformException(Messages.DAppUtils_NON_CLF_InvalidApplicationDoc, new Object[] { pAppId });
			
			deployedAppSource = DAppUtils.buildApplicationSourceFromContent(deployedXml);

			if (!deployedAppSource.isSchemaValid())
				throw new ServicesPlatformException(Messages.DAppUtils_NON_CLF_InvalidApplicationDoc, new Object[] { pAppId });
			
			// The builder record is keyed by the uid inside the XML, not by pAppId. The storage
			// paths below still use pAppId.
			String appId = deployedAppSource.getUid();
			IApp dApp = DAppUtils.getAppById(appId);
			// An existing builder record is only replaced when overwriting is allowed.
			if (dApp != null &&  ! pOverWriteExistingBuilderDocs)
				throw new ServicesPlatformException(Messages.DNSF2VoltUtils_CLFNI3041E_BuilderRecordExists, new Object[] { pAppId }); 
			
			if (dApp == null) {
				dApp = new DApp();
				dApp.setName(deployedAppSource.getName());
				dApp.setLabel(deployedAppSource.getLabel());
				dApp.setDescription(deployedAppSource.getDescription());
				dApp.setUuid(appId);
				// New records start in this status. An existing record keeps its metadata and gets
				// only its content replaced.
				dApp.setStatus("oos-published");
			}
			
			dApp.setContent(deployedXml);
			
			// Get the deployed attachments and copy the missing ones from the deployed storage to the builder.
			List deployedAttachments = DAppUtils.getAttachmentDetailsFromAppSource(deployedAppSource);
			
			// The view is refreshed so that attachments created by earlier imports are seen and
			// not copied twice.
			if (deployedAttachments.size() > 0 ) {
				attachmentsById = builderDb.getView("(filesById)");
				attachmentsById.refresh();
				Iterator i = deployedAttachments.iterator();
				while (i.hasNext()) {
					FileType attachment = (FileType) i.next();
					String attachmentId = attachment.getUid();
					String attachmentName = attachment.getName();
					// Attachments without a uid are skipped silently. Those with a uid already in
					// the builder database are left unchanged.
					if (StringUtils.isNotEmpty(attachmentId)) {
						Document attachmentDoc = attachmentsById.getDocumentByKey(attachmentId, true);
						if (attachmentDoc == null) {
							String resourcePathName = getFileResourcePath(attachment);
							DStorageFile dsf = new DStorageFile(pAppId, resourcePathName, true, false, false);
							if (dsf.exists() )  {
								ILocalStorage localFile = new DLocalStorage();
								localFile.setApplicationId(appId);
								localFile.setFileName(attachmentName);
								localFile.setFileId(attachmentId);
								localFile.setContentType(attachment.getType());
								
								InputStream is = dsf.getInputStream();
								localFile.setContent(IOUtils.toByteArray(is));
								is.close();
								DAppUtils.createLocalNSFStorage(localFile);
							}
							else 
								throw new ServicesPlatformException(Messages.DNSF2VoltUtils_CLFNI3042E_CannotReadAttachmentFromSource, new Object[] { resourcePathName });
						}
					}
				}
			}
			// The app is written last, so a failure anywhere above leaves the builder record
			// unchanged. Attachments copied before the failure remain.
			DAppUtils.writeApp(dApp);
		} catch(ServicesPlatformException spe) {
			// Rethrown as is so that its localized message is not wrapped again by the generic
			// handler below.
			throw spe;
		} catch(Exception e) {
			throw new ServicesPlatformException(e);	
		}
		finally {
			NSFUtils.safeRecycle(attachmentsById);
		}
	}
}
