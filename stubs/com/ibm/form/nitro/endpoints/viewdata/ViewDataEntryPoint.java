// Stand-in for the forms platform (not its real code): the app service "viewdata".
package com.ibm.form.nitro.endpoints.viewdata;

import com.ibm.form.nitro.endpoints.content.ContentEntryPoint;

public class ViewDataEntryPoint extends ContentEntryPoint {
}
