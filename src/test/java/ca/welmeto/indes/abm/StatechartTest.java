/*
 * Drives agent statecharts on a shared engine and logs transition actions with the engine time at
 * which they fire. One test chains three timeout transitions into a cycle; the other shows that a
 * guard returning false keeps a transition's action from running.
 */
package ca.welmeto.indes.abm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ca.welmeto.indes.Engine;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class StatechartTest {
    private final Engine engine = new Engine();
    private final Agent agent = new Agent(engine);
    private final List<String> log = new ArrayList<>();

    @Test
    void timeoutTransitionsFireAtEntryPlusTimeoutAndChainThroughTheStates() {
        engine.setRoot(agent);
        Statechart chart = agent.addStatechart("light");
        chart.addState("red").addState("green").addState("yellow");
        // Each timeout counts from entry into the source state, giving a 6-unit cycle: green at 2,
        // yellow at 2+3=5, red at 5+1=6, then green at 8, yellow at 11 and red at 12.
        chart.from("red").to("green").onTimeout(2.0, e -> true, e -> log.add("green@" + engine.time()))
             .from("green").to("yellow").onTimeout(3.0, e -> true, e -> log.add("yellow@" + engine.time()))
             .from("yellow").to("red").onTimeout(1.0, e -> true, e -> log.add("red@" + engine.time()));
        chart.setInitialState("red");

        engine.start();
        // The red transition due at exactly 12.0 is in the log, so runUntil includes events at its
        // bound.
        engine.runUntil(12.0);

        assertEquals(List.of("green@2.0", "yellow@5.0", "red@6.0", "green@8.0", "yellow@11.0", "red@12.0"), log);
    }

    @Test
    void aRefusedTransitionDoesNotRunItsAction() {
        engine.setRoot(agent);
        Statechart chart = agent.addStatechart("door");
        chart.addState("closed").addState("open");
        // The guard always returns false, so the timeout fires but the "opened" action never runs.
        chart.from("closed").to("open").onTimeout(1.0, e -> false, e -> log.add("opened"));
        chart.setInitialState("closed");

        engine.start();
        engine.run();

        assertEquals(List.of(), log);
    }
}
