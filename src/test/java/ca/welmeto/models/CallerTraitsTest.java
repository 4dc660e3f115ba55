/*
 * Reads traits from objects of classes declared in this test package: an anonymous class, and a
 * lambda produced by a monad subclass.
 */
package ca.welmeto.models;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ca.welmeto.indes.lang.Monad;
import ca.welmeto.indes.lang.Traits;
import ca.welmeto.indes.lang.TraitsWithValues;

import org.junit.jupiter.api.Test;

/**
 * Traits made from objects of a caller's own, non-public classes, outside ca.welmeto.indes.lang.
 */
class CallerTraitsTest {

    public interface HasX {
        int getX();
    }

    /**
     * Seven takes no input and adds a HasX lambda that returns 7.
     */
    static class Seven extends Monad<Monad.None, HasX> {
        Seven() {
            super(Monad.None.class, HasX.class);
        }

        @Override
        protected Traits apply(Traits in, Object[] params) {
            return in.andThen((HasX) () -> 7);
        }
    }

    @Test
    void readsTraitsOfACallersAnonymousClassesAndLambdas() {
        // The anonymous class does not implement HasX, so getX can be reached only by matching its
        // name.
        Object seven = new Object() {
            public int getX() {
                return 7;
            }
        };

        assertEquals(7, Traits.from(seven).as(HasX.class).getX());
        assertEquals(7, TraitsWithValues.from(seven).get("getX"));
        assertEquals(7, new Seven().apply(Monad.NoInput).as(HasX.class).getX());
    }
}
