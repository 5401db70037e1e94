/*
 * Holds one set of Domino objects per worker thread. initThread starts the Notes thread, opens an
 * elevated session, and opens the builder database with its (allAppsById) view; the getters hand
 * these back to later calls on the same thread. setJNISession and addDDMToThreadCache store a JNI
 * NotesSession and DDesignDBManager objects per thread. termThread must run on the thread that
 * called initThread, because every map is keyed by the calling thread's id. It releases the view,
 * database and session, closes the cached managers, and ends the JNI session and the Notes thread.
 */
package obmerix;

import com.ibm.designer.domino.napi.NotesAPIException;
import com.ibm.designer.domino.napi.NotesSession;
import com.ibm.form.nitro.util.thread.IThreadUtilsImpl;
import com.ibm.form.platform.service.framework.exception.ServicesPlatformException;
import com.ibm.form.platform.service.framework.util.ThreadLocalStorage;
import com.ibm.form.platform.service.logging.Log;
import com.ibm.form.platform.service.logging.LogFactory;

import obmerix.util.DDesignDBManager;
import obmerix.util.NSFUtils;

import java.util.HashMap;
import java.util.Iterator;

import lotus.domino.Database;
import lotus.domino.NotesException;
import lotus.domino.NotesThread;
import lotus.domino.Session;
import lotus.domino.View;

/**
 * Keeps Domino handles per thread, keyed by the thread id as a string, in plain HashMaps guarded
 * by the instance lock, so concurrent calls from different threads are serialized.
 */
public class DThreadUtilsImpl implements IThreadUtilsImpl {
	private static Log sLog = LogFactory.getLog(DThreadUtilsImpl.class);
	/**
	 * An entry here marks a thread as initialised. initThread creates objects only when it is
	 * absent, and termThread cleans up only when it is present.
	 */
	private HashMap<String,Session> perThreadSession = new HashMap<String,Session>();
	/**
	 * The stored value may be null or a database that is not open, so containsKey can be true
	 * while no usable database exists.
	 */
	private HashMap<String,Database> perThreadBuilderDb = new HashMap<String,Database>();
	/**
	 * Has an entry only for threads whose builder database was open when stored, so
	 * getBuilderAllByIdView returns null otherwise.
	 */
	private HashMap<String,View> perThreadBuilderAllByIdView = new HashMap<String,View>();
	private HashMap<String,NotesSession> perThreadJNISession = new HashMap<String,NotesSession>();
	/**
	 * The outer key is the thread id and the inner key is the caller's pKey; the inner map is
	 * created on the first add from a thread.
	 */
	private HashMap<String,HashMap<String,DDesignDBManager>> perThreadDDMCache = new HashMap<String,HashMap<String,DDesignDBManager>>();

	public synchronized void initThread() {
		String threadId = String.valueOf(Thread.currentThread().getId());
		
		// Runs on every call, even when this thread already has a session, and has to come before
		// any Domino session is created on the thread.
		NotesThread.sinitThread();
		
		if (sLog.isDebugEnabled()) {
			sLog.debug("Notes Thread initilized on thread: " + threadId + " (" + Thread.currentThread().getName() + ")");
		}

		// A second initThread on the same thread keeps the existing session and builder objects
		// instead of opening new ones.
		if (!perThreadSession.containsKey(threadId)) {

			Session session = NSFUtils.getElevatedSession();
						
			this.perThreadSession.put(threadId, session);
			
			if (sLog.isDebugEnabled()) {
				sLog.debug("Created Elevated Domino Session on ThreadID: " + threadId + " (" + Thread.currentThread().getName() + ")");
			}
			try {
				Database builderDb = session.getDatabase(null, "volt/VoltBuilder.nsf");
				// Stored before the open check, so getBuilderDb finds an entry for this thread
				// even when the database is not open.
				this.perThreadBuilderDb.put(threadId,builderDb);
				if (builderDb != null && builderDb.isOpen()) {
					View builderAllByIdView = builderDb.getView("(allAppsById)");
					this.perThreadBuilderAllByIdView.put(threadId,builderAllByIdView);
				}
			} catch (NotesException ex) {
				// The session was already registered above, so a later termThread on this thread
				// still finds and releases it.
				throw new ServicesPlatformException(ex);
			}
		}
	}

