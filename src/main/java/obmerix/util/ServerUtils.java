/*
 * Caches the server name in a static field guarded by a read/write lock. getServerName reads the
 * cache under the read lock and, on a miss, calls _initialize, which runs FetchServerName on a new
 * thread, waits for it, and stores the result under the write lock.
 */
package obmerix.util;

import com.ibm.form.platform.service.logging.Log;
import com.ibm.form.platform.service.logging.LogFactory;

import obmerix.impl.nl.Messages;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ServerUtils{
	
	private static final ReadWriteLock RW_LOCK = new ReentrantReadWriteLock();
	private static final Lock READLOCK = RW_LOCK.readLock();
	private static final Lock WRITELOCK = RW_LOCK.writeLock();

	static private Log sLog = LogFactory.getLog(ServerUtils.class);
	
	/**
	 * Stays null until a fetch stores a value, so each call retries the fetch until one succeeds.
	 */
	private static String sCURRENT_SERVER_NAME = null;

	/**
	 * Returns server name
	 * <p>
	 * 
	 * @return server name 
	 
	 */
	public static String getServerName() {
		String serverName = null; 
	
		 // get read lock before reading the cached server name
	    READLOCK.lock();
	    try {
	    	serverName = sCURRENT_SERVER_NAME;
	    } finally {
	      READLOCK.unlock();
	    }
		
	    // Two threads that both miss the cache here will each run their own fetch.
	    if (null == serverName) {
	    	serverName = _initialize();
	    }
	    
		if (null == serverName) {
			throw new IllegalStateException(Messages.ServerUtils_CLFNI3048E_SERVER_NAME_FETCH_FAILED.toString());
		}			
		return serverName;		 
	}
	
	private static String _initialize() {
		String serverName = null;
		FetchServerName fetchServerName =  new FetchServerName();
		Thread thread = new Thread(fetchServerName);
		thread.start();
		try {
			// If interrupted, the error is logged and the fetcher's current value is used anyway.
			thread.join();
		} catch (InterruptedException ex) {
			sLog.error(ex.getMessage(), ex);
		}
		serverName = fetchServerName.getServerName();
		
		// get write lock before updating the cached server name
	    WRITELOCK.lock();
	    try {
	    	// A null result is also stored, which leaves the cache empty.
	    	sCURRENT_SERVER_NAME = serverName;
	    } finally {
	      WRITELOCK.unlock();
	    }
		         
			
		return serverName;
	}
	
}
