/*
 * Exposes an EventRegistry. Its addEvent is limited to package or subclass code, but getEvents
 * returns the backing list itself.
 */
package ca.welmeto.indes.lang;

import ca.welmeto.indes.Event;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

public interface HasEvents {
    EventRegistry getEvents();

    class EventRegistry {

        private List<Event> events = new ArrayList<>(1);

        protected void addEvent(@NonNull Event e) {
            events.add(e);
        }

        public List<Event> getEvents() {
            return events;
        }
    }
}
