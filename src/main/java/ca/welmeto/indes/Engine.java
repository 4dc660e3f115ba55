/*
 * Runs a discrete event simulation: events sit in a priority queue ordered by their optional time,
 * and run or runUntil poll them in that order. Before calling an event's process method, the loop
 * sets the clock to that event's time. Events processed this way may add more events, which join
 * the same queue. The root agent is started separately through start, and reset drops every
 * pending event.
 */
package ca.welmeto.indes;

import ca.welmeto.indes.abm.Agent;

import java.util.PriorityQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The discrete event engine
 *
 */
public class Engine {
    private static final Logger log = LoggerFactory.getLogger(Engine.class);
    private double time = 0;
    private Agent root;

    /**
     * Timed events sort before untimed ones, timed events sort by ascending time, and two untimed
     * events compare equal. E.g., times 3.0, none and 1.5 poll as 1.5, then 3.0, then the untimed
     * one.
     */
    private PriorityQueue<Event> events = new PriorityQueue<Event>(1000,
            (A, B) -> {
                if (!A.getWhen().isPresent() && !B.getWhen().isPresent()) {
                    return 0;
                } else if (A.getWhen().isPresent() && !B.getWhen().isPresent()) {
                    return -1;
                } else if (!A.getWhen().isPresent() && B.getWhen().isPresent()) {
                    return 1;
                } else {
                    return Double.compare(A.getWhen().get(), B.getWhen().get());
                }
            });

    public synchronized Engine addEvent(Event e) {
        events.add(e);
        return this;
    }

    public synchronized void runUntil(double when) {
        Event next;
        // Stops at the first event whose time is past the limit or absent, so untimed events are
        // never processed and stay queued.
        while (!events.isEmpty() && events.peek().getWhen().isPresent() && events.peek().getWhen().get() <= when) {
            next = events.poll();
            if (next == null) {
                continue;
            }
            if (!next.isValid()) {
                continue;
            }
            time = next.getWhen().get();
            next.process();
        }
    }

    public synchronized void run() {
        Event next;
        while (!events.isEmpty() && events.peek().getWhen().isPresent()) {
            next = events.poll();
            if (next == null) {
                continue;
            }
            if (!next.isValid()) {
                continue;
            }
            time = next.getWhen().get();
            next.process();
        }
    }

    public double time() {
        return time;
    }

    public synchronized void start() {
        root.start();
    }

    public synchronized void reset() {
        this.time = 0;
        this.root = null;
        events.forEach(e -> e.setValid(false));
        events.clear();
    }

    public void kill() {
        reset();
    }

    public Agent getRoot() {
        return root;
    }

    public void setRoot(Agent root) {
        this.root = root;
    }
}
