package obmerix.impl.services.dominoservice;

import obmerix.impl.nl.Messages;

import java.util.Vector;

/**
 * Class uses to represent a Domino View Service Configuration data.
 *
 */
public class DominoServiceConfig implements DominoServiceConstants {

    /**
     * Built in both constructors and never changed by any setter, so every instance carries the
     * same four global columns in the same order.
     */
    private Vector<DominoServiceViewColumn> mGlobalDocColumns;
    private String mServiceId;      // Service identifier used to create this service
    private String mOrigJSONPayload;  // JSON Payload used to create this service
    private String mServer;
    private String mDatabaseName;
    private String mViewName;
    private String mFormName;
    private String mCategoryName;
    private String mServiceType;    // View or Document
    private boolean mIsCategorized;
    private boolean mIsSorted;
    private String mSortKey;
    private String mSortDirection;
    private Vector<DominoServiceViewColumn> mColumns;   // Columns from the view
    private Vector<DominoServiceViewColumn> mDocColumns;   // Document item columns
    private boolean mGenCreate;     // Generate a create document service
    private boolean mGenUpdate;     // Generate an update document service
    private boolean mGenDelete;     // Generate delete document service

    /**
     * Starts with empty names and no columns; the service type stays null until setServiceType is
     * called.
     */
    public DominoServiceConfig() {
        mDatabaseName = "";
        mViewName = "";
        mColumns = new Vector<DominoServiceViewColumn>();
        mDocColumns = new Vector<DominoServiceViewColumn>();
        mGenCreate = false;
        mGenUpdate = false;
        mGenDelete = false;
        mServiceType = null;
        mIsCategorized = false;
        mCategoryName = "";
        mIsSorted = false;
        mSortKey = "";
        mSortDirection = "";
        // Must run in every constructor, since getDocGlobalColumns returns this field without a
        // null check.
        initializeGlobalDocColums();
    }

    public boolean isIsSorted() {
        return mIsSorted;
    }

    /**
     * @param pIsSorted the mIsSorted to set
     */
    public void setIsSorted(boolean pIsSorted) {
        mIsSorted = pIsSorted;
    }

    /**
     * @return the mIsCategorized
     */
    public boolean isIsCategorized() {
        return mIsCategorized;
    }

    /**
     * @param pIsCategorized the mIsCategorized to set
     */
    public void setIsCategorized(boolean pIsCategorized) {
        mIsCategorized = pIsCategorized;
    }

    /**
     * Adds Created, Last_Modified, Notes_URL and Size, in that order, all unsorted and typed
     * through the shared type constants.
     */
    private void initializeGlobalDocColums() {
        mGlobalDocColumns = new Vector<DominoServiceViewColumn>();
        mGlobalDocColumns.add(new DominoServiceViewColumn(
                Messages.DominoData_ServiceConfig_NON_CLF_OUT_Created_Name,
 Messages.DominoData_ServiceConfig_NON_CLF_OUT_Created_Description, DOC_GLOBAL_CREATED_ID,
                TYPE_DATETIME, false));
        mGlobalDocColumns.add(new DominoServiceViewColumn(
                Messages.DominoData_ServiceConfig_NON_CLF_OUT_LastUpdated_Name,
                Messages.DominoData_ServiceConfig_NON_CLF_OUT_LastUpdated_Description, DOC_GLOBAL_LAST_MODIFIED_ID, TYPE_DATETIME, false));
        mGlobalDocColumns.add(new DominoServiceViewColumn(
                Messages.DominoData_ServiceConfig_NON_CLF_OUT_NotesUrl_Name,
                Messages.DominoData_ServiceConfig_NON_CLF_OUT_NotesUrl_Description, GLOBAL_NOTESURL_ID, TYPE_STRING, false));
        mGlobalDocColumns.add(new DominoServiceViewColumn(
                Messages.DominoData_ServiceConfig_NON_CLF_OUT_Size_Name,
                Messages.DominoData_ServiceConfig_NON_CLF_OUT_Size_Description, DOC_GLOBAL_SIZE_ID, TYPE_INTEGER, false));
    }

