/*
 * Builds system-dynamics diagrams of stocks, flows and variables on an agent. The engine steps
 * them with Euler integration at a fixed step, and the tests read values back by name. The second
 * test covers names that are refused.
 */
package ca.welmeto.indes.sd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ca.welmeto.indes.Engine;
import ca.welmeto.indes.abm.Agent;

import org.junit.jupiter.api.Test;

class SDDiagramTest {
    private final Engine engine = new Engine();
    private final Agent agent = new Agent(engine);

    @Test
    void integratesStocksFlowsAndVariablesByEulerSteps() {
        engine.setRoot(agent);
        // A step of 0.1 means runUntil(1.0) takes ten steps.
        SDDiagram<Double> sd = agent.addSDDiagram("water", 0.1);
        sd.addStock("tank", 100.0).addStock("drained", 0.0).addStock("barrel", 0.0)
          .addVariable("total", () -> sd.get("tank") + sd.get("drained"));
        sd.addFlow("drain").from("tank").to("drained").at((tank, drained) -> tank * 0.1);
        sd.addFlow("rain").fromVoid().to("barrel").at((v, barrel) -> 2.0);
        sd.addFlow("leak").from("barrel").toVoid().at((barrel, v) -> 1.0);
        sd.updateStock("barrel", barrel -> barrel + 5.0);

        engine.start();
        engine.runUntil(1.0);

        // The drain takes 10% of the tank per unit of time, which is 1% per step, so after ten
        // steps the tank holds 100 times 0.99 to the power of 10.
        assertEquals(100.0 * Math.pow(0.99, 10), sd.get("tank"), 1e-9);
        // What drains out of the tank goes into drained, so the variable's total stays at 100.
        assertEquals(100.0, sd.get("total"), 1e-9);
        // The barrel starts at 0, gains 5 from updateStock, then gains 2 and loses 1 per unit of
        // time: 5 + 1.0 = 6.
        assertEquals(6.0, sd.get("barrel"), 1e-9);
        // A flow reports the rate of the last step, taken from the amounts at that step's start.
        assertEquals(10.0 * Math.pow(0.99, 9), sd.get("drain"), 1e-9);
    }

    @Test
    void refusesDuplicateNamesUnknownStocksFlowsWithoutStocksAndUnknownNames() {
        SDDiagram<Double> sd = agent.addSDDiagram("errors", 1.0);
        sd.addStock("tank", 1.0);

        // The tests refuse, in turn: a variable reusing a stock's name, a flow from an unknown
        // stock, an update to an unknown stock, a flow with no stock at either end, and a read of
        // an unknown name.
        assertThrows(IllegalArgumentException.class, () -> sd.addVariable("tank", () -> 0.0));
        assertThrows(IllegalArgumentException.class, () -> sd.addFlow("out").from("pond").toVoid().at((a, b) -> 0.0));
        assertThrows(IllegalArgumentException.class, () -> sd.updateStock("pond", x -> x));
        assertThrows(IllegalArgumentException.class, () -> sd.addFlow("none").fromVoid().toVoid().at((a, b) -> 0.0));
        assertThrows(IllegalArgumentException.class, () -> sd.get("pond"));
    }
}
