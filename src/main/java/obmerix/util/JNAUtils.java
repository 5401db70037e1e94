package obmerix.util;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Utility class for things we can't do using the current JNI API.
 *  <p>
 *  These methods use some native methods to get access to some low-level
 *   NSF notes API 
 *  </p>
 */
public class JNAUtils {
    //==================================================================================================
    // Class Variables and Initializers
    //==================================================================================================    
    static String osName = System.getProperty( "os.name" );
    public static short NSF_TRANSACTION_BEGIN_SUB_COMMIT = 1;   
    public static short NSF_TRANSACTION_BEGIN_LOCK_DB = 2;
    public static short DBDELETE_DO_NOT_REPAIR = 1;
    public static short _NOTE_OID = 2;    
    public static short _NOTE_OID_LEN = 32;
    public static short JNA_NOTE_CLASS_FORM = 4;
    public static short _NOTEID_LEN = 4;    


    //==================================================================================================
    // Native (JNA) methods 
    //==================================================================================================
    public static native short NSFTransactionBegin( long hDB, long Options );    
    public static native short NSFTransactionCommit( long hDB, long ulOptions );
    public static native short NSFTransactionRollback( long hDB );
    public static native short NIFFindDesignNoteExt( long hDB,  
            byte[] pszName, short ClassMask, byte[] FileFlagPat,
            IntByReference retNoteID, long ulReserved );
    public static native short NSFDbDeleteExtended2( byte[] pszPath, long ulReserved,
                long ulOptions, byte[] aReserved );
    
    public static native short NSFNoteGetInfo( long hNote, short infoCode, Memory ret );
    
    static {
        // Call JNA to register a given java class and a shared Lib
        if (osName.startsWith("Win")) {
            Native.register( "nnotes" );    
        } else {
            Native.register( "notes" );    
        }
    }    
    
    
    //==================================================================================================
    // Class Methods
    //==================================================================================================
    /**
     * Get a notes UNID for the note with the given note handle.
     * 
     * @param hNote - note handle
     * @return String representation of UNID for note
     */    
    public static String getNoteUNID( long hNote) {
        // The buffer is zeroed before the call so that a failed NSFNoteGetInfo, whose status is
        // ignored, yields an all-zero UNID string rather than leftover memory.
        Memory pOID = new Memory( (long)_NOTE_OID_LEN );
        pOID.clear();               
        String unid = null;

        NSFNoteGetInfo( hNote, _NOTE_OID, pOID);        

        // Only the first 16 bytes are read, as two little-endian longs; each is printed as 16 hex
        // digits, so the result is always 32 lowercase hex characters.
        ByteBuffer bb = pOID.getByteBuffer(0, 16).order(ByteOrder.LITTLE_ENDIAN);
        long firstHalf = bb.getLong();
        long secondHalf = bb.getLong();
        String firstHalfString = String.format("%016x", firstHalf);
        String secondHalfString = String.format("%016x", secondHalf);
        unid = firstHalfString.concat(secondHalfString);

        return unid;
    }

    
    /**
     * Test if transactions are enabled for a database.
     * <p>A transaction is begun and then rolled right back to see if they
     *   are enabled for the database or not.</p>
     *   
     * @param hDB - database handle
     * @return true if they are enabled or false
     */
    public static boolean areTransactionsEnabled(long hDB) {
        boolean bEnabled = false;        
                      
        // A zero status means the transaction began; it is rolled back at once so the probe leaves
        // the database unchanged.
        short result = NSFTransactionBegin(hDB, 0);
        if (result == 0) {
            bEnabled = true;
            NSFTransactionRollback(hDB);
        }
                
        return bEnabled;
    }    
    
    
    /** Retrieves the NoteID for the Domino file resource note.
     * @param hDB - database handle
     * @param fileName - name of file
     * @return the note id
     */
    public static int getFileResourceNoteID(long hDB, String fileName) {
        // Zero is returned both when the lookup fails and as the default, so callers cannot tell
        // "not found" from an error status.
        int noteID = 0;
        IntByReference pNoteID = new IntByReference();        
        String fileFlagPat = "g";
        
        // getBytes() uses the platform default charset; a terminating zero byte is appended to each string.
        short status = NIFFindDesignNoteExt( hDB, (fileName + "\0").getBytes(),
                JNA_NOTE_CLASS_FORM, (fileFlagPat + "\0").getBytes(), pNoteID, 0);
        
        if (status == 0) {
            noteID = pNoteID.getValue();
        }        
        
        return noteID;
    }

    

    /**
     * The native status is widened from short to int; zero means the delete succeeded.
     */
    public static int doNSFDeleteNoRepair(String fileName) {
        return NSFDbDeleteExtended2((fileName + "\0").getBytes(), 0, DBDELETE_DO_NOT_REPAIR, null);
    }
}
