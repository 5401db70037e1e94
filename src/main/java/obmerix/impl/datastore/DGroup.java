/*
 * Plain holder for a group's ids, name, type and an extra property. It builds on DMember, which
 * supplies the org id and last-update time. The setters only store values and nothing checks them.
 */
package obmerix.impl.datastore;

import com.ibm.form.nitro.datastore.model.IGroup;

public class DGroup extends DMember implements IGroup {

 private String mExtGroupId;
 private String mGroupName;
 private String mGroupId;
 private int mGroupType;
 private String mExternalProp;

 public DGroup() {
  super();
 }

 public String getExtGroupId() {
  return mExtGroupId;
 }

 @Override
 public void setExtGroupId(String pExtGroupId) {
  this.mExtGroupId = pExtGroupId;
 }

 public String getGroupName() {
  return mGroupName;
 }

 @Override
 public void setGroupName(String pGroupName) {
  mGroupName = pGroupName;
 }

 public String getGroupId() {
  return mGroupId;
 }

 @Override
 public void setGroupId(String pGroupId) {
  mGroupId = pGroupId;
 }

 public int getGroupType() {
  return mGroupType;
 }

 @Override
 public void setGroupType(int pGroupType) {
  mGroupType = pGroupType;
 }

 public String getExternalProp() {
  return mExternalProp;
 }

 public void setExternalProp(String pExternalProp) {
  mExternalProp = pExternalProp;
 }

 /**
  * Overrides DMember's throwing getExtId and answers with mGroupId, so callers of getExtId see
  * whatever setGroupId stored, not the value given to setExtGroupId.
  */
 @Override
 public String getExtId() {
  return mGroupId;
 }

}
