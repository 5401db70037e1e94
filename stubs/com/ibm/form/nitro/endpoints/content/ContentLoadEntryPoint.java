// Stand-in for the forms platform (not its real code): the org service "contentload".
package com.ibm.form.nitro.endpoints.content;

public class ContentLoadEntryPoint {
}
