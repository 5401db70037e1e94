// Stand-in for the forms platform (not its real code): generates the rule JSON of an application.
package com.ibm.freedom.service.application.generator;

public class RuleJSONGenerator {
}
