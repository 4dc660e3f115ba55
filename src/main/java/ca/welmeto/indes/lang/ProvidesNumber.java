/*
 * Supplies one double value through getNumber.
 */
package ca.welmeto.indes.lang;

public interface ProvidesNumber {
    double getNumber();
}
