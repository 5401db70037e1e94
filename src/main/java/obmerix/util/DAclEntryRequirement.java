/*
 * Holds the settings required for one ACL entry: a name, a numeric level, create and delete flags,
 * and separate marks for group, person and internal role.
 */
package obmerix.util;

public class DAclEntryRequirement {
  
  private String mEntryName = null;
  /**
   * Starts at 0 until setEntryLevel is called; the value is stored as given, with no range check.
   */
  private int mEntryLevel = 0;
  private boolean mCanDelete = false;
  private boolean mCanCreate = false;
  /**
   * Group and person are independent flags, so nothing here prevents both being true or both
   * false.
   */
  private boolean mGroup = false;
  private boolean mPerson = false;
  private boolean mInternalRole = false;
  
  public boolean isInternalRole() {
    return mInternalRole;
  }
  public void setInternalRole(boolean pInternalRole) {
    this.mInternalRole = pInternalRole;
  }
  public boolean isGroup() {
    return mGroup;
  }
  public void setGroup(boolean pGroup) {
    this.mGroup = pGroup;
  }
  public boolean isPerson() {
    return mPerson;
  }
  public void setPerson(boolean pPerson) {
    this.mPerson = pPerson;
  }
  public String getEntryName() {
    return mEntryName;
  }
  public void setEntryName(String pEntryName) {
    this.mEntryName = pEntryName;
  }
  public int getEntryLevel() {
    return mEntryLevel;
  }
  public void setEntryLevel(int pEntryLevel) {
    this.mEntryLevel = pEntryLevel;
  }
  public boolean isCanDelete() {
    return mCanDelete;
  }
  public void setCanDelete(boolean pCanDelete) {
    this.mCanDelete = pCanDelete;
  }
  public boolean isCanCreate() {
    return mCanCreate;
  }
  public void setCanCreate(boolean pCanCreate) {
    this.mCanCreate = pCanCreate;
  }
}
