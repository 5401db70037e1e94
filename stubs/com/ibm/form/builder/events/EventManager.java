// Stand-in for the forms platform (not its real code): the builder's event manager.
package com.ibm.form.builder.events;

import com.ibm.form.builder.service.events.IEventEmitter;

public class EventManager implements IEventEmitter {
}
