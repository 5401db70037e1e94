// Stand-in for the forms platform (not its real code): listener told about reminder settings.
package com.ibm.form.nitro.service.config;

public interface IReminderSettingsListener {
}
