/*
 * Holds one attachment's metadata and bytes in memory as an IAttachment bean. The constructors
 * either copy every field as given, or build a new unsaved attachment with a fresh or supplied
 * UUID, the current time and single-space placeholders for application, form and item. The getters
 * for application id, form id and content return a single space in place of empty values. Both
 * file-system queries throw NotImplementedException.
 */
package obmerix.impl.datastore;

import com.ibm.form.nitro.datastore.model.IAttachment;
import com.ibm.freedom.common.utils.UuidUtilities;

import java.sql.Timestamp;
import java.util.Date;

import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang.StringUtils;

public class DAttachment implements IAttachment {

    /**
     * Only the UUID is set here; every other field keeps its Java default (null or zero), so
     * getItemId returns null until it is set.
     */
    public DAttachment() {
       
        mUuid = UuidUtilities.getUuid();
    }
    
    /**
     * 
     * <b>Note:</b> C'tor with all params
     * <p>
     * @param pId
     * @param pCreationTime
     * @param pApplicationId
     * @param pFormId
     * @param pItemId
     * @param pInUse
     * @param pContent
     * @param pFileName
     * @param pContentType
     * @param pUid
     */
    public DAttachment(String pId, Timestamp pCreationTime, String pApplicationId, String pFormId, String pItemId, 
                       short pInUse, byte[] pContent, String pFileName, String pContentType, String pUid) {
        
        // Every argument is assigned exactly as given, with no defaulting; unlike the
        // four-argument constructor, a blank pUid stays blank.
        mId = pId;
        mCreationTime = pCreationTime;
        mApplicationId = pApplicationId;
        mFormId = pFormId;
        mItemId = pItemId;
        mInUse = pInUse;
        mContent = pContent;
        mFileName = pFileName;
        mContentType = pContentType;
        mUuid = pUid;
    }
    
    public DAttachment(byte[] pContent, String pFileName, String pContentType) {
       
        // Passing a null UUID makes the delegate generate a new one.
        this(pContent, pFileName, pContentType, null);
    }

    public DAttachment(byte[] pContent, String pFileName, String pContentType, String pUid) {
        
        // A null, empty or whitespace-only UUID is replaced by a generated one; for example,
        // passing "  " yields a fresh UUID, while "abc" is kept.
        if ( StringUtils.isBlank(pUid)) {
            mUuid = UuidUtilities.getUuid();
        } else {
            mUuid = pUid;
        }
        // A null id marks the attachment as not yet stored; DAttachmentData.createAttachment sets
        // it from the saved document's universal ID.
        mId = null;
        mCreationTime = new Timestamp((new Date()).getTime());
        
        // Single spaces stand in for missing owners, and an mInUse of 0 makes createAttachment
        // skip writing ParentUnid and FormUuid.
        mApplicationId = " ";
        mFormId = " ";
        mItemId = " ";
        mInUse = 0;
        mContent = pContent;
        mFileName = pFileName;
        mContentType = pContentType;
    }
    
    protected String mId;
    protected Timestamp mCreationTime;
    protected String mApplicationId;
    protected String mFormId;
    protected String mItemId;
    protected short mInUse;
    protected byte[] mContent;
    protected String mFileName;
    protected String mContentType;
    protected String mUuid;

    @Override
    public String getId() {

        return mId;
    }

    @Override
    public void setId(String pId) {

        mId = pId;
    }

    public Timestamp getCreationTime() {

        return mCreationTime;
    }

    @Override
    public void setCreationTime(Timestamp pCreationTime) {

        mCreationTime = pCreationTime;
    }

    @Override
    public String getApplicationId() {

        // Only null or "" becomes a single space; a whitespace-only id such as "  " is returned
        // unchanged.
        return (StringUtils.isEmpty(mApplicationId)) ? " " : mApplicationId;
    }

    @Override
    public void setApplicationId(String pApplicationId) {

        mApplicationId = pApplicationId;
    }

    @Override
    public String getFormId() {

        return (StringUtils.isEmpty(mFormId)) ? " " : mFormId;
    }

    @Override
    public void setFormId(String pFormId) {

        mFormId = pFormId;
    }

    @Override
    public String getItemId() {

        return mItemId;
    }

    @Override
    public void setItemId(String itemId) {

        mItemId = itemId;
    }

    @Override
    public short getInUse() {

        return mInUse;
    }

    @Override
    public void setInUse(short pInUse) {

        mInUse = pInUse;
    }

    /**
     * 
     * <b>Note:</b> getContent
     * Never returns null or empty content; a single space is substituted instead.
     * <p>
     * @return
     */
    @Override
    public byte[] getContent() {

        // The field itself is replaced, so after the first call mContent holds a one-byte space
        // array in the platform default charset, and later calls return that same array.
        if ( ( mContent == null ) || ( mContent.length == 0 ) ) {
            mContent = " ".getBytes();
        }
        return mContent;
    }

    @Override
    public void setContent(byte[] pContent) {

        mContent = pContent;
    }

    @Override
    public String getFileName() {

        return mFileName;
    }

    @Override
    public void setFileName(String pFileName) {

        mFileName = pFileName;
    }

    @Override
    public String getContentType() {

        return this.mContentType;
    }

    @Override
    public void setContentType(String pContentType) {

        this.mContentType = pContentType;
    }

    @Override
    public String getUuid() {

        return mUuid;
    }

    @Override
    public void setUuid(String pUuid) {

        mUuid  = pUuid;
    }

	/**
	 * Throws NotImplementedException on every call, as getFileSystemPath below also does.
	 */
	public boolean isOnFileSystem() {
		throw new NotImplementedException();
	}

	public String getFileSystemPath() {
		throw new NotImplementedException();
	}
}
