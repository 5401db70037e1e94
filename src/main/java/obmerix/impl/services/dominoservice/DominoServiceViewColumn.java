package obmerix.impl.services.dominoservice;

import com.ibm.form.nitro.service.services.ServiceParameterType;
import com.ibm.form.platform.service.framework.i18n.LocalizedString;

/**
 * Class uses to represent and manage Domino View Column definitions.
 *
 */
public class DominoServiceViewColumn {
    private String mTitle;

    // Localized title of the associated Domino column.
    private LocalizedString mLocalizedTitle;
    // Description of the associated Domino column.
    private LocalizedString mDesc;
    private String mItemName;
    private String mSortDirection;
    private boolean mIsSorted;
    private String mDataType;
    private boolean mIsRichText; // Boolean to indicate if this is a RT item

    public DominoServiceViewColumn() {
    }

    /**
     * Sets only the plain title; the localized title and the description stay null.
     */
    public DominoServiceViewColumn(String pTitle,
            String pItemName,
            String pDataType,
            boolean pIsSorted) {
        mTitle = pTitle;
        mItemName = pItemName;
        mDataType = pDataType;
        mIsSorted = pIsSorted;
        mIsRichText = false;
    }

    /**
     * Sets only the localized title and description; the plain title stays null.
     */
    public DominoServiceViewColumn(LocalizedString pTitle,
            LocalizedString pDesc,
            String pItemName,
            String pDataType,
            boolean pIsSorted) {
        mLocalizedTitle = pTitle;
        mDesc = pDesc;
        mItemName = pItemName;
        mDataType = pDataType;
        mIsSorted = pIsSorted;
        mIsRichText = false;
    }

    /**
     * @return the mTitle
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * @param pTitle the mTitle to set
     */
    public void setTitle(String pTitle) {
        mTitle = pTitle;
    }

    /**
     * Returns the localized title.
     *
     * @return the localized title.
     */
    public LocalizedString getLocalizedTitle() {
        return mLocalizedTitle;
    }

    /**
     * Sets the localized title.
     *
     * @param pTitle the localized title to set
     */
    public void setLocalizedTitle(LocalizedString pTitle) {
        this.mLocalizedTitle = pTitle;
    }

    /**
     * Returns the description.
     *
     * @return the description.
     */
    public LocalizedString getDesc() {
        return mDesc;
    }

    /**
     * Sets the description.
     *
     * @param pDesc the description to set
     */
    public void setDesc(LocalizedString pDesc) {
        this.mDesc = pDesc;
    }

    /**
     * @return the mItemName
     */
    public String getItemName() {
        return mItemName;
    }

    /**
     * @param pItemName the mItemName to set
     */
    public void setItemName(String pItemName) {
        mItemName = pItemName;
    }

    /**
     * @return the mSortDirection
     */
    public String getSortDirection() {
        return mSortDirection;
    }

    /**
     * @param pSortDirection the mSortDirection to set
     */
    public void setSortDirection(String pSortDirection) {
        mSortDirection = pSortDirection;
    }

    /**
     * @return the mIsSorted
     */
    public boolean isSorted() {
        return mIsSorted;
    }

    /**
     * @param pIsSorted the mIsSorted to set
     */
    public void setIsSorted(boolean pIsSorted) {
        mIsSorted = pIsSorted;
    }

    /**
     * Converts the stored type name by exact, case-sensitive match. Unknown names, lowercase names
     * and "RICH_TEXT" all come back as STRING. A null type name, as left by the no-argument
     * constructor, throws NullPointerException.
     */
    public ServiceParameterType getDataType() {
        if (mDataType.equals("DOUBLE")) {
            return ServiceParameterType.DOUBLE;
        } else if (mDataType.equals("FLOAT")) {
            return ServiceParameterType.FLOAT;
        } else if (mDataType.equals("DECIMAL")) {
            return ServiceParameterType.DECIMAL;
        } else if (mDataType.equals("INTEGER")) {
            return ServiceParameterType.INTEGER;
        } else if (mDataType.equals("DATETIME")) {
            return ServiceParameterType.DATETIME;
        } else if (mDataType.equals("DATE")) {
            return ServiceParameterType.DATE;
        } else if (mDataType.equals("TIME")) {
            return ServiceParameterType.TIME;
        } else if (mDataType.equals("BOOLEAN")) {
            return ServiceParameterType.BOOLEAN;
        }
        return ServiceParameterType.STRING;
    }

    public void setDataType(String pDataType) {
        mDataType = pDataType;
    }

    public boolean isRichText() {
        return mIsRichText;
    }

    /**
     * Set separately from the data type; neither constructor sets it from the type name, so they
     * both start it as false.
     */
    public void setIsRichText(boolean pIsRichText) {
        mIsRichText = pIsRichText;
    }

}
