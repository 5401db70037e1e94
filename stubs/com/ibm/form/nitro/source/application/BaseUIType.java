// Stand-in for the forms platform (not its real code): a user-interface element of a form.
package com.ibm.form.nitro.source.application;

public class BaseUIType {
	String mId;
}
