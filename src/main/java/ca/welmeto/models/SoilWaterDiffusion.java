/*
 * Models water moving down through a column of eight soil layers as an agent's stock-and-flow
 * diagram. onBeforeStart builds the layers and starts the top one wet and the rest dry. It adds
 * percolation from each layer to the next, using a loam conductivity table, plus evaporation from
 * the top layer and uptake and runoff outflows that carry zero. main runs the model alone for a
 * year with weekly prints and reports wall-clock time. CanolaBlock reads the same diagram through
 * getWaterDynamics and the public name constants.
 */
package ca.welmeto.models;

import ca.welmeto.indes.Engine;
import ca.welmeto.indes.abm.Agent;
import ca.welmeto.indes.sd.SDDiagram;
import ca.welmeto.indes.utility.LinearInterpolationTableFunction;
import ca.welmeto.indes.utility.TableFunction;

import java.util.function.Function;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class SoilWaterDiffusion extends Agent {
    private final Parameters parameters;

    private SDDiagram<Double> waterDynamics;

    /**
     * Stock names are this prefix plus a layer index from 0 to 7; Topsoil must stay equal to
     * LayerN + 0, or the two would name different stocks.
     */
    public static final String LayerN = "Layer_";
    public static final String Topsoil = "Layer_0";

    public static final String fFlowDownN = "flow down to Layer_";
    public static final String fTopsoilEvaporation = "evaporation";
    public static final String fTopsoilRunoff = "runoff";
    public static final String fRootUptakeN = "root uptake from Layer_";


     public SoilWaterDiffusion(@NonNull Parameters parameters, @NonNull Engine engine){
         super(engine);
         this.parameters = parameters;
    }

    @Override
    public void onBeforeStart(){
        final double Month = 1.0;
        final double Day = Month / 30.0;
        final double Hour = Day / 24.0;
        final double Minute = Hour / 60.0;
        final double Second = Minute / 60.0;
        // Steps are one minute in month units, so dt = 1/43200 and a 364-day run takes about
        // 524,160 steps.
        final double dt = Minute;

        waterDynamics = addSDDiagram("Soil Water Dynamics", dt);

        final int NumLayers = 8;
        // Every percolation rate is divided by LayerDepthCm, so a larger depth slows percolation
        // in proportion.
        final int LayerDepthCm = 5;

        for(int i = 0; i < NumLayers; ++i){
            waterDynamics.addStock(LayerN + i, 0.0);
        }

        // Layer 0 starts at 0.6, the top of both tables; any layer outside 0.0 to 0.6 makes the
        // table lookups throw.
        waterDynamics.updateStock(Topsoil, old -> 0.6);

        TableFunction ConductivityForLoam_XVolumetricWaterContent_YCmPerSecond =
                new LinearInterpolationTableFunction(
                        new double[] {0.0,  0.1,  0.2,  0.3,   0.4,  0.5,  0.6}, //volumetric water content
                        new double[] {0.0, 0.000001, 0.005, 0.01, 0.1,  1.0,  10.0}); //cm per second

        TableFunction DiffusivityForLoam_XVolumetricWaterContent_YCmSquarePerSecond =
                new LinearInterpolationTableFunction(
                        new double[] {0.0,  0.1,  0.2,  0.3,   0.4,  0.5,  0.6},
                        new double[] {0.0, 0.000000000001, 0.00000001, 0.00001, 0.0001,  0.01,  0.05});

        // With the diffusivity term zeroed, the rate is conductivity × 60 / LayerDepthCm. At 0.25
        // the table gives 0.0075, so 0.0075 × 60 / 5 = 0.09; at 0.6 it is 10 × 60 / 5 = 120.
        Function<Double, Double> PercolationRate_CmPM =
                (volumetricWaterContent) -> 0.0 * //the diffusivity term is switched off; only percolation contributes
                        (DiffusivityForLoam_XVolumetricWaterContent_YCmSquarePerSecond.get(volumetricWaterContent) /
                                                 (1.0 / 60.0) * volumetricWaterContent / LayerDepthCm) +
                                                         (ConductivityForLoam_XVolumetricWaterContent_YCmPerSecond.get(volumetricWaterContent) /
                                                                                                 (1.0 / 60.0) / LayerDepthCm);

        // Only layers 0 to 6 get outflows; layer 7 has none, so water that reaches it stays there.
        for(int i = 0; i < NumLayers - 1; ++i) {
            waterDynamics.addFlow(fFlowDownN + i).from(LayerN + (i))
                         .to(LayerN + (i + 1))
                         .at((above, below) -> PercolationRate_CmPM.apply(above));

            waterDynamics.addFlow(fRootUptakeN + i).from(LayerN + (i))
                         .toVoid()
                         .at((layer, v) -> 0.0);
        }

        //evaporation from the soil surface:
        waterDynamics.addFlow(fTopsoilEvaporation).from(Topsoil)
                     .toVoid()
                     .at((topsoil, v) -> topsoil/25.0);

        //downhill runoff out of the system, currently always zero:
        waterDynamics.addFlow(fTopsoilRunoff).from(Topsoil)
                     .toVoid()
                     .at((topsoil, v) -> {
                         if(topsoil > 999999.0) {
                             return 0.0;
                         }
                         return 0.0;
                     });
    }

    public static void main(String[] args)
            throws Throwable {
        Parameters parameters = new Parameters();
        Engine engine = new Engine();

        SoilWaterDiffusion swd = new SoilWaterDiffusion(parameters, engine);
        engine.setRoot(swd);

        System.out.println("Hit enter to start.");
        System.in.read();

        final long start = System.currentTimeMillis();
        engine.start();

        // Engine time is in months, as in onBeforeStart.
        final double Day = 1.0 / 30.0;
        // Same weekly schedule as CanolaBlock: 53 reports, with day * Day converting days to
        // months.
        for(double day = 0; day < 365.0; day += 7.0){
            engine.runUntil(day * Day);

            System.out.println(String.format("[%5.1f] " +
                            "Topsoil: %.5f => %.5f => %.5f => %.5f => %.5f => %.5f => %.5f => %.5f ...",
                    engine.time() / Day,
                    swd.waterDynamics.get(Topsoil), swd.waterDynamics.get(LayerN + 1),
                    swd.waterDynamics.get(LayerN + 2), swd.waterDynamics.get(LayerN + 3),
                    swd.waterDynamics.get(LayerN + 4), swd.waterDynamics.get(LayerN + 5),
                    swd.waterDynamics.get(LayerN + 6), swd.waterDynamics.get(LayerN + 7)));
        }

        final long end = System.currentTimeMillis();
        // Integer division truncates, so 1,999 ms prints as 1 second.
        final long sec = (end - start) / 1000L;

        System.out.println("Took " + sec + " seconds");
    }

    public Parameters getParameters(){return parameters;}

    /**
     * Returns null until onBeforeStart has built the diagram.
     */
    public SDDiagram<Double> getWaterDynamics(){
        return waterDynamics;
    }
}
