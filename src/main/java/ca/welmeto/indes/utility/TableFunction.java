/*
 * Contract for a function of one double that is looked up from a table.
 */
package ca.welmeto.indes.utility;

public interface TableFunction {
    double get(double x);
}
