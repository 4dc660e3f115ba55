/*
 * Tests Parameters, which stores named values added in code or read from a YAML map and returns
 * them as numbers, text, or any class parsed from YAML.
 */
package ca.welmeto.models;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

class ParametersTest {

    @Test
    void readsNumbersAndTextAddedOrGivenAsYaml() {
        Parameters added = new Parameters().add("rate", 0.5).add("soil", "loam");
        assertEquals(0.5, added.getNumber("rate"));
        assertEquals("loam", added.getString("soil"));

        Parameters yaml = new Parameters("rate: 0.25\nsoil: clay\n");
        assertEquals(0.25, yaml.getNumber("rate"));
        assertEquals("clay", yaml.getString("soil"));
        // A YAML list is not a map, so it is refused.
        assertThrows(RuntimeException.class, () -> new Parameters("- not\n- a map\n"));
    }

    @Test
    void getAsReadsTheValueAsYamlIntoTheClass() {
        // The values are stored as text, and getAs parses them as YAML into the requested class.
        Parameters parameters = new Parameters().add("count", "3").add("sizes", "[1, 2]").add("word", "three");

        assertEquals(3, (Integer) parameters.getAs(Integer.class, "count"));
        // "[1, 2]" parses to a list of the integers 1 and 2.
        assertEquals(List.of(1, 2), parameters.getAs(List.class, "sizes"));
        // "three" is not an integer, so the parse throws.
        assertThrows(RuntimeException.class, () -> parameters.getAs(Integer.class, "word"));
    }
}
