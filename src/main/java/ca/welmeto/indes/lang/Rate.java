/*
 * A DoubleSupplier that also carries HasTimeAssignment; isARate defaults to true.
 */
package ca.welmeto.indes.lang;

import java.util.function.DoubleSupplier;

public interface Rate extends DoubleSupplier, HasTimeAssignment {

    default boolean isARate() {
        return true;
    }
}
