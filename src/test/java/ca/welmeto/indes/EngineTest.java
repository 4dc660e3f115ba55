/*
 * Exercises the engine's event loop through two independent scenarios, each with a fresh Engine
 * and a log list that the assertions read back. The first adds events out of time order, runs up
 * to a bound, then runs the rest. The second mixes an invalidated event, an untimed event and a
 * listened-to event, and checks which of them run and in what order.
 */
package ca.welmeto.indes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class EngineTest {

    @Test
    void runsEventsInTimeOrderUntilAGivenTimeThenTheRest() {
        Engine engine = new Engine();
        List<String> log = new ArrayList<>();
        // The events are added at times 3, 1, 2, so the a, b, c order in the log can come only
        // from their times; addEvent returns the engine, which lets the calls chain.
        engine.addEvent(new Event(3.0, e -> log.add("c@" + engine.time())))
              .addEvent(new Event(1.0, e -> log.add("a@" + engine.time())))
              .addEvent(new Event(2.0, e -> log.add("b@" + engine.time())));

        // The bound is inclusive: the event at exactly 2.0 runs, while the one at 3.0 waits for
        // the later run().
        engine.runUntil(2.0);
        assertEquals(List.of("a@1.0", "b@2.0"), log);

        engine.run();
        assertEquals(List.of("a@1.0", "b@2.0", "c@3.0"), log);
    }

    @Test
    void skipsInvalidEventsRunsListenersAfterTheActionAndNeverRunsUntimedEvents() {
        Engine engine = new Engine();
        List<String> log = new ArrayList<>();
        Event cancelled = new Event(1.0, e -> log.add("cancelled"));
        cancelled.setValid(false);
        Event event = new Event(2.0, e -> log.add("action"));
        event.onProcessed(e -> log.add("listener"));
        engine.addEvent(cancelled)
              .addEvent(new Event(Optional.empty(), e -> log.add("untimed")))
              .addEvent(event);

        engine.run();
        // Even a bound of Double.MAX_VALUE never reaches the untimed event, and the clock stays at
        // 2.0, the time of the last event that ran.
        engine.runUntil(Double.MAX_VALUE);

        assertEquals(List.of("action", "listener"), log);
        assertEquals(2.0, engine.time());
    }
}
