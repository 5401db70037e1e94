package obmerix.util;

import com.ibm.form.nitro.service.config.NitroConfig;
import com.ibm.form.nitro.service.model.impl.RootModelImpl;
import com.ibm.form.platform.service.logging.Log;
import com.ibm.form.platform.service.logging.LogFactory;

import java.time.Instant;
import java.util.Collections;
import java.util.Map;

import org.apache.commons.collections.map.AbstractLinkedMap;
import org.apache.commons.collections.map.LRUMap;

/**
 * Cache of User Emails.
 * 
 * The number of cached Emails starts at 2048 and follows the configured
 * maximum number of cached emails.
 *   
 */
public class DUserEmailCache {
  
  private static Log sLog = LogFactory.getLog(DUserEmailCache.class);
  private static DUserEmailCache sEmailCache = new DUserEmailCache();
  
  private Map<String,EmailCacheEntry> mEmailMap;

  private int 		mMaxSize = 2048;
  private boolean mUseEmailCache;
  private int 		mEmailCacheMinutes;

  private class EmailCacheEntry {
    private String mEmailAddress;
    private Instant mLastChecked;
    
    public EmailCacheEntry(String pEmailAddress) {
      mEmailAddress = pEmailAddress;
      mLastChecked = Instant.now();
    }
    
    public String getEmail() {
      return mEmailAddress;
    }
    
    public Instant getLastChecked() {
      return mLastChecked;
    }
  }
  
  private static class EmailMap extends LRUMap {
   public EmailMap(int maxSize) {
     super(maxSize);
   }
   
  /**
   * Returning true lets the LRU map drop the least recently used entry when the map is full; this
   * override only logs the key first.
   */
  @Override
  protected boolean removeLRU(AbstractLinkedMap.LinkEntry entry)
  {
    sLog.finest("removeLRU. Email Cache Entry evicted: " + entry.getKey());  
    return true;
  }
  
}
  
  /**
   * Starts enabled with a 30 minute lifetime; the first call to updateCacheSettings replaces these
   * with the configured values.
   */
  private DUserEmailCache() {
    // Create an LRU map of size mMaxSize
    mEmailMap = Collections.synchronizedMap(new EmailMap(mMaxSize));
    mUseEmailCache = true;
    mEmailCacheMinutes = 30;
  }
  
  private boolean isEntryExpired(EmailCacheEntry pEntry) {
    // An entry is expired once it is older than the configured minutes; with 30 minutes, an entry
    // checked at 10:00 is still served at 10:30 and expires just after.
    return Instant.now().minusSeconds(mEmailCacheMinutes * 60).isAfter(pEntry.getLastChecked());
  }
  
  /**
   * Get the singleton instance of the DUserEmailCache object. 
   * @return the singleton instance of the DUserEmailCache object
   */
  public static DUserEmailCache get() {
    return sEmailCache;
  }
  
  /**
   * Gets the email address associated with a user ID from the cache. User IDs are stored in lowercase.
   * @param pUserId The userid to look up.
   * @return Returns the email address associated with the user or null if not found in cache. 
   */
  public String getEmail(String pUserId) {
  	// Settings are reloaded on every lookup, so a config change takes effect on the next call
  	// without a restart.
  	updateCacheSettings();
  	
  	if (!mUseEmailCache) {
  		sLog.finest("Email Cache is Disabled");
  		return null;
  	}
    // Keys are lowercased on every get, put and remove, so user IDs differing only in case share
    // one entry. A null user ID throws here.
    EmailCacheEntry wEntry = mEmailMap.get(pUserId.toLowerCase());
    if (wEntry == null) {
    	sLog.finest("Email Cache: " + pUserId + " Not Found in Cache.");
      return null;
    } else {
      if (isEntryExpired(wEntry)) {
        sLog.finest("Email Cache: " + pUserId + " is expired in cache.");
        // Expired entries are dropped on read rather than by a background task, so stale entries
        // stay in memory until looked up or evicted.
        removeEmail(pUserId);
        return null;
      } else {
        sLog.finest("Email Cache: " + pUserId + " FOUND in cache. [" + wEntry.getEmail() + "]");
        return wEntry.getEmail();
      }
    }
  }
  
  /**
   * Add the email address associated with a user to the cache. User IDs are stored in lowercase.
   * @param pUserId The user ID to be added.
   * @param pEmail The email address associated with the user ID.
   */
  public void addEmail(String pUserId, String pEmail) {
  	// The enabled flag is tested before settings are reloaded, so once disabled, adds keep being
  	// skipped until a get or remove reloads the config.
  	if (mUseEmailCache) {
  		updateCacheSettings();
  		EmailCacheEntry wEntry = new EmailCacheEntry(pEmail);
  		mEmailMap.put(pUserId.toLowerCase(), wEntry);
  		sLog.finest("Email Cache: " + pUserId + " added to cache.");
  	} else {
  		sLog.finest("Email Cache is Disabled");
  	}
  }
  
  /**
   * Removes the email address associated with a user from the cache. User IDs are stored in lowercase.
   * @param pUserId The user ID to be removed.
   */
  public void removeEmail(String pUserId) {
  	updateCacheSettings();
    // Removal happens even while the cache is disabled, so no stale entry survives to be served
    // after it is enabled again.
    mEmailMap.remove(pUserId.toLowerCase());
    if (!mUseEmailCache) {
    	sLog.finest("Email Cache is Disabled");
    } else {
    	sLog.finest("Email Cache: " + pUserId + " removed from cache.");
    }
  }
  
  private void updateCacheSettings() {
  	NitroConfig wConfig = RootModelImpl.sConfig;
  	
  	if (wConfig.isUseEmailCache() != mUseEmailCache) {
  		mUseEmailCache = wConfig.isUseEmailCache();
  	}
  	
  	if (wConfig.getEmailCacheMinutes() != mEmailCacheMinutes) {
  		mEmailCacheMinutes = wConfig.getEmailCacheMinutes();
  	}
  	  	
    // Now let's see if the cache size has changed
    if (wConfig.getMaximumCachedEmails() != mMaxSize) {  
      // A size change builds a fresh map instead of resizing, so every cached entry is lost. The
      // second check inside the lock keeps two threads from both swapping the map.
      Map<String,EmailCacheEntry> wOldEmailMap = null;
      synchronized(this) { 
      	if (wConfig.getMaximumCachedEmails() != mMaxSize) {  
          wOldEmailMap = mEmailMap;
          // Set up the newCache first
          mMaxSize = wConfig.getMaximumCachedEmails();
          mEmailMap = Collections.synchronizedMap(new EmailMap(mMaxSize));
      	}
      }
      
      if (wOldEmailMap != null) {
      	// The old map is cleared outside the lock; a caller still holding it sees it empty instead
      	// of keeping stale entries.
      	wOldEmailMap.clear();
        sLog.debug("updateCacheSize. New EMAIL cache size: " + mMaxSize);
      }
    }
  }

}
