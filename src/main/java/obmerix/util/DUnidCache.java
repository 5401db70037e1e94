/*
 * Caches the mapping from an application id and record uid to a document UNID in one process-wide
 * least-recently-used map, reached through get(). Before each get, add or remove, the configured
 * maximum is compared with the current size. When they differ, a new empty map is swapped in, so
 * the initial size of 2048 is replaced on first use if configuration differs, and all cached UNIDs
 * are dropped.
 */
package obmerix.util;

import com.ibm.form.nitro.service.config.NitroConfig;
import com.ibm.form.nitro.service.model.impl.RootModelImpl;
import com.ibm.form.platform.service.logging.Log;
import com.ibm.form.platform.service.logging.LogFactory;

import java.util.Collections;
import java.util.Map;

import org.apache.commons.collections.map.AbstractLinkedMap;
import org.apache.commons.collections.map.LRUMap;

public class DUnidCache {
    private static Log sLog = LogFactory.getLog(DUnidCache.class);
    private static DUnidCache sUnidCache = new DUnidCache();

    private Map<String, String> mUnidMap;
    private int mMaxSize = 2048;

    private static class UnidMap extends LRUMap {
	public UnidMap(int maxSize) {
	    super(maxSize);
	}

	protected boolean removeLRU(AbstractLinkedMap.LinkEntry entry) {
	    sLog.finest("removeLRU. Entry evicted: " + entry.getKey());
	    return true;
	}
    }

    private DUnidCache() {
	mUnidMap = Collections.synchronizedMap(new UnidMap(mMaxSize));
    }

    public static DUnidCache get() {
	return sUnidCache;
    }

    public String getUnid(String pAppId, String pRecordUid) {
	updateCacheSize();
	// Returns null on a miss, and the caller must look the UNID up and add it.
	return mUnidMap.get(getKey(pAppId, pRecordUid));
    }

    public void addUnid(String pAppId, String pRecordUid, String pUnid) {
	updateCacheSize();
	mUnidMap.put(getKey(pAppId, pRecordUid), pUnid);
    }

    public void removeUnid(String pAppId, String pRecordUid) {
	updateCacheSize();
	mUnidMap.remove(getKey(pAppId, pRecordUid));
    }

    private static String getKey(String pAppId, String pRecordUid) {
	// App 'a1' and record 'r7' give the key 'a1/r7'.
	return pAppId + "/" + pRecordUid;
    }

    private void updateCacheSize() {
	final NitroConfig config = RootModelImpl.sConfig;
	Map<String, String> oldUnidMap = null;

	if (config.getMaximumCachedUnids() != mMaxSize) {
	    // synchronized to prevent multiple entities trying to update the size at once.
	    synchronized (this) {
		// Rechecked under the lock so concurrent callers replace the map only once, and the old
		// map is cleared after the lock is released.
		if (config.getMaximumCachedUnids() != mMaxSize) {
		    oldUnidMap = mUnidMap;
		    mMaxSize = config.getMaximumCachedUnids();
		    mUnidMap = Collections.synchronizedMap(new UnidMap(mMaxSize));
		}
	    }
	    if (oldUnidMap != null) {
		// perform expensive clear outside synch block.
		oldUnidMap.clear();
		sLog.debug("updateCacheSize. New UNID cache size: " + mMaxSize);
	    }
	}
    }
}
