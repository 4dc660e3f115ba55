/*
 * Models a statechart as a directed multigraph of named states whose edges are timeout
 * transitions, with each edge id mapped to a supplier that builds that edge's event. Starting a
 * state asks the supplier of every leaving edge for a fresh event timed from the current engine
 * time and schedules them all; whichever is processed first invalidates the whole group. When a
 * transition's test passes, it runs the user action and then starts the target state, which
 * schedules that state's own transitions. The nested Builder offers a from-to-onTimeout chain over
 * addTimeoutTransition.
 */
package ca.welmeto.indes.abm;

import ca.welmeto.indes.Engine;
import ca.welmeto.indes.Event;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.graphstream.graph.Graph;
import org.graphstream.graph.implementations.MultiGraph;

/**
 * Implements a statechart.
 *
 */
@Slf4j
public class Statechart {
	private final String name;
	private String initialState;
    private final Engine engine;
    private Graph graph;
	private Map<String,State> states = new HashMap<>();
	private Map<String,Supplier<Event>> transitions = new HashMap<>();


	public Statechart (Engine engine, String name) {
		this.name = name;
		this.engine = engine;
		this.graph = new MultiGraph(name);
	}

	public Statechart addState(String state) {
		graph.addNode(state);
		states.put(state, new State(state));
		return this;
	}

	public void start() {
		start(initialState);
	}

	/**
	 * Listeners run after the event's action whether or not its test passed, so the first sibling
	 * processed cancels all the others, itself included.
	 */
	private void start(String state) {
		List<Event> events = graph.getNode(state)
				.getLeavingEdgeSet()
				.stream()
				.map(edge -> transitions.get(edge.getId()))
				.map(supplier -> supplier.get())
				.collect(Collectors.toList());
		events.forEach(
			    event -> {
			        event.onProcessed(e -> events
			            .forEach(next -> next.setValid(false))
                    );
                    // Schedule all the next events
			        engine.addEvent(event);
			    }
		);
	}

    public Statechart addTimeoutTransition(
        String A, // From state
        String B, // To state
        double time, // Time until timeout
        Predicate<Event> test, // Additional testing criteria
        Consumer<Event> action // Actual event
    ) {
        // The label serves as both the graph edge id and the transitions key, so two transitions
        // with the same states and an equal action string share one key, and the later supplier
        // replaces the earlier.
        final String label = label(A, B, action.toString());
        Consumer<Event> fullAction = e -> {
            log.info("Testing transition {}", label);
            if (!test.test(e)) {
                log.info("Not doing the transition {}", label);
                
                return;
            }
            log.info("Before {}", label);
            action.accept(e);
            log.info("After {}", label);

            log.info("Starting {}", B);
            start(B);
        };

        // The time is read when the supplier is called, not when the transition is added: a 2.0
        // timeout whose source state is entered at 5.0 fires at 7.0.
        Supplier<Event> event = () -> new Event(Optional.of(engine.time() + time), fullAction);
        boolean Directed = true;
        graph.addEdge(label, A, B, Directed);
        transitions.put(label, event);
    
        return this;
    }

	private String label(String A, String B, String key) {
	    return String.format("%s-%s-%s", A, B, key);
    }

	public Builder.From from(String state) {
	    log.info("New statechart builder. {}", state);
		return new Builder(this).from(state);
	}

	public void setInitialState(String initialState) {
		this.initialState = initialState;

	}

	public String getInitialState() {
		return initialState;
	}

    /**
     * Keeps from and to in its own fields, which the nested From and To instances read when
     * onTimeout adds the transition.
     */
    public class Builder {
        private final Statechart chart;
	    private String from;
        private String to;


        public From from(String state) {
	        log.info("From");
            this.from = state;
            return new From();
        }

	    public Builder(Statechart chart) {
	        this.chart = chart;
        }

        public class From {

            public To to(String state) {
	            log.info("To");
                Builder.this.to = state;
                return new To();
            }

            public class To {
                public Statechart onTimeout(double time, Predicate<Event> test, Consumer<Event> action) {
	                log.info("Before addTimeout, from {} to {} time {}", from, to, time);
	                chart.addTimeoutTransition(from, to, time, test, action);
	                log.info("After addTimeout, chart is {}", chart);
                    return chart;
                }
            }
        }
    }
}
