/*
 * Reads the Domino server name on a thread of its own. run() initializes the thread's context
 * through ThreadUtils, execute() stores the Session's getServerName() in mServerName, and
 * termThread runs in finally even after errors. mServerName stays null if there is no session or
 * an exception is logged.
 */
package obmerix.util;

import com.ibm.form.nitro.util.thread.ThreadUtils;
import com.ibm.form.platform.service.logging.Log;
import com.ibm.form.platform.service.logging.LogFactory;

import obmerix.impl.nl.Messages;

import lotus.domino.NotesException;
import lotus.domino.Session;

/**
 * quick and dirty thread class which fetches the server name
 */
class FetchServerName implements Runnable
{

    private static Log sFSNLog = LogFactory.getLog(FetchServerName.class);
    
    /**
     * Not volatile, so another thread should read it only after a happens-before such as
     * Thread.join.
     */
    private String mServerName = null;
    
    @Override
    public void run() {
        try {
            ThreadUtils.initThread();
            execute();
        } 
        catch (Throwable th) {
            sFSNLog.error(th.getMessage(), th);   
        }
        finally {
            ThreadUtils.termThread();
        }
    }


    private void execute() {
        try {
            Session session = (Session) ThreadUtils.getSession();
            if (session == null) {
                throw new IllegalStateException(
                        Messages.ServerUtils_CLFNI3049E_NONUSER_SESSION_FETCH_FAILED
                                .toString());
            }
            mServerName = session.getServerName();
        }
        catch (NotesException nexp) {
            sFSNLog.error(nexp.getMessage(), nexp);
        }
    }

    /**
     * @return the mServerName
     */
    public String getServerName() {
        return mServerName;
    }


}