    /**
     * Unlike the no-argument constructor, this leaves the service type, sorted flag, server and
     * form name at their Java defaults, null or false.
     */
    public DominoServiceConfig(String pDatabaseName,
            String pViewName) {
        mDatabaseName = pDatabaseName;
        mViewName = pViewName;
        mColumns = new Vector<DominoServiceViewColumn>();
        mDocColumns = new Vector<DominoServiceViewColumn>();
        mGenCreate = false;
        mGenUpdate = false;
        mGenDelete = false;

        mIsCategorized = false;
        mCategoryName = "";
        mSortKey = "";
        mSortDirection = "";
        initializeGlobalDocColums();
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
     * @return the mSortKey
     */
    public String getSortKey() {
        return mSortKey;
    }

    /**
     * @param pSortKey the mSortKey to set
     */
    public void setSortKey(String pSortKey) {
        mSortKey = pSortKey;
    }

    /**
     * @return the mGenCreate
     */
    public boolean isGenCreate() {
        return mGenCreate;
    }

    /**
     * @param pGenCreate the mGenCreate to set
     */
    public void setGenCreate(boolean pGenCreate) {
        mGenCreate = pGenCreate;
    }

    /**
     * @return the mGenUpdate
     */
    public boolean isGenUpdate() {
        return mGenUpdate;
    }

    /**
     * @param pGenUpdate the mGenUpdate to set
     */
    public void setGenUpdate(boolean pGenUpdate) {
        mGenUpdate = pGenUpdate;
    }

    /**
     * @return the mGenDelete
     */
    public boolean isGenDelete() {
        return mGenDelete;
    }

    /**
     * @param pGenDelete the mGenDelete to set
     */
    public void setGenDelete(boolean pGenDelete) {
        mGenDelete = pGenDelete;
    }

    /**
     * @return the mServer
     */
    public String getServer() {
        return mServer;
    }

    /**
     * @param pServer the mServer to set
     */
    public void setServer(String pServer) {
        mServer = pServer;
    }

    /**
     * @return the mServiceType
     */
    public String getServiceType() {
        return mServiceType;
    }

    /**
     * @param pServiceType the mServiceType to set
     */
    public void setServiceType(String pServiceType) {
        mServiceType = pServiceType;
    }

    /**
     * @return the mFormName
     */
    public String getFormName() {
        return mFormName;
    }

    /**
     * @param pFormName the mFormName to set
     */
    public void setFormName(String pFormName) {
        mFormName = pFormName;
    }

    /**
     * @return the mCategoryName
     */
    public String getCategoryName() {
        return mCategoryName;
    }

    /**
     * @param pCategoryName the CategoryName to set
     */
    public void setCategoryName(String pCategoryName) {
        mCategoryName = pCategoryName;
    }

    /**
     * @return the mViewName
     */
    public String getViewName() {
        return mViewName;
    }

    /**
     * @param pViewName the mViewName to set
     */
    public void setViewName(String pViewName) {
        mViewName = pViewName;
    }

    /**
     * @return the mDatabaseName
     */
    public String getDatabaseName() {
        return mDatabaseName;
    }

    /**
     * @param pDatabaseName the mDatabaseName to set
     */
    public void setDatabaseName(String pDatabaseName) {
        mDatabaseName = pDatabaseName;
    }

    /**
     * A single sorted column marks the whole config as sorted; removing that column later does not
     * reset the flag.
     */
    public void addColumn(DominoServiceViewColumn pViewColumn) {
        if (pViewColumn.isSorted()) {
            mIsSorted = true;
        }
        mColumns.add(pViewColumn);
    }

    /**
     * Returns the live vector, so changes made by the caller bypass the sorted-flag logic in
     * addColumn.
     */
    public Vector<DominoServiceViewColumn> getColumns() {
        return mColumns;
    }

    public void addDocColumn(DominoServiceViewColumn pDocColumn) {
        mDocColumns.add(pDocColumn);
    }

    public Vector<DominoServiceViewColumn> getDocColumns() {
        return mDocColumns;
    }
    // Global document columns are implicitly available
    public Vector<DominoServiceViewColumn> getDocGlobalColumns() {
        return mGlobalDocColumns;
    }

    /**
     * A separator is added only after text has been written, so a leading null name yields no
     * separator, while a null name later on leaves two commas side by side. For item names "A",
     * null and "B" the result is "A,,B"; no doc columns gives "".
     */
    public String getDocColumnsAsDelimitedString() {
        String cols = "";
        for (int i = 0; i < mDocColumns.size(); i++) {
            String col = mDocColumns.get(i).getItemName();
            if (!cols.isEmpty()) {
                cols += ",";
            }
            if (col != null) {
                cols += col;
            }
        }
        return cols;
    }

    /**
     * Inputs are only the view columns marked sorted, kept in view order, in a new vector on each
     * call; with no sorted columns it is empty.
     */
    public Vector<DominoServiceViewColumn> getInputColumns(){
        Vector<DominoServiceViewColumn> inputCols = new Vector<DominoServiceViewColumn>();

        for (int i = 0; i < mColumns.size(); i++) {
            if (mColumns.get(i).isSorted()) {
                inputCols.add(mColumns.get(i));
            }
        }
        return inputCols;
    }

    /**
     * @return the mServiceId
     */
    public String getServiceId() {
        return mServiceId;
    }

    /**
     * @param pServiceId the mServiceId to set
     */
    public void setServiceId(String pServiceId) {
        mServiceId = pServiceId;
    }

    /**
     * @param pOrigJSONPayload the mOrigJSONPayload to set
     */
    public void setOrigJSONPayload(String pOrigJSONPayload) {
        mOrigJSONPayload = pOrigJSONPayload;
    }

    /**
     * @return the mOrigJSONPayload
     */
    public String getOrigJSONPayload() {
        return mOrigJSONPayload;
    }
}
