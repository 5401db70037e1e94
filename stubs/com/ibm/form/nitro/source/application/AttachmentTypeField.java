// Stand-in for the forms platform (not its real code): an attachment data field.
package com.ibm.form.nitro.source.application;

public class AttachmentTypeField extends BaseType {
}
