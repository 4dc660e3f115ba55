/*
 * A Block with at most one output Pipe: setOutput replaces any existing outputs, and accepted
 * packets are ignored here.
 */
package ca.welmeto.indes.des;

import lombok.NonNull;

import org.jetbrains.annotations.NotNull;

public abstract class SingleOutputBlock<T> extends Block<T> {

    public SingleOutputBlock(@NonNull String name, @NonNull DESDiagram<T> des) {
        super(name, des);
    }

    protected void setOutput(Pipe<T> out) {
        clearOutputs();
        addOutput(out);
    }

    /**
     * Throws unless exactly one output exists, both before setOutput and after outputs were added
     * elsewhere.
     */
    protected Pipe<T> getOutput() {
        if(getOutputs().size() == 1) {
            return getOutputs().get(0);
        } else {
            throw new IllegalStateException(String.format("Output to %s not set.", this));
        }
    }

    @Override
    public void onAccepted(@NotNull Packet<T> entity) {
        // Do nothing.
    }
}
