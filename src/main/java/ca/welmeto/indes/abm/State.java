/*
 * Holds a state's name and an active flag that only this package or subclasses can change.
 */
package ca.welmeto.indes.abm;

/**
 * Implements a state within a statechart
 *
 */
public class State {
	private final String name;
	private boolean isActive;

	protected void setActive(boolean value) {
		isActive = value;
	}

	public State(String name) {
		this.name = name;
	}

	public boolean isActive() {
		return isActive;
	}
}
