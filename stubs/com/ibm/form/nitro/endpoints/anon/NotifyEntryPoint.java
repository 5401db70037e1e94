// Stand-in for the forms platform (not its real code): the org service "notify".
package com.ibm.form.nitro.endpoints.anon;

import com.ibm.form.nitro.endpoints.content.ContentEntryPoint;

public class NotifyEntryPoint extends ContentEntryPoint {
}
