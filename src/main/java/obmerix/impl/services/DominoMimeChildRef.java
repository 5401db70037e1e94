package obmerix.impl.services;

import com.ibm.form.platform.service.framework.exception.ServicesPlatformException;

import lotus.domino.MIMEEntity;
import lotus.domino.NotesException;

/**
 * Holds one MIME child part with the entity's encoding, charset and content types captured when it
 * is built.
 */
public class DominoMimeChildRef {

	private String mElementId = null;
	private boolean mIsInline=false;
    private String mContentId = null;
    private String mFileName = null;
    private String mCharSet = null;
    private String mContentType = null;
	private String mContentSubType = null;
	private int mDominoEncodingType; 
	private MIMEEntity mEntity = null; 
	

	public DominoMimeChildRef( String pContentId, String pFileName, MIMEEntity pEntity, boolean pIsInline, String pElementId ){

		try {
			mElementId = pElementId;
			mContentId = pContentId;
			mFileName = pFileName;
			// These values are copied from the entity once; later setters change only this object
			// and never the entity.
			mDominoEncodingType = pEntity.getEncoding();
			mCharSet = pEntity.getCharset();
			mContentType = pEntity.getContentType();
			mContentSubType = pEntity.getContentSubType();
			mIsInline = pIsInline;
			// The live entity is kept as well, so its content can still be read after
			// construction.
			mEntity = pEntity;
			
		} catch (NotesException lEx) {
			// A failed Notes read is rethrown unchecked, so no partly filled reference is ever
			// returned.
			throw new ServicesPlatformException( lEx );
		}

		
	}

	/**
	 * @return the contentSubType
	 */
	public String getContentSubType() {
		return mContentSubType;
	}

	/**
	 * @param pContentSubType the contentSubType to set
	 */
	public void setContentSubType(String pContentSubType) {
		mContentSubType = pContentSubType;
	}

	/**
	 * @return the dominoEncodingType
	 */
	public int getDominoEncodingType() {
		return mDominoEncodingType;
	}

	/**
	 * @param pDominoEncodingType the dominoEncodingType to set
	 */
	public void setDominoEncodingType(int pDominoEncodingType) {
		mDominoEncodingType = pDominoEncodingType;
	}


	/**
	 * @return the charSet
	 */
	public String getCharSet() {
		return mCharSet;
	}

	/**
	 * @param pCharSet the charSet to set
	 */
	public void setCharSet(String pCharSet) {
		mCharSet = pCharSet;
	}

	/**
	 * @return the contentType
	 */
	public String getContentType() {
		return mContentType;
	}

	/**
	 * @param pContentType the contentType to set
	 */
	public void setContentType(String pContentType) {
		mContentType = pContentType;
	}

	/**
	 * @return the entity
	 */
	public MIMEEntity getEntity() {
		return mEntity;
	}

	/**
	 * @param pEntity the entity to set
	 */
	public void setEntity(MIMEEntity pEntity) {
		this.mEntity = pEntity;
	}


	/**
	 * @return the contentId
	 */
	public String getContentId() {
		return mContentId;
	}

	/**
	 * @param pContentId the contentId to set
	 */
	public void setContentId(String pContentId) {
		mContentId = pContentId;
	}


	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return mFileName;
	}


	/**
	 * @param pFileName the fileName to set
	 */
	public void setFileName(String pFileName) {
		mFileName = pFileName;
	}


	/**
	 * @return the isInline
	 */
	public boolean isIsInline() {
		return mIsInline;
	}


	/**
	 * @param pIsInline the isInline to set
	 */
	public void setIsInline(boolean pIsInline) {
		mIsInline = pIsInline;
	}


	/**
	 * @return the elementId
	 */
	public String getElementId() {
		return mElementId;
	}


	/**
	 * @param pElementId the elementId to set
	 */
	public void setElementId(String pElementId) {
		mElementId = pElementId;
	}
}
