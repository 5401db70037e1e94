// Stand-in for the forms platform (not its real code): the org service "login" (login timeout page).
package com.ibm.form.nitro.endpoints.login;

import com.ibm.form.nitro.endpoints.content.ContentEntryPoint;

public class LoginTimeoutEntryPoint extends ContentEntryPoint {
}