	public synchronized void termThread() {
		Database builderDb;
		Session session;
		String threadId = String.valueOf(Thread.currentThread().getId());
		try {
			// Only a thread with a session entry gets its objects, design managers and JNI session
			// cleaned up. Without one, only the finally block runs.
			if (perThreadSession.containsKey(threadId)) {			

				// Entries leave the maps before being recycled, so no later getter on this thread
				// returns a recycled object.
				View allByIdView = perThreadBuilderAllByIdView.remove(threadId);
				builderDb = perThreadBuilderDb.remove(threadId);
				session = perThreadSession.remove(threadId);

				if (session != null) {
					// The view and database are released before the session they were opened from.
					NSFUtils.safeRecycle(allByIdView);
					NSFUtils.safeRecycle(builderDb);
					NSFUtils.safeRecycle(session);
					
					if (sLog.isDebugEnabled()) {
						sLog.debug("Recycled Domino Session on ThreadID: " + threadId + " (" + Thread.currentThread().getName() + ")");
					}
				}
				
				// If closing a design manager fails, the wrapped exception lands in the catch
				// below and terminateJNISession does not run for this call.
				closeAllDesignManagerHeldDbsInCurrentThread();

				terminateJNISession();
							
			}
		
		} catch (Exception ex) {
			
			// Cleanup exceptions stop here and are logged only at debug level, so callers of
			// termThread see no error from them.
			sLog.debug("Error while terminating thread" + threadId + " " + ex.getMessage());
		} finally {
			
			// Pairs with sinitThread in initThread and runs whether or not cleanup succeeded.
			NotesThread.stermThread();
			
			if (sLog.isDebugEnabled()) {
				sLog.debug("Notes Thread terminated on thread: " + threadId + " (" + Thread.currentThread().getName() + ")");
			}
			
			ThreadLocalStorage.clear(ThreadLocalStorage.ON_REQUEST_COMPLETE);
		}

	}
	
	/**
	 * Returns null when initThread has not run on this thread or termThread has already removed
	 * the entry.
	 */
	@Override
	public synchronized Session getSession(){
		String threadId = String.valueOf(Thread.currentThread().getId());
		if (perThreadSession.containsKey(threadId)) {
			return perThreadSession.get(threadId);
		}
		return null;
	}
	
	/**
	 * Not synchronized itself; the lock is taken by the overload it calls.
	 */
	public Database getBuilderDb() {
		return this.getBuilderDb(false);
	}

	/**
	 * Returns null when this thread has no entry. With pForceRefresh true, the cached view and
	 * database are recycled and removed, then reopened through this thread's session and stored
	 * again. The view is stored only if the new database is open, and the getSession call
	 * re-enters this object's lock.
	 */
	public synchronized Database getBuilderDb(boolean pForceRefresh) {
		Database builderDb = null;
		String threadId = String.valueOf(Thread.currentThread().getId());
		if (perThreadBuilderDb.containsKey(threadId)) {
			builderDb = perThreadBuilderDb.get(threadId);

			if (pForceRefresh) {
				NSFUtils.safeRecycle(perThreadBuilderAllByIdView.remove(threadId));
				perThreadBuilderDb.remove(threadId);
				NSFUtils.safeRecycle(builderDb);
				try {
					builderDb = this.getSession().getDatabase(null, "volt/VoltBuilder.nsf");
					perThreadBuilderDb.put(threadId, builderDb);
					if (builderDb != null && builderDb.isOpen()) {
						perThreadBuilderAllByIdView.put(threadId, builderDb.getView("(allAppsById)"));
					}
				} catch (NotesException ex) {
					throw new ServicesPlatformException(ex);
				}
			}
		}
		return builderDb;
	}

