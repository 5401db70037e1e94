/*
 * Base member whose org id is fixed at "1" and whose last update is the current time on every
 * call. Its setters ignore their input, and getExtId throws unless a subclass overrides it.
 */
package obmerix.impl.datastore;

import com.ibm.commons.util.NotImplementedException;
import com.ibm.form.nitro.datastore.model.IMember;

import java.sql.Timestamp;
import java.util.Date;

public class DMember implements IMember {

 public String getOrgId() {
  return "1";
 }

 public void setOrgId(String pOrgId) {
  // ignore this
 }

 public Timestamp getLastUpdate() {
  return new Timestamp((new Date()).getTime());
 }

 public void setLastUpdate(Timestamp pLastUpdate) {
  // ignore this
 }

 public String getExtId() {
  throw new NotImplementedException();
 }

}
