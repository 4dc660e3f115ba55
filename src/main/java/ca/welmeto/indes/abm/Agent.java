/*
 * Groups an agent's statecharts, numeric SD diagrams, populations and DES diagrams, each keyed by
 * name and all built on the engine passed at construction. start calls the onBeforeStart hook,
 * then starts statecharts, then SD diagrams, then DES diagrams. The maps keep insertion order, so
 * each group starts in the order it was added. Adding under a name already present replaces the
 * earlier entry.
 */
package ca.welmeto.indes.abm;

import ca.welmeto.indes.Engine;
import ca.welmeto.indes.Event;
import ca.welmeto.indes.des.DESDiagram;
import ca.welmeto.indes.sd.SDDiagram;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Implements an agent
 *
 */
public class Agent {
    private final Engine engine;
	private Map<String,Statechart> statecharts = new LinkedHashMap<>();
	private Map<String, SDDiagram<Double>> numericSDDiagrams = new LinkedHashMap<>();
	private Map<String, LinkedHashSet<Agent>> populations = new LinkedHashMap<>();
	private Map<String, DESDiagram<?>> desDiagrams = new LinkedHashMap<>();

	public Statechart addStatechart(String name) {
		statecharts.put(name, new Statechart(engine, name));
		return statecharts.get(name);
	}

	public SDDiagram<Double> addSDDiagram(String name, double dt) {
		numericSDDiagrams.put(name, SDDiagram.Numeric(engine, name, dt, 0.0));
		return numericSDDiagrams.get(name);
	}

	public SDDiagram<?> getNumericSDDiagram(String name) {
		return numericSDDiagrams.get(name);
	}

	public final void start() {
		onBeforeStart();
		statecharts.values().forEach(Statechart::start);
		numericSDDiagrams.values().forEach(SDDiagram::start);
		desDiagrams.values().forEach(DESDiagram::start);
	}

	protected void onBeforeStart() {}

	public void addPopulation(String name) {
		populations.put(name, new LinkedHashSet<>());
	}

	/**
	 * Schedules the action at the absolute simulation time given, not at a time relative to now.
	 */
	public void addEvent(double time, Consumer<Event> action) {
		this.engine.addEvent(new Event(time, action));
	}

	@SuppressWarnings("unchecked") // We give you what you asked for
	public <T> DESDiagram<T> addDESDiagram(Class<T> clazz, String name) {
		desDiagrams.put(name, new DESDiagram<T>(name, engine));
		return (DESDiagram<T>) desDiagrams.get(name);
	}

	public Agent(Engine engine) {
        this.engine = engine;
    }

	public Engine getEngine() {
		return engine;
	}

}