	public synchronized View getBuilderAllByIdView() {
		View builderDbAllByIdView = null;
		String threadId = String.valueOf(Thread.currentThread().getId());
		if (perThreadBuilderAllByIdView.containsKey(threadId)) {
			builderDbAllByIdView = perThreadBuilderAllByIdView.get(threadId);
		}
		return builderDbAllByIdView;
	}

	public synchronized NotesSession getJNISession() {
		String threadId = String.valueOf(Thread.currentThread().getId());
		if (perThreadJNISession.containsKey(threadId)) {
			return perThreadJNISession.get(threadId);
		}
		return null;
	}

	/**
	 * Replaces any JNI session already stored for this thread without recycling the old one.
	 */
	public synchronized void setJNISession(NotesSession pJNISession) {
		String threadId = String.valueOf(Thread.currentThread().getId());
		perThreadJNISession.put(threadId,pJNISession);
	}
	
	/**
	 * A second add with the same pKey on the same thread replaces the earlier manager in the inner
	 * map.
	 */
	public synchronized void addDDMToThreadCache(String pKey, DDesignDBManager pDDM) {
		String threadId = String.valueOf(Thread.currentThread().getId());
		if (perThreadDDMCache.containsKey(threadId)) {
			HashMap<String,DDesignDBManager> hm = perThreadDDMCache.get(threadId);
			hm.put(pKey,pDDM);
		} else {
			HashMap<String,DDesignDBManager> hm = new HashMap<String,DDesignDBManager>();
			hm.put(pKey,pDDM);
			perThreadDDMCache.put(threadId,hm);
		}
	}

	/**
	 * Sees only managers added from the calling thread; returns null for an unknown thread or key.
	 */
	public synchronized DDesignDBManager getDDMFromThreadCache(String pKey) {
		String threadId = String.valueOf(Thread.currentThread().getId());
		if (perThreadDDMCache.containsKey(threadId)) {
			HashMap<String,DDesignDBManager> hm = perThreadDDMCache.get(threadId);
			if (hm.containsKey(pKey)) {
				return hm.get(pKey);
			}
		}
		return null;
	}
	
	/**
	 * Called from termThread while its lock is held. Closes each non-null manager in this thread's
	 * map and logs each at debug level, then drops the inner map. Any exception is wrapped in
	 * ServicesPlatformException.
	 */
	private void closeAllDesignManagerHeldDbsInCurrentThread() {
		
		try {
			String threadId = String.valueOf(Thread.currentThread().getId());
			if (perThreadDDMCache.containsKey(threadId)) {
				HashMap<String,DDesignDBManager> hm = perThreadDDMCache.get(threadId);
				
				Iterator i = hm.values().iterator();
				while(i.hasNext()){
				    Object o = i.next();
				    if (o!= null) {
				    	if (o instanceof DDesignDBManager) {
				    		((DDesignDBManager)o).close();
				    		if (sLog.isDebugEnabled()) {
								sLog.debug("DDesignDBManager out of scope: " + ((DDesignDBManager)o).getAppFileName() + " on thread: " + threadId);
							}				    		
				    	}
				    }
				}
				// Reached only after every manager closed without error.
				perThreadDDMCache.remove(threadId);
			}
		} catch (Exception ex) {
			throw new ServicesPlatformException(ex);
		}
	}

	/**
	 * Recycles this thread's JNI session and always ends the JNI thread; failures are only logged.
	 * The session is removed from perThreadJNISession.
	 */
	private void terminateJNISession() {
		try {	
			NotesSession notessession = perThreadJNISession.remove(String.valueOf(Thread.currentThread().getId()));
			
			if(notessession != null) {
				notessession.recycle();
			}
		} catch(NotesAPIException ex) {
			sLog.debug("Could not recycle notes session");
		} finally {		
			try {
				NotesSession.notesTermThread();
			} catch(NotesAPIException ex) {
				sLog.debug("Could not term NotesSession thread");
			}
		}
	}
}
