// Stand-in for the forms platform (not its real code): what a business object handler is made from.
package com.ibm.form.nitro.service.data;

public interface IBusinessObjectHandlerTemplate {
}
