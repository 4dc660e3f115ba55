/*
 * Pairs an optional firing time with an action. process runs the action, then each registered
 * listener in the order it was added, all receiving this event. The valid flag lets the engine
 * skip cancelled events.
 */
package ca.welmeto.indes;

import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
public class Event {
    @Getter
    private final Optional<Double> when;

    private final Consumer<Event> what;
    private List<Consumer<Event>> listeners = new LinkedList<>();

    @Getter @Setter
    private boolean isValid = true;

    public Event(double when, Consumer<Event> what) {
        this(Optional.of(when), what);
    }

    public void process() {
        what.accept(this);
        listeners.forEach(next -> next.accept(this));
    }

    public void onProcessed(Consumer<Event> action) {
        listeners.add(action);
    }

    public Event(Optional<Double> when, Consumer<Event> what) {
        this.when = when;
        this.what = what;
    }

}
