/*
 * Tests Traits and TraitsWithValues, which expose an object's methods through interfaces it does
 * not implement, matching them by name and return type. The small interfaces and classes here set
 * up the matches: two label interfaces that differ only in return type, a Point with getX and a
 * String label, and a Box with an Object label.
 */
package ca.welmeto.indes.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TraitsTest {

    public interface HasX {
        int getX();
    }

    /**
     * HasObjectLabel and HasStringLabel differ only in the return type of getLabel, so they test
     * whether return types are checked.
     */
    public interface HasObjectLabel {
        Object getLabel();
    }

    public interface HasStringLabel {
        String getLabel();
    }

    public static class Point {
        private final int x;

        public Point(int x) {
            this.x = x;
        }

        public int getX() {
            return x;
        }

        public String getLabel() {
            return "p" + x;
        }
    }

    public static class Box {
        public Object getLabel() {
            return "box";
        }
    }

    @Test
    void fromAndThenAndInfoOnlyBuildTraitsReadThroughAs() {
        Traits traits = Traits.from(new Point(1));
        assertEquals(1, traits.as(HasX.class).getX());
        // The later object shadows the earlier one.
        assertEquals(2, traits.andThen(new Point(2)).as(HasX.class).getX());

        // infoOnly carries only the type, so the duck-type check passes but a call through it
        // throws.
        Traits info = Traits.infoOnly(HasX.class);
        assertTrue(info.canDuckTypeAs(HasX.class));
        assertThrows(RuntimeException.class, () -> info.as(HasX.class).getX());
    }

    @Test
    void duckTypingAcceptsAWantedSupertypeAndRefusesASubtypeOrAClass() {
        // A String getLabel satisfies an Object return, an Object getLabel does not satisfy a
        // String return, and a class is refused as a target even when the methods match.
        assertTrue(Traits.from(new Point(1)).canDuckTypeAs(HasObjectLabel.class));
        assertFalse(Traits.from(new Box()).canDuckTypeAs(HasStringLabel.class));
        assertFalse(Traits.from(new Point(1)).canDuckTypeAs(Point.class));

        assertTrue(TraitsWithValues.from(new Point(1)).canDuckTypeAs(HasObjectLabel.class));
        assertFalse(TraitsWithValues.from(new Box()).canDuckTypeAs(HasStringLabel.class));
    }

    @Test
    void traitsWithValuesGetsCastsAndDefaults() {
        TraitsWithValues traits = TraitsWithValues.from(new Point(42));

        // get looks up a value by method name, getOrDefault returns the default only for a name
        // that does not exist, and get throws for such a name.
        assertEquals(42, traits.get("getX"));
        assertEquals(42, traits.castAs(HasX.class).getX());
        assertEquals(42, (int) traits.getOrDefault("getX", 0));
        assertEquals(7, (int) traits.getOrDefault("getY", 7));
        assertThrows(IllegalArgumentException.class, () -> traits.get("getY"));
        assertThrows(IllegalArgumentException.class, () -> TraitsWithValues.from(new Box()).castAs(HasStringLabel.class));
    }
}
