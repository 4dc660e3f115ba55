package ca.welmeto.indes.sd;

import java.util.function.Supplier;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class Variable<T> {

    @Getter
    @NonNull
    private String name;

    @NonNull
    private Supplier<T> formula;

    /**
     * -1.0 means nothing is cached yet, so a first cache at time 0 is accepted.
     */
    @Getter
    private double previousTime = -1.0;
    @Getter
    private T previousValue = null;

    // FIXME A rolling cache would also work - this is a hack for owning default values for Numeric flows
    protected void cachePreviousValue(double time, @NonNull T value) {
        // An equal time overwrites the cached value; only an earlier time is rejected.
        if (time < previousTime) {
            throw new IllegalArgumentException(String.format(
                "Provided time (%s) must be after the previously cached time (%s)",
                time, previousTime));
        }
        previousTime = time;
        previousValue = value;
    }

    /**
     * Evaluates the formula on every call; previousValue is not consulted.
     */
    protected T get() {
        return formula.get();
    }
}
