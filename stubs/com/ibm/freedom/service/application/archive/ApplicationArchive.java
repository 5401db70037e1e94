// Stand-in for the forms platform (not its real code): an application archive (source and files) being imported or upgraded.
package com.ibm.freedom.service.application.archive;

public class ApplicationArchive {
}
