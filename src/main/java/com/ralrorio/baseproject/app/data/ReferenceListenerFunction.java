package com.ralrorio.baseproject.app.data;

import com.ralrorio.baseproject.app.Event;

/**
 * Runs its event each time the property it listens to changes (the "listen" function).
 */
public class ReferenceListenerFunction implements PropertyManager.PropertyListener {

    final Event event;

    public ReferenceListenerFunction(Event event) {
        this.event = event;
    }

    @Override
    public void onPropertyReady(String key, Object value) {
        event.execute(null);
    }
}
