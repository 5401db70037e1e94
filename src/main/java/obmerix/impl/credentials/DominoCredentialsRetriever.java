/*
 * Turns an alias into a username/password map. It takes the document UNID from the map held by
 * DConfigCredentials, opens volt/VoltConfig.nsf in a new Notes session, and reads that document.
 * It returns null when the map is not built, the alias is unknown, the document is missing, or
 * either field is blank.
 */
package obmerix.impl.credentials;

import com.ibm.form.nitro.service.security.ICredentialsRetriever;
import com.ibm.form.platform.service.framework.exception.ServicesPlatformException;

import obmerix.util.NSFUtils;

import java.util.HashMap;
import java.util.Map;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.NotesException;
import lotus.domino.NotesFactory;
import lotus.domino.Session;

import org.apache.commons.lang.StringUtils;

/**
 * A credentials retriever that provides credentials based on the VoltConfig File.
 */
public class DominoCredentialsRetriever implements ICredentialsRetriever {

    @Override
    public Map<String, Object> getCredentials(String pAlias) {
        Map<String, String> idMap = DConfigCredentials.get().getUnidMap();
        String uni = null;
        Map<String, Object> creds = null;
        Session notesSession = null;
        Database database = null;
        try {
            notesSession = NotesFactory.createSession();
            // The empty server name refers to the local server.
            database = notesSession.getDatabase("", "volt/VoltConfig.nsf");
            // Look up the credentials document for the alias
            if (idMap != null) {
                uni = idMap.get(pAlias);
            }
            // Also covers a null map or an unknown alias, since uni stays null in both cases.
            if (!StringUtils.isBlank(uni)) {
                Document passwordDoc = database.getDocumentByUNID(uni);
                if (passwordDoc != null) {
                    String user = passwordDoc.getItemValueString("UserName");
                    String pass = passwordDoc.getItemValueString("Password");

                    if (StringUtils.isNotBlank(user) && StringUtils.isNotBlank(pass)) {
                        creds = new HashMap<String, Object>();
                        creds.put("username", user);
                        // The user name is stored as a String and the password as a char array.
                        creds.put("password", pass.toCharArray());
                    }
                }
            }
        } catch (NotesException ex) {
            throw new ServicesPlatformException(ex);
        } finally {
            // The database is recycled before the session that created it, on both the success
            // path and the exception path.
            NSFUtils.safeRecycle(database);
            NSFUtils.safeRecycle(notesSession);
        }

        return creds;
    }

}
