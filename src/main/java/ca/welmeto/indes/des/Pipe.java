/*
 * Connects a sender to one receiver. put wraps the item and its sender in a packet and hands it to
 * the receiver's onReady at once, on the caller's thread, with no buffering.
 */
package ca.welmeto.indes.des;

import java.util.concurrent.LinkedBlockingDeque;

import lombok.Getter;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

/**
 * A DES pipe
 *
 */
@Slf4j
public class Pipe<T> {
    @Getter
    private final MayAcceptInput<T> out;

    private LinkedBlockingDeque<Packet> queue = new LinkedBlockingDeque<>();

    public Pipe(@NonNull MayAcceptInput<T> out) {
        this.out = out;
    }

    public String toString() { return queue.toString(); }

    public void put(@NonNull SendsOutput<T> sender, @NonNull T item) {
        Packet next = new Packet<>(sender, item);
        log.trace("Sending {} to {}", next, out);
        out.onReady(next);
    }

    public void terminate() {
    }

}
