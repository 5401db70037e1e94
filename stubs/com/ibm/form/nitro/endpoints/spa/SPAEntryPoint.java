// Stand-in for the forms platform (not its real code): the app service "main" that serves single-page applications.
package com.ibm.form.nitro.endpoints.spa;

import com.ibm.form.nitro.endpoints.content.ContentEntryPoint;

public class SPAEntryPoint extends ContentEntryPoint {
}
