/*
 * Holds an org id and value set by callers. The external id is not stored: getExtId always returns
 * null and setExtId discards its argument.
 */
package obmerix.impl.datastore;

import com.ibm.form.nitro.datastore.model.IOrg;

public class DOrg implements IOrg {

 private String mOrgValue;
 private String mOrgId;

 public DOrg() {
  super();
 }

 public String getOrgId() {
  return mOrgId;
 }

 public String getOrgValue() {
  return mOrgValue;
 }

 public String getExtId() {
  return null;
 }

 @Override
 public void setOrgId(String pOrgId) {
  mOrgId = pOrgId;
 }

 public void setExtId(String pExtId) {}

 @Override
 public void setOrgValue(String pOrgValue) {
  mOrgValue = pOrgValue;

 }

}
