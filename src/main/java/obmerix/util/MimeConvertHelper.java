package obmerix.util;

import lotus.domino.NotesException;
import lotus.domino.Session;

/**
 * A helper class for Domino session MIMEConvert
 * 
 * <p> Checks and restores convert mime value 
 */
public class MimeConvertHelper
{
    private Session mSession;
    private boolean mOldValue;
    private boolean mRestoreNeeded;
    
    private MimeConvertHelper( Session pSession )
    {
        mSession = pSession;
    }
    
    /**
     * Get helper instance for MIME convert
     *
     * @param pSession              Session to be used 
     * @param pConvertMime          desired value of convert mime
     * @return                      helper able to restore the previous value
     */
    public static MimeConvertHelper getHelper( Session pSession, boolean pConvertMime )
    {        
        MimeConvertHelper helper = new MimeConvertHelper( pSession );
        try
        {
            helper.mOldValue = pSession.isConvertMime();
            
            // set session's convert mime if old value was different
            if ( helper.mOldValue != pConvertMime )
            {
                pSession.setConvertMIME( pConvertMime );
                helper.mRestoreNeeded = true;
            }
        }
        catch( NotesException ex )
        {
            // pass
        }
        
        return helper;
    }
    
    /**
    * Restore convert mime to old value 
    */
    public void restore()
    {
        try
        {
            // Calling restore without a prior change leaves the session untouched.
            if ( mRestoreNeeded )
            {
                mSession.setConvertMime( mOldValue );
            }
        }
        catch( NotesException ex )
        {
            // pass
        }
    }
       
}
