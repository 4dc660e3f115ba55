/*
 * Types that take packets override onReady; the inherited default throws for any input.
 */
package ca.welmeto.indes.des;

/**
 * An entity that may accept input
 *
 */
public interface MayAcceptInput<T> {
    default void onReady(Packet<T> next) {
        throw new UnsupportedOperationException(String.format(
            "%s does not support input but was provided %s",
            this,
            next
        ));
    }
}
