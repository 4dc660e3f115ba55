/*
 * Represents a named transfer between up to two stocks: it computes its rate from their current
 * amounts and keeps the last value the diagram recorded for it.
 */
package ca.welmeto.indes.sd;

import java.util.Optional;
import java.util.function.BiFunction;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class Flow<T> {

    @Getter
    @NonNull
    private String name;
    @Getter
    @NonNull
    private Optional<Stock<T>> from;
    @Getter
    @NonNull
    private Optional<Stock<T>> to;
    @NonNull
    private BiFunction<T, T, T> rate;

    @Getter
    private double previousTime = -1.0;
    @Getter
    private T previousValue = null;

    // FIXME A rolling cache would also work - this is a hack for owning default values for Numeric flows
    protected void cachePreviousValue(double time, @NonNull T value) {
        // Equal times are allowed, so a flow cached at creation can be recached in the same
        // instant; only going back in time throws.
        if (time < previousTime) {
            throw new IllegalArgumentException(String.format(
                "Provided time (%s) must be after the previously cached time (%s)",
                time, previousTime));
        }
        previousTime = time;
        previousValue = value;
    }

    protected T get() {
        T fromAmount = null;
        if (from.isPresent()) {
            fromAmount = from.get().getAmount();
        }
        T toAmount = null;
        if (to.isPresent()) {
            toAmount = to.get().getAmount();
        }
        // An absent stock passes null for its side, so the rate function must accept null.
        return rate.apply(fromAmount, toAmount);
    }
}
