/*
 * Tests resource pools on their own and then inside Seize/Release flowcharts. The flowcharts are
 * built with the source and connect helpers from DESDiagramTest. The last test counts processed
 * engine events so it can tell which entities leave a batching priority queue in the same event.
 */
package ca.welmeto.indes.des;

import static ca.welmeto.indes.des.DESDiagramTest.connect;
import static ca.welmeto.indes.des.DESDiagramTest.source;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.welmeto.indes.Engine;
import ca.welmeto.indes.Event;
import ca.welmeto.indes.abm.Agent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ResourcesTest {

    @Test
    void poolReservesReleasesAndRefusesWhatItDoesNotHold() {
        ResourcePool<String> pool = new ResourcePool<String>("tools").add("a").add("b").add("c");
        Object job = new Object();

        // Two units are handed out in the order they were added.
        assertEquals(List.of("a", "b"), pool.reserve(job, 2));
        // The size counts every member, reserved ones included, so it stays at 3.
        assertEquals(3, pool.size());
        assertFalse(pool.hasAvailable(2));
        // Only c is free, so a second job's request for two is refused; so are a count of zero, a
        // release larger than the job holds, and a release by a job that holds nothing.
        assertThrows(IllegalArgumentException.class, () -> pool.reserve(new Object(), 2));
        assertThrows(IllegalArgumentException.class, () -> pool.reserve(job, 0));
        assertThrows(IllegalArgumentException.class, () -> pool.release(job, 3));
        assertThrows(IllegalArgumentException.class, () -> pool.release(new Object(), 1));

        pool.release(job, 2);
        // After the release, c comes before a and b, so the freed units are handed out after the
        // one that stayed free.
        assertEquals(List.of("c", "a", "b"), pool.reserve(job, 3));
    }

    @Test
    void seizeAndReleaseServeEntitiesOneAfterTheOtherWithAPoolOfOne() {
        Engine engine = new Engine();
        Agent agent = new Agent(engine);
        engine.setRoot(agent);
        DESDiagram<Integer> des = agent.addDESDiagram(Integer.class, "service");
        ResourcePool<String> clerk = new ResourcePool<String>("clerk").add("Ann");
        Map<ResourcePool<?>, Integer> one = Map.of(clerk, 1);
        List<String> served = new ArrayList<>();
        // Every entity asks the seize for one clerk from a pool of one, so only one entity at a
        // time can be between seize and release.
        Seize<Integer> seize = new Seize<>("seize", des, 10, e -> one);
        des.addBlock(source(des, 1.0, 1.5, 1.7)).addBlock(seize)
           .addBlock(new Delay<>("serve", des, 10, e -> 1.0))
           .addBlock(new Release<>("release", des, e -> one, e -> seize.tryPush()))
           .addBlock(new Sink<>("sink", des, e -> served.add(e + "@" + engine.time())));
        connect(des, "source", "seize", "serve", "release", "sink");

        engine.start();
        engine.run();

        // Entity 0 seizes at 1.0 and is served until 2.0; entity 1 waits from 1.5, seizes at 2.0
        // and ends at 3.0; entity 2 waits from 1.7 and ends at 4.0.
        assertEquals(List.of("0@2.0", "1@3.0", "2@4.0"), served);
        assertTrue(clerk.hasAvailable(1));
    }

    @Test
    void releaseLetsGoWhenTheEntityHoldsNothingFromAListedPool() {
        Engine engine = new Engine();
        Agent agent = new Agent(engine);
        engine.setRoot(agent);
        DESDiagram<Integer> des = agent.addDESDiagram(Integer.class, "service");
        ResourcePool<String> clerk = new ResourcePool<String>("clerk").add("Ann");
        ResourcePool<String> desk = new ResourcePool<String>("desk").add("front");
        List<Integer> served = new ArrayList<>();
        des.addBlock(source(des, 1.0)).addBlock(new Seize<>("seize", des, 10, e -> Map.of(clerk, 1)))
           .addBlock(new Release<>("release", des, e -> Map.of(clerk, 1, desk, 1), e -> {}))
           .addBlock(new Sink<>("sink", des, served::add));
        connect(des, "source", "seize", "release", "sink");

        engine.start();
        engine.run();

        assertEquals(List.of(0), served);
        assertTrue(clerk.hasAvailable(1));
    }

    @Test
    void batchingPriorityQueueSendsTiedEntitiesTogetherThenTheRestInPriorityOrder() {
        int[] processed = {0};
        // Attaches a counting listener to every event added, so the count read at the sink
        // identifies the event that delivered an entity.
        Engine engine = new Engine() {
            @Override
            public synchronized Engine addEvent(Event e) {
                e.onProcessed(done -> processed[0]++);
                return super.addEvent(e);
            }
        };
        Agent agent = new Agent(engine);
        engine.setRoot(agent);
        DESDiagram<Integer> des = agent.addDESDiagram(Integer.class, "batches");
        boolean[] open = {false};
        // Odd entities come first; entities of one parity tie.
        BatchingPriorityQueue<Integer> queue = new BatchingPriorityQueue<>("queue", des, 10, (a, b) -> b % 2 - a % 2);
        Map<Integer, Integer> deliveredInEvent = new HashMap<>();
        des.addBlock(source(des, 1.0, 2.0, 3.0, 4.0)).addBlock(queue)
           .addBlock(new Gate<>("gate", des, e -> open[0], e -> {}, e -> {}))
           .addBlock(new Sink<>("sink", des, e -> deliveredInEvent.put(e, processed[0])));
        connect(des, "source", "queue", "gate", "sink");
        // All four entities are injected by 4.0 and wait at the closed gate, so the push at 5.0
        // finds the whole set queued.
        agent.addEvent(5.0, e -> {
            open[0] = true;
            queue.tryPush();
        });

        engine.start();
        engine.run();

        assertEquals(4, deliveredInEvent.size());
        // Entities 1 and 3 leave in one event, 0 and 2 leave in another, and the odd pair leaves
        // first.
        assertEquals(deliveredInEvent.get(1), deliveredInEvent.get(3));
        assertEquals(deliveredInEvent.get(0), deliveredInEvent.get(2));
        assertTrue(deliveredInEvent.get(1) < deliveredInEvent.get(0));
    }
}
