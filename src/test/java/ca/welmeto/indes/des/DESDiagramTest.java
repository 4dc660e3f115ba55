/*
 * Builds discrete-event flowcharts of blocks on one agent and follows Integer entities from a
 * source to named sinks, recording each arrival as name:entity@time. The static helpers source and
 * connect are shared with the resources tests. The tests cover a delay line, routing by a
 * decision, a gate that is closed and then reopened, and the errors raised for bad names.
 */
package ca.welmeto.indes.des;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ca.welmeto.indes.Engine;
import ca.welmeto.indes.abm.Agent;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class DESDiagramTest {
    private final Engine engine = new Engine();
    private final Agent agent = new Agent(engine);
    private final DESDiagram<Integer> des = agent.addDESDiagram(Integer.class, "line");
    private final List<String> arrivals = new ArrayList<>();

    /**
     * Injects 0, 1, 2, ... at the given engine times.
     */
    static Source<Integer> source(DESDiagram<Integer> des, double... times) {
        // The counter is a one-element array so the lambdas can change it; the first lambda gives
        // the next injection time, or NaN once every time has been used, and the second advances
        // the counter, so each entity's value equals its index.
        int[] next = {0};
        return new Source<>("source", s -> next[0] < times.length ? times[next[0]] : Double.NaN, s -> next[0]++, des);
    }

    /**
     * Links each name to the one after it with a connection that accepts any entity; n names give
     * n-1 connections, and a single name gives none.
     */
    static void connect(DESDiagram<Integer> des, String... chain) {
        for (int i = 1; i < chain.length; i++) {
            des.addConnection().from(chain[i - 1]).to(chain[i]).acceptingAny();
        }
    }

    private Sink<Integer> sink(String name) {
        return new Sink<>(name, des, e -> arrivals.add(name + ":" + e + "@" + engine.time()));
    }

    @Test
    void entitiesReachTheSinkInOrderAtTheirInjectionTimePlusTheDelay() {
        engine.setRoot(agent);
        // The entities are injected at 1.0, 2.0 and 2.5, and the delay adds 2.5 to each, giving
        // arrivals at 3.5, 4.5 and 5.0. A capacity of 10 lets all three be delayed at once.
        des.addBlock(source(des, 1.0, 2.0, 2.5))
           .addBlock(new Queue<>("queue", des, 10, Optional.empty()))
           .addBlock(new Delay<>("delay", des, 10, e -> 2.5))
           .addBlock(sink("sink"));
        connect(des, "source", "queue", "delay", "sink");

        engine.start();
        engine.run();

        assertEquals(List.of("sink:0@3.5", "sink:1@4.5", "sink:2@5.0"), arrivals);
    }

    @Test
    void decisionSendsEachEntityToTheBlockItSelectsAndRefusesAnUnconnectedOne() {
        engine.setRoot(agent);
        Sink<Integer> even = sink("even");
        Sink<Integer> odd = sink("odd");
        Sink<Integer> stray = sink("stray");
        des.addBlock(source(des, 1.0, 2.0, 3.0, 4.0))
           .addBlock(new Decision<>("decision", des, e -> e == 3 ? stray : e % 2 == 0 ? even : odd))
           .addBlock(even).addBlock(odd).addBlock(stray);
        connect(des, "source", "decision", "even");
        connect(des, "decision", "odd");

        engine.start();
        // Entities 0 to 2 arrive at 1.0 to 3.0, so the bound stops the run before entity 3, which
        // is injected at 4.0.
        engine.runUntil(3.0);
        assertEquals(List.of("even:0@1.0", "odd:1@2.0", "even:2@3.0"), arrivals);

        // Carrying on reaches entity 3, whose chosen block has no connection from the decision, so
        // the run throws.
        assertThrows(IllegalStateException.class, engine::run);
    }

    @Test
    void aGateWhoseCheckFailsKeepsTheEntityBack() {
        engine.setRoot(agent);
        // The flag sits in an array so the gate's check lambda sees the later change.
        boolean[] open = {false};
        Queue<Integer> queue = new Queue<>("queue", des, 10, Optional.empty());
        des.addBlock(source(des, 1.0)).addBlock(queue)
           .addBlock(new Gate<>("gate", des, e -> open[0], e -> {}, e -> {}))
           .addBlock(sink("sink"));
        connect(des, "source", "queue", "gate", "sink");

        engine.start();
        engine.runUntil(2.0);
        assertEquals(List.of(), arrivals);

        // At 3.0 the flag is opened and the queue is pushed again, and entity 0, held since 1.0,
        // reaches the sink at 3.0.
        agent.addEvent(3.0, e -> {
            open[0] = true;
            queue.tryPush();
        });
        engine.run();
        assertEquals(List.of("sink:0@3.0"), arrivals);
    }

    @Test
    void refusesAConnectionToAnUnknownBlockAndASecondBlockOfOneName() {
        des.addBlock(sink("sink"));

        // A connection is refused both for an unknown target and for an unknown source, and a
        // second block is refused when it reuses the name "sink".
        assertThrows(IllegalArgumentException.class, () -> des.addConnection().from("sink").to("nowhere"));
        assertThrows(IllegalArgumentException.class, () -> des.addConnection().from("nowhere"));
        assertThrows(IllegalArgumentException.class, () -> des.addBlock(sink("sink")));
    }
}
