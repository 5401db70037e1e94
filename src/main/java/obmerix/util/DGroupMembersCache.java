/*
 * Keeps one process-wide, size-bounded, least-recently-used cache of group member lists, keyed by
 * lower-cased group id, where each entry expires a configured number of minutes after it was
 * stored. Callers look up with getGroupMembers, and a null result means the cache is disabled or
 * the entry is missing or expired, so the caller must fetch the members and call addGroupMembers.
 * Each public method first re-reads the settings from RootModelImpl.sConfig, so configuration
 * changes take effect on the next call.
 */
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

public class DGroupMembersCache {
    private static Log sLog = LogFactory.getLog(DGroupMembersCache.class);
    /**
     * Created during class loading, after sLog, so RootModelImpl.sConfig must already be set when
     * this class is first used.
     */
    private static DGroupMembersCache sGroupMembersCache = new DGroupMembersCache();

    private Map<String, GroupMembersEntry> mGroupMembersCache;
    /**
     * Initialised before the constructor body runs, so the first map is sized from configuration,
     * and LRUMap rejects a size below one.
     */
    private int mMaxSize = RootModelImpl.sConfig.getMaximumCachedUserGroups();
    private boolean mUseGroupMembersCache;
    private int mGroupMembersCacheMinutes;

    private class GroupMembersEntry {
	private Vector<String> mMembers;
	/**
	 * Set only at construction, so an entry's age counts from when it was added, not from its last
	 * read.
	 */
	private Instant mLastChecked;

	public GroupMembersEntry(Vector<String> pMembers) {
	    this.mMembers = pMembers;
	    mLastChecked = Instant.now();
	}

	public Vector<String> getGroupMembers() {
	    return mMembers;
	}

	public Instant getLastChecked() {
	    return mLastChecked;
	}
    }

    private static class GroupMembersMap extends LRUMap {
	public GroupMembersMap(int maxSize) {
	    super(maxSize);
	}

	/**
	 * Returning true lets LRUMap drop the least recently used entry when a put would exceed the
	 * maximum size, and the override only adds logging.
	 */
	protected boolean removeLRU(AbstractLinkedMap.LinkEntry entry) {
	    sLog.finest("removeLRU. Group Members Cache Entry evicted: " + entry.getKey());
	    return true;
	}
    }

    private DGroupMembersCache() {
	mGroupMembersCache = Collections.synchronizedMap(new GroupMembersMap(mMaxSize));
	this.mUseGroupMembersCache = RootModelImpl.sConfig.isUseUserGroupsCache();
	this.mGroupMembersCacheMinutes = RootModelImpl.sConfig.getUserGroupsCacheMinutes();
    }

    private boolean isEntryExpired(GroupMembersEntry pEntry) {
	// With 5 minutes the cutoff is now minus 300 seconds, so an entry stored 301 seconds ago is
	// expired and one stored 299 seconds ago is not.
	return Instant.now().minusSeconds(60 * mGroupMembersCacheMinutes).isAfter(pEntry.getLastChecked());
    }

    public static DGroupMembersCache get() {
	return sGroupMembersCache;
    }

    public Vector<String> getGroupMembers(String pGroupId) {
	updateCacheSettings();
	// If not used, no need to continue
	if (!mUseGroupMembersCache) {
	    sLog.finest("Group Members Cache is Disabled");
	    return null;
	}
	// Keys are lower-cased on every access, so 'Admins' and 'admins' share one entry.
	GroupMembersEntry entry = mGroupMembersCache.get(pGroupId.toLowerCase());
	if (entry == null) {
	    sLog.finest("Group Members Cache: " + pGroupId + " Not Found in Cache.");
	    return null;
	} 
	
	if (isEntryExpired(entry)) {
	    sLog.finest("Group Members Cache: " + pGroupId + " is expired in cache.");
	    removeGroupMembers(pGroupId);
	    return null;
	} 
	sLog.finest("Group Members Cache: " + pGroupId + " FOUND in cache.");
	return entry.getGroupMembers();
    }

    public void addGroupMembers(String pGroupId, Vector<String> pMembers) {
	if (mUseGroupMembersCache) {
	    updateCacheSettings();
	    GroupMembersEntry entry = new GroupMembersEntry(pMembers);
	    mGroupMembersCache.put(pGroupId.toLowerCase(), entry);
	    sLog.finest("Group Members Cache: " + pGroupId + " added to cache.");
	} else {
	    sLog.finest("Group Members is Disabled");
	}
    }

    public void removeGroupMembers(String pGroupId) {
	updateCacheSettings();
	// Removal runs whether or not the cache is enabled, and only the log message depends on the
	// flag.
	mGroupMembersCache.remove(pGroupId.toLowerCase());
	if (!mUseGroupMembersCache) {
	    sLog.finest("User Group Cache is Disabled");
	} else {
	    sLog.finest("User Group Cache: " + pGroupId + " removed from cache.");
	}
    }

    private void updateCacheSettings() {
	final NitroConfig config = RootModelImpl.sConfig;

	if (config.isUseUserGroupsCache() != mUseGroupMembersCache) {
	    mUseGroupMembersCache = config.isUseUserGroupsCache();
	}

	if (config.getUserGroupsCacheMinutes() != mGroupMembersCacheMinutes) {
	    mGroupMembersCacheMinutes = config.getUserGroupsCacheMinutes();
	}

	if (config.isUseUserGroupsCache() != mUseGroupMembersCache) {
	    mUseGroupMembersCache = config.isUseUserGroupsCache();
	}

	Map<String, GroupMembersEntry> oldMap = null;
	if (config.getMaximumCachedUserGroups() != mMaxSize) {
	    // synchronized to prevent multiple entities trying to update the size at once.
	    synchronized (this) {
		// Rechecked under the lock so only one thread replaces the map, and the replacement starts
		// empty, so a size change discards every cached group.
		if (config.getMaximumCachedUserGroups() != mMaxSize) {
		    oldMap = mGroupMembersCache;
		    mMaxSize = config.getMaximumCachedUserGroups();
		    mGroupMembersCache = Collections.synchronizedMap(new GroupMembersMap(mMaxSize));
		}
	    }
	    if (oldMap != null) {
		// perform expensive clear outside synch block.
		oldMap.clear();
		sLog.debug("updateCacheSize. New User Group cache size: " + mMaxSize);
	    }
	}
    }
}
