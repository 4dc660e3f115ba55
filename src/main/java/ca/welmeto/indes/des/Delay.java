/*
 * Holds each arriving entity for a time computed from that entity, then sends it on through the
 * block's single output pipe. take records the entity and schedules an event at now plus its
 * delay; that event removes the entity and puts it on the output. E.g., an entity arriving at 5.0
 * with a delay of 2.5 leaves at 7.5.
 */
package ca.welmeto.indes.des;

import ca.welmeto.indes.Event;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

/**
 * Delays entities for a time computed per entity. Dynamic pickup policies (e.g., LIFO, HRRF) not currently supported.
 *
 */
@Slf4j
public class Delay<T> extends SingleInputOutputBlock<T> {
    private int capacity;

    private Set<T> delayPool = new HashSet<>();
    private Function<T, Double> delay;

    public Delay(@NonNull String name, @NonNull DESDiagram<T> des, int capacity, @NonNull Function<T, Double> delay) {
        super(name, des);
        if (capacity <= 0) {
            throw new IllegalArgumentException("Capacity must be positive.");
        }
        this.capacity = capacity;
        this.delay = delay;
    }

    @Override
    public String toString() {
        return "Delay(" + getName() + ")";
    }

    private int getNumberInQueue() {
        return delayPool.size();
    }

    @Override
    protected boolean take(T entity) {
        // A full block throws instead of returning false, so the sender never sees a rejection
        // from here.
        if (getNumberInQueue() >= capacity) {
            throw new IllegalArgumentException(this + " is full.");
        }
        delayPool.add(entity);
        des.addEvent(
            new Event(des.getEngine().time() + delay.apply(entity), e -> {
                delayPool.remove(entity);
                getOutput().put(this, entity);
            })
        );
        return true;
    }

    @Override
    public void onAccepted(@NonNull Packet<T> entity) {
        // Success!
    }

    @Override
    public void onRejected(@NonNull Packet<T> entity) {
    }
}
