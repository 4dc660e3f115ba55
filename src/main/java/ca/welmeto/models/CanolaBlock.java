/*
 * Agent whose setup creates and starts a soil water model on its own engine. Its main runs the two
 * for a year and prints each soil layer's water content once a week.
 */
package ca.welmeto.models;

import ca.welmeto.indes.Engine;
import ca.welmeto.indes.abm.Agent;
import ca.welmeto.indes.sd.SDDiagram;

import lombok.NonNull;

import static ca.welmeto.models.SoilWaterDiffusion.LayerN;
import static ca.welmeto.models.SoilWaterDiffusion.Topsoil;

public class CanolaBlock extends Agent {
    private final Parameters parameters;
    private SoilWaterDiffusion soil;

    public CanolaBlock(@NonNull Parameters parameters, @NonNull Engine engine){
        super(engine);
        this.parameters = parameters;
    }

    @Override
    public void onBeforeStart(){
        // Until this runs, soil is null, so main reads block.soil only after engine.start().
        soil = new SoilWaterDiffusion(new Parameters(), getEngine());
        soil.start();
    }

    public static void main(String[] args)
            throws Throwable {
        Parameters parameters = new Parameters();
        Engine engine = new Engine();

        CanolaBlock block = new CanolaBlock(parameters, engine);
        engine.setRoot(block);

        System.out.println("Hit enter to start.");
        System.in.read();
        engine.start();

        // Engine time is in months, as in the soil model.
        final double Day = 1.0 / 30.0;
        // Steps of 7 days give 53 reports, days 0 through 364; runUntil takes months, so day 7
        // becomes 7/30 ≈ 0.233.
        for(double day = 0; day < 365.0; day += 7.0){
            engine.runUntil(day * Day);

            // Stock names are LayerN plus an index, and Topsoil is the same stock as LayerN + 0.
            SDDiagram<Double> water = block.soil.getWaterDynamics();
            System.out.println(String.format("[%5.1f] " +
                            "Topsoil: %.5f => %.5f => %.5f => %.5f => %.5f => %.5f => %.5f => %.5f ...",
                    engine.time() / Day,
                    water.get(Topsoil), water.get(LayerN + 1), water.get(LayerN + 2), water.get(LayerN + 3),
                    water.get(LayerN + 4), water.get(LayerN + 5), water.get(LayerN + 6), water.get(LayerN + 7)));
        }
    }

    public Parameters getParameters(){return parameters;}
}
