// Stand-in for the forms platform (not its real code): emits builder events to listeners.
package com.ibm.form.builder.service.events;

public interface IEventEmitter {
}
