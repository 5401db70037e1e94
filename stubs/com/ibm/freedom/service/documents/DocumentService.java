// Stand-in for the forms platform (not its real code): the organization document service.
package com.ibm.freedom.service.documents;

public class DocumentService {
}
