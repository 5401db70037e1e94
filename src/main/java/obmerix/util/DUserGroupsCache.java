package obmerix.util;

import com.ibm.form.nitro.service.config.NitroConfig;
import com.ibm.form.nitro.service.model.impl.RootModelImpl;
import com.ibm.form.platform.service.logging.Log;
import com.ibm.form.platform.service.logging.LogFactory;

import java.time.Instant;
import java.util.Collections;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.collections.map.AbstractLinkedMap;
import org.apache.commons.collections.map.LRUMap;

/**
 * Cache of the groups of Users.
 * 
 * The number of cached entries follows the configured maximum number of
 * cached user groups.
 *   
 */
public class DUserGroupsCache {
  
  private static Log sLog = LogFactory.getLog(DUserGroupsCache.class);
  private static DUserGroupsCache sUserGroupsCache = new DUserGroupsCache();
  
  private Map<String,UserGroupsEntry> mUserGroupsMap;

  /**
   * Unlike the email cache, the starting size, flag and lifetime come from the config when the
   * class loads, so RootModelImpl.sConfig must already be set before first use.
   */
  private int 		mMaxSize = RootModelImpl.sConfig.getMaximumCachedUserGroups();
  private boolean mUseUserGroupsCache;
  private int 		mUserGroupsCacheMinutes;

  private class UserGroupsEntry {
    private Vector<String> mGroups;
    private Instant mLastChecked;
    
    public UserGroupsEntry(Vector<String> pGroups) {
      mGroups = pGroups;
      mLastChecked = Instant.now();
    }
    
    public Vector<String> getGroups() {
      return mGroups;
    }
      
    public Instant getLastChecked() {
      return mLastChecked;
    }
  }
  
  /**
   * Evicts the least recently used entry once the map holds mMaxSize entries; the override only
   * logs the key before allowing removal.
   */
  private static class UserGroupsMap extends LRUMap {
   public UserGroupsMap(int maxSize) {
     super(maxSize);
   }
   
  @Override
  protected boolean removeLRU(AbstractLinkedMap.LinkEntry entry)
  {
    sLog.finest("removeLRU. User Group Cache Entry evicted: " + entry.getKey());  
    return true;
  }
  
}
  
  private DUserGroupsCache() {
    // Create an LRU map of size mMaxSize
    mUserGroupsMap = Collections.synchronizedMap(new UserGroupsMap(mMaxSize));
    mUseUserGroupsCache = RootModelImpl.sConfig.isUseUserGroupsCache();
    mUserGroupsCacheMinutes = RootModelImpl.sConfig.getUserGroupsCacheMinutes();
  }
  
  private boolean isEntryExpired(UserGroupsEntry pEntry) {
    // With a 30 minute setting, an entry added at 10:00 expires just after 10:30; the
    // minutes-to-seconds product is int arithmetic.
    return Instant.now().minusSeconds(mUserGroupsCacheMinutes * 60).isAfter(pEntry.getLastChecked());
  }
  
  /**
   * Get the singleton instance of the DUserGroupsCache object. 
   * @return the singleton instance of the DUserGroupsCache object
   */
  public static DUserGroupsCache get() {
    return sUserGroupsCache;
  }
  
  /**
   * Gets the groups associated with a user ID from the cache. User IDs are stored in lowercase.
   * @param pUserId The userid to look up.
   * @return Returns the groups associated with the user ID or null if not found in cache. 
   */
  public Vector<String> getUserGroups(String pUserId) {
  	updateCacheSettings();
  	if (!mUseUserGroupsCache) {
  		sLog.finest("User Group Cache is Disabled");
  		return null;
  	}
    // Lookups use the lowercased ID, matching how addUserGroups and removeUserGroups store keys.
    UserGroupsEntry wEntry = mUserGroupsMap.get(pUserId.toLowerCase());
    if (wEntry == null) {
    	sLog.finest("User Group Cache: " + pUserId + " Not Found in Cache.");
      return null;
    } else {
      if (isEntryExpired(wEntry)) {
        sLog.finest("User Group Cache: " + pUserId + " is expired in cache.");
        // Expired entries are removed only when read, so an unread stale entry stays until LRU
        // eviction or a resize.
        removeUserGroups(pUserId);
        return null;
      } else {
        sLog.finest("User Group Cache: " + pUserId + " FOUND in cache.");
        // The cached Vector is returned as stored, so a caller that changes it also changes what
        // later lookups see.
        return wEntry.getGroups();
      }
    }
  }
  
  /**
   * Add the groups associated with a user to the cache. User IDs are stored in lowercase.
   * @param pUserId The user ID to be added.
   * @param pGroups The groups associated with the user ID.
   */
  public void addUserGroups(String pUserId, Vector<String> pGroups) {
  	// The stored flag is tested before the config is reloaded, so enabling the cache in the config
  	// does not take effect for adds until another method reloads it.
  	if (mUseUserGroupsCache) {
  		updateCacheSettings();
  		UserGroupsEntry wEntry = new UserGroupsEntry(pGroups);
  		mUserGroupsMap.put(pUserId.toLowerCase(), wEntry);
  		sLog.finest("User Group Cache: " + pUserId + " added to cache.");
  	} else {
  		sLog.finest("User Group Cache is Disabled");
  	}
  }
  
  /**
   * Removes the groups associated with a user from the cache. User IDs are stored in lowercase.
   * @param pUserId The user ID to be removed.
   */
  public void removeUserGroups(String pUserId) {
  	updateCacheSettings();
    // Removal runs whether or not the cache is enabled, so turning the cache back on never brings
    // back a removed entry.
    mUserGroupsMap.remove(pUserId.toLowerCase());
    if (!mUseUserGroupsCache) {
    	sLog.finest("User Group Cache is Disabled");
    } else {
    	sLog.finest("User Group Cache: " + pUserId + " removed from cache.");
    }
  }
  
  
  private void updateCacheSettings() {
  	NitroConfig wConfig = RootModelImpl.sConfig;
  	
  	if (wConfig.isUseUserGroupsCache() != mUseUserGroupsCache) {
  		mUseUserGroupsCache = wConfig.isUseUserGroupsCache();
  	}
  	
  	if (wConfig.getUserGroupsCacheMinutes() != mUserGroupsCacheMinutes) {
  		mUserGroupsCacheMinutes = wConfig.getUserGroupsCacheMinutes();
  	}
  	
  	if (wConfig.isUseUserGroupsCache() != mUseUserGroupsCache) {
  		mUseUserGroupsCache = wConfig.isUseUserGroupsCache();
  	}
  		  	
    // Now let's see if the cache size has changed
    if (wConfig.getMaximumCachedUserGroups() != mMaxSize) {
      
      // Swapping in a new map on a size change discards all entries; rechecking the size under the
      // lock means only one thread replaces the map per change.
      Map<String,UserGroupsEntry> wOldMap = null;
      synchronized(this) { 
      	if (wConfig.getMaximumCachedUserGroups() != mMaxSize) {
          wOldMap = mUserGroupsMap;
          // Set up the newCache first
          mMaxSize = wConfig.getMaximumCachedUserGroups();
          mUserGroupsMap = Collections.synchronizedMap(new UserGroupsMap(mMaxSize));
      	}
      }
      
      if (wOldMap != null) {
      	// The replaced map is emptied after the lock is released so readers holding the old
      	// reference find nothing rather than outdated groups.
      	wOldMap.clear();
        sLog.debug("updateCacheSize. New User Group cache size: " + mMaxSize);
      }
    }
  }

}
