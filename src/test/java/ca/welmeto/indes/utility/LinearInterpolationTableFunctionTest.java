/*
 * Tests table lookup with straight-line interpolation between points, refusing x outside the table
 * and x values that do not strictly ascend.
 */
package ca.welmeto.indes.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class LinearInterpolationTableFunctionTest {

    @Test
    void looksUpExactAndInterpolatedValuesAndRefusesXOutsideTheTable() {
        TableFunction f = new LinearInterpolationTableFunction(new double[] {0.0, 1.0, 3.0}, new double[] {0.0, 10.0, 30.0});

        assertEquals(10.0, f.get(1.0));
        // 2.0 lies halfway between 1 and 3, so the result is 10 + (2-1)/(3-1) × (30-10) = 20.
        assertEquals(20.0, f.get(2.0), 1e-12);
        assertThrows(IllegalArgumentException.class, () -> f.get(-0.5));
        assertThrows(IllegalArgumentException.class, () -> f.get(3.5));
    }

    @Test
    void refusesXThatIsNotAscending() {
        // The repeated 2.0 is not strictly ascending, so the table is refused.
        assertThrows(IllegalArgumentException.class,
                () -> new LinearInterpolationTableFunction(new double[] {0.0, 2.0, 2.0}, new double[] {0.0, 1.0, 2.0}));
    }
}
