// Stand-in for the forms platform (not its real code): filters and sorts application lists.
package com.ibm.freedom.service.application;

public class FilterAndSortApplicationService {
}
