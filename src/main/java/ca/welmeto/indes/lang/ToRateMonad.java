/*
 * Turns DoubleSupplier traits into a Rate scaled by a positive multiplier. Inputs already
 * duck-typing as HasTimeAssignment, which every Rate extends, are refused.
 */
package ca.welmeto.indes.lang;

import java.util.function.DoubleSupplier;

public class ToRateMonad extends Monad<DoubleSupplier, Rate> {

    private final double multiplier;

    public ToRateMonad(double multiplier) {
        super(DoubleSupplier.class, Rate.class,
                in -> !in.getProperties().canDuckTypeAs(HasTimeAssignment.class));

        // Zero and negative values throw; NaN passes, since NaN <= 0 is false.
        if (multiplier <= 0) {
            throw new IllegalArgumentException("Multiplier value must be greater than zero.");
        }

        this.multiplier = multiplier;
    }

    @Override
    protected Traits apply(Traits in, Object[] params) {
        return in.andThen(new Rate() {
            @Override
            public double getAsDouble() {
                // The supplier is read on every call: a multiplier of 12 with a supplier value of
                // 2.5 gives 30.0.
                return in.as(DoubleSupplier.class).getAsDouble() * multiplier;
            }
        });
    }
}
