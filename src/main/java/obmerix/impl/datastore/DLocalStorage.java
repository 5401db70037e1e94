/*
 * Bean for one stored file of an application: its ids, name, raw bytes, content type, author and
 * creation time. All are kept in fields with no checks.
 */
package obmerix.impl.datastore;

import com.ibm.form.nitro.datastore.model.ILocalStorage;

import java.sql.Timestamp;

public class DLocalStorage implements ILocalStorage {
 private String mFileId;
 private String mApplicationId;
 private String mFileName;
 private byte[] mContent;
 private String mContentType;
 private String mAuthorName;
 private Timestamp mCreationTime;

 public DLocalStorage() {
 }

 /**
  * No numeric id is kept: getId always answers -1 and setId discards its argument, so any code
  * relying on the long id sees the same value for every file.
  */
 public long getId() {
  return -1;
 }

 public void setId(long pId) {}

 @Override
 public String getFileId() {
  return mFileId;
 }

 @Override
 public void setFileId(String pFileId) {
  this.mFileId = pFileId;
 }

 @Override
 public String getApplicationId() {
  return mApplicationId;
 }

 @Override
 public void setApplicationId(String pApplicationId) {
  this.mApplicationId = pApplicationId;
 }

 @Override
 public String getFileName() {
  return mFileName;
 }

 @Override
 public void setFileName(String pFileName) {
  this.mFileName = pFileName;
 }

 @Override
 public byte[] getContent() {
  return mContent;
 }

 /**
  * Stores the caller's array itself, so later changes to that array show through getContent.
  */
 @Override
 public void setContent(byte[] pContent) {
  mContent = pContent;
 }

 @Override
 public String getContentType() {
  return mContentType;
 }

 @Override
 public void setContentType(String pContentType) {
  mContentType = pContentType;
 }

 public String getAuthorName() {
  return mAuthorName;
 }

 public void setAuthorName(String pAuthorName) {
  this.mAuthorName = pAuthorName;
 }

 public Timestamp getCreationTime() {
  return mCreationTime;
 }

 public void setCreationTime(Timestamp pCreationTime) {
  this.mCreationTime = pCreationTime;
 }

}
