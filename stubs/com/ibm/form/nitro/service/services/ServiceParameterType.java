// Stand-in for the forms platform (not its real code): the data types of a service parameter.
package com.ibm.form.nitro.service.services;

public enum ServiceParameterType {
	STRING, INTEGER, DECIMAL, DOUBLE, FLOAT, BOOLEAN, DATE, TIME, DATETIME, LIST
}
