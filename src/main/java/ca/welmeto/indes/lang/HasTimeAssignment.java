/*
 * Marker whose default reports true; ToRateMonad refuses inputs duck-typing as it.
 */
package ca.welmeto.indes.lang;

public interface HasTimeAssignment {
    default boolean hasTimeAssigned() {
        return true;
    }
}
