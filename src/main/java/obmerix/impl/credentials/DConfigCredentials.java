/*
 * Keeps one shared map from credential alias to the universal ID of the Notes document that holds
 * that credential. updateAllCredentials walks the ServiceCredentials view of the given database
 * and collects an entry for each document that has an alias, a user name and a password. It then
 * swaps the finished map in whole. getUnidMap returns that map, and DominoCredentialsRetriever
 * uses it to find the document to read at lookup time.
 */
package obmerix.impl.credentials;

import com.ibm.form.platform.service.framework.exception.ServicesPlatformException;
import com.ibm.form.platform.service.logging.Log;
import com.ibm.form.platform.service.logging.LogFactory;

import obmerix.util.NSFUtils;

import java.util.HashMap;
import java.util.Map;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.NotesException;
import lotus.domino.View;
import lotus.domino.ViewEntry;
import lotus.domino.ViewNavigator;

import org.apache.commons.lang.StringUtils;

/**
 * Allows access to credentials stored on a domino database.
 */
public class DConfigCredentials {

    /**
     * Created eagerly; with the private constructor, get() is the only way to reach an instance.
     */
    private static final DConfigCredentials sCredStore = new DConfigCredentials();
    private static Log sLog = LogFactory.getLog(DConfigCredentials.class);
    /**
     * Stays null until the first updateAllCredentials call that reads the view to the end.
     */
    private Map<String, String> mUnidMap = null;

    private DConfigCredentials() {

    }

    public static DConfigCredentials get() {
        return sCredStore;
    }

    /**
     * Returns the stored map itself, not a copy, and null before any completed update.
     */
    public Map<String, String> getUnidMap() {
        return this.mUnidMap;
    }

    public void updateAllCredentials(Database pConfigDB) {
        View privateView = null;
        Map<String, String> newMap = new HashMap<String, String>();
        try {
            // Read documents from VoltConfig database
            privateView = pConfigDB.getView("ServiceCredentials");
            // A missing view returns early without assigning mUnidMap, so the previous map (or
            // null) stays in place.
            if (privateView == null) {
                sLog.debug("updateCredentials. Unable to open view: ServiceCredentials");
                return;
            }
            ViewNavigator nav = null;
            nav = privateView.createViewNav();
            ViewEntry entry = null;
            ViewEntry nextEntry;
            // The next entry is fetched before the current entry and its document are recycled, so
            // the navigator advances while the current entry is still valid.
            for (entry = nav.getFirst(); entry != null; entry = nextEntry) {
                Document document = entry.getDocument();
                if (document != null) {
                    String credAlias = document.getItemValueString("CredAlias");

                    String credUserName = document.getItemValueString("UserName");
                    String credPassword = document.getItemValueString("Password");

                    // Documents whose alias is blank are skipped. If two documents share an alias,
                    // the later one in view order wins through put.
                    if (StringUtils.isBlank(credAlias)) {
                        //Skip entries with no alias.
                        sLog.debug("updateCredentials. Ignoring document with no alias: " + document.getUniversalID());
                    } else {
                        // Only the UNID is stored, not the user name or password; both are read
                        // again from the document at lookup.
                        if (!StringUtils.isBlank(credUserName)
                                && !StringUtils.isBlank(credPassword)) {
                            newMap.put(credAlias, document.getUniversalID());
                            sLog.debug("updateCredentials. Adding credentials: " + credAlias);
                        } else {
                            sLog.debug("updateCredentials. Cannot decrypt credentials: " + credAlias);
                        }
                    }
                }
                nextEntry = nav.getNext();
                NSFUtils.safeRecycle(entry);
                NSFUtils.safeRecycle(document);
            }
            // Replace the original collection
            this.mUnidMap = newMap;
        } catch (NotesException ex) {
            // On failure the new map is discarded and mUnidMap keeps its old value.
            throw new ServicesPlatformException(ex);
        } finally {
            // Runs on every path, including the early return for a missing view.
            NSFUtils.safeRecycle(privateView);
        }
    }
}
