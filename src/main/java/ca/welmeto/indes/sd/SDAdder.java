/*
 * Applies a rate over a time step to an amount, in either direction.
 */
package ca.welmeto.indes.sd;

public interface SDAdder<T> {
    public T add(T base, T value, double delta);
    public T subtract(T base, T value, double delta);
}
