/*
 * Exposes an end date; EndingMonad supplies one from its parameter.
 */
package ca.welmeto.indes.lang;

import java.time.LocalDate;

public interface HasEnd {
    LocalDate getEnd();
}
