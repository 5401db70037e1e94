/*
 * Extends DApp with two flags recording whether the application's services are exposed for reading
 * and for writing. The constructor passes an existing DApp to the superclass, and both flags start
 * false until set.
 */
package obmerix.impl.datastore;

import com.ibm.form.nitro.datastore.model.IApplicationWithServices;

public class DApplicationWithServices extends DApp implements IApplicationWithServices {
    
    public DApplicationWithServices(DApp pDApp) {

        super(pDApp);
    }
    
    protected boolean mExposeRead;
    protected boolean mExposeWrite;

    public boolean isExposeRead() {

        return mExposeRead;
    }

    public void setExposeRead(boolean pExposeRead) {

        mExposeRead = pExposeRead;
    }

    public boolean isExposeWrite() {

        return mExposeWrite;
    }

    public void setExposeWrite(boolean pExposeWrite) {

        mExposeWrite = pExposeWrite;
    }
}
