/*
 * A minimal IContentMap that stores only the path, CMIS path, content type, length and ETag. Its
 * other properties are fixed: app version 1, CMIS version "1", empty encoding and the desktop
 * environment, and their setters discard what they are given. The org id, app id and locale
 * getters throw NotImplementedException, so a value passed to setOrgId, setAppId or setLocale can
 * never be read back.
 */
package obmerix.impl.datastore;

import com.ibm.form.nitro.datastore.model.IContentMap;
import com.ibm.form.nitro.service.endpoints.RESTEnvironmentEnum;

import org.apache.commons.lang.NotImplementedException;

public class DContentMap implements IContentMap {

    private String mPath;
    private int mLength;
    private String mContentType;
    private String mEtag;
    private String mCmisPath;
    
    /**
     * All stored fields start as null or zero until their setters run.
     */
    public DContentMap() {

    }

    public String getOrgId() {

        throw new NotImplementedException();
    }

    public void setOrgId(String pOrgId) {
        // ignored
    }

    public String getAppId() {
        throw new NotImplementedException();
    }

    public void setAppId(String pUid) {
        // ignored
    }

    public int getAppVersion() {
        // The value is constant: calling setAppVersion(3) and then getAppVersion() still returns
        // 1.
        return 1;
    }

    public void setAppVersion(int pAppVersion) {
        // ignored
    }

    public String getEncoding() {
        
        // The empty string is returned regardless of any value passed to setEncoding.
        return "";
    }

    public void setEncoding(String pEncoding) {
        // ignored
    }

    public String getPath() {

        return mPath;
    }

    public void setPath(String pPath) {

        mPath = pPath;
    }

    public String getLocale() {
        throw new NotImplementedException();
    }

    public void setLocale(String pLang) {
        // ignored
    }

    public String getCmisPath() {

        return mCmisPath;
    }

    public void setCmisPath(String pCmisPath) {

        mCmisPath = pCmisPath;
    }

    public String getCmisVersion() {
        
        return "1";
    }

    public void setCmisVersion(String pVersion) {
        // ignored
    }

    public String getContentType() {
        return mContentType;
    }

    public int getContentLength() {
        // The length is an int, so it cannot represent content longer than Integer.MAX_VALUE
        // bytes.
        return mLength;
    }

    public void setContentLength(int pLength) {
        mLength = pLength;
    }

    public void setContentType(String pContentType) {
        mContentType = pContentType;
    }
    
    public int getEnv() {
        // Always reports the desktop environment
        return RESTEnvironmentEnum.DESKTOP.getIntValue();
    }

    /**
     * The argument is dropped, so getEnv's fixed value cannot be changed.
     */
    public void setEnv(int pIntValue) {
        // ignored
        
    }

    public String getETag() {
        return mEtag;
    }

    public void setETag(String pEtag) {
        mEtag = pEtag;
        
    }
}
