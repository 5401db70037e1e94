/*
 * Serves a directory-type catalog, under group id dominoDirectory, made of five service
 * descriptions parsed from XML resources in this class's package. The descriptions are parsed on
 * the first lookup or listing and cached in a map keyed by each description's own id. A listing
 * copies the cached values and passes them through the inherited filter. The description builder
 * factory must be set before that first load, because each parse asks it for a new builder.
 */
package obmerix.impl.services.directory;

import com.ibm.form.nitro.service.model.IOrg;
import com.ibm.form.nitro.service.model.IUser;
import com.ibm.form.nitro.service.services.AbstractServiceCatalog;
import com.ibm.form.nitro.service.services.IServiceCatalog;
import com.ibm.form.nitro.service.services.IServiceDescription;
import com.ibm.form.nitro.service.services.IServiceDescriptionBuilder;
import com.ibm.form.nitro.service.services.IServiceDescriptionBuilderFactory;
import com.ibm.form.nitro.service.services.IServiceManager;
import com.ibm.form.nitro.service.services.ServiceException;
import com.ibm.form.platform.service.logging.Log;
import com.ibm.form.platform.service.logging.LogFactory;

import obmerix.impl.nl.Messages;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class DDirectoryServiceCatalog extends AbstractServiceCatalog implements IServiceCatalog {
	private static Log sLog = LogFactory.getLog(DDirectoryServiceCatalog.class);
	
	private static final String GROUP_ID = "dominoDirectory";
	
	@Override
	public String getGroupId() {
		return GROUP_ID;
	}
	/**
	 * The bundle base name goes to the parser for localized strings. The path prefix is joined
	 * with each file name to form an absolute classpath resource.
	 */
	private static final String sDS_STRINGS_FILE = "obmerix.impl.services.directory.nl.DirectoryService";
	private static final String sDS_FILE_PATH = "/obmerix/impl/services/directory/";

    private static final String sDS_GET_USER_BY_IDENTIFIER = "DSGetUserByIdentifier.xml";
    private static final String sDS_GET_GROUP_BY_NAME = "DSGetGroupByName.xml";
    private static final String sDS_GET_RELATED_USER_BY_ATTRIBUTE = "DSGetRelatedUserByAttribute.xml";
    private static final String sDS_IS_USER_IN_GROUP = "DSIsUserInGroup.xml";
    private static final String sDS_SEARCH_USERS = "DSSearchUsers.xml";
    
    /**
     * Array order only matters when two files share an id, because a later put overwrites an
     * earlier one.
     */
    private static final String[] sDS_SERVICE_DESCRIPTION_FILES =
    		new String[] {
        		sDS_GET_USER_BY_IDENTIFIER,
        		sDS_GET_GROUP_BY_NAME,
        		sDS_GET_RELATED_USER_BY_ATTRIBUTE,
        		sDS_IS_USER_IN_GROUP,
        		sDS_SEARCH_USERS
        	};
	
	private IServiceDescriptionBuilderFactory mServiceDescriptionBuilderFactory;
	
	public void setServiceDescriptionBuilderFactory(IServiceDescriptionBuilderFactory pServiceDescriptionBuilderFactory) {
		mServiceDescriptionBuilderFactory = pServiceDescriptionBuilderFactory;
	}
	
	/**
	 * Null until the first load. Each call to loadServiceDescriptions replaces it with a new map.
	 */
	private ConcurrentMap<String, IServiceDescription> mServiceDescriptions = null;
	
	@Override
	public CatalogType getType() {
		return CatalogType.directory;
	}
	@Override
	public IServiceDescription getServiceDescription(IServiceManager pManager, IOrg pOrg, IUser pUser, String pServiceDescriptionId) {
		if (mServiceDescriptions == null){
			loadServiceDescriptions();
		}
		// An unknown id returns null.
		return mServiceDescriptions.get(pServiceDescriptionId);
	}
	
	@Override
	public Collection<IServiceDescription> getServiceDescriptions(IServiceManager pManager, IOrg pOrg, IUser pUser, String pFilterCatalog, String pFilterStatus, String pFilterText, boolean pFilterIncludesDesc, Locale pFilterLocale) {
		if (mServiceDescriptions == null){
			loadServiceDescriptions();
		}
		// The filter works on a new set, so the cached map is never handed to it.
		Collection<IServiceDescription> descriptions = new HashSet<IServiceDescription>(mServiceDescriptions.values()); 
		filterServiceDescriptions(pManager, descriptions, pFilterStatus, pFilterText, pFilterIncludesDesc, pFilterLocale);
		return descriptions;
	}
	
	public void loadServiceDescriptions(){
		mServiceDescriptions = new ConcurrentHashMap<String, IServiceDescription>();
        for (String fileName : sDS_SERVICE_DESCRIPTION_FILES) {
        	IServiceDescription serviceDesc = loadServiceDescription(sDS_FILE_PATH+fileName);
        	// Entries are keyed by the id declared inside each XML file, not by the file name.
        	mServiceDescriptions.put(serviceDesc.getId(), serviceDesc);
        }
	}
	private IServiceDescription loadServiceDescription(String pFileName) {
		IServiceDescriptionBuilder sdb = mServiceDescriptionBuilderFactory.newDescriptionBuilder();
        InputStream in = null;
        IServiceDescription description = null;
        try {
            in = DDirectoryServiceCatalog.class.getResourceAsStream(pFileName);
            // The parser receives every locale that Messages reports as available.
            Locale[] supportedLocales = Messages.getAvailableLocales().toArray(new Locale[0]);
            description = sdb.parse(new InputStreamReader(in, "UTF-8"), sDS_STRINGS_FILE, DDirectoryServiceCatalog.class, supportedLocales);
        } catch (ServiceException lEx) {
	        // Parse and encoding errors are logged rather than thrown, and they leave the returned
	        // description null.
	        sLog.error(lEx.getMessage(), lEx);
        } catch (UnsupportedEncodingException lEx) {
        	sLog.error(lEx.getMessage(), lEx);
        } finally {
            // The null check is needed because getResourceAsStream returns null for a missing
            // resource. Close failures are swallowed.
            if (null != in) {
                try {
                	in.close();
                } catch (IOException e) {
                	// ignore errors
                }
            }
        }
        return description;
	}
}
