/*
 * Pairs a Rate with optional start and end dates. Its value comes from the wrapped rate, and as a
 * Rate it also reports a time assignment.
 */
package ca.welmeto.indes.lang;

import java.time.LocalDate;
import java.util.Optional;

public class ScheduledRate implements Rate {

    private final Rate rate;
    private final Optional<LocalDate> start;
    private final Optional<LocalDate> end;

    /**
     * Delegates on every call, so the wrapped rate's current value is returned.
     */
    public double getAsDouble() {
        return rate.getAsDouble();
    }

    public ScheduledRate(Rate rate, Optional<LocalDate> start, Optional<LocalDate> end) {
        this.rate = rate;
        this.start = start;
        this.end = end;
    }

    public Rate getRate() {
        return rate;
    }

    public Optional<LocalDate> getStart() {
        return start;
    }

    public Optional<LocalDate> getEnd() {
        return end;
    }
}
