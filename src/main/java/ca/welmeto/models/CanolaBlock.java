package ca.welmeto.models;

import ca.welmeto.indes.Engine;
import ca.welmeto.indes.abm.Agent;

import lombok.NonNull;

public class CanolaBlock extends Agent {
    private final Parameters parameters;
    private SoilWaterDiffusion soil;

    public CanolaBlock(@NonNull Parameters parameters, @NonNull Engine engine){
        super(engine);
        this.parameters = parameters;
    }

    @Override
    public void onBeforeStart(){
        // soil gets a new, empty Parameters, not this block's own, and stays null until
        // onBeforeStart runs.
        soil = new SoilWaterDiffusion(new Parameters(), getEngine());
    }

    public static void main(String[] args)
            throws Throwable {

    }

    public Parameters getParameters(){return parameters;}
}
