// Stand-in for the forms platform (not its real code): content of a page served to the browser.
package com.ibm.form.nitro.service.url;

public abstract class PageContent {
}
