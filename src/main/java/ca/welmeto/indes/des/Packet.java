package ca.welmeto.indes.des;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

/**
 * Represents a chunk of data
 *
 */
@ToString(exclude = "sender")
@RequiredArgsConstructor
public class Packet<T> {
    /**
     * The block that sent the data
     */
    @NonNull @Getter
    protected final SendsOutput<T> sender;

    /**
     * The actual data of the packet
     */
    @NonNull @Getter
    protected final T entity;

    /**
     * Reject the packet
     */
    public void reject() {
        // Hands the packet back to its sender, which decides what rejection means.
        sender.onRejected(this);
    }

    /**
     * Accept the packet
     */
    public void accept() {
        // Hands the packet back to its sender through onAccepted.
        sender.onAccepted(this);
    }
}
