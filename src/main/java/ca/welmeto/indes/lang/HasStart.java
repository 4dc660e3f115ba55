/*
 * Exposes a start date; StartingMonad supplies one from its parameter.
 */
package ca.welmeto.indes.lang;

import java.time.LocalDate;

public interface HasStart {
    LocalDate getStart();
}
