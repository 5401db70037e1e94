// Stand-in for the forms platform (not its real code): the parsed presentation of an application.
package com.ibm.freedom.service.application.parser;

public class Application {
}
