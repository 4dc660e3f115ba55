/*
 * Base for DES blocks: each has a name, the diagram it belongs to, and ordered lists of incoming
 * and outgoing pipes that the diagram's connection builder fills. Subclasses read the lists only
 * through unmodifiable views and must define start.
 */
package ca.welmeto.indes.des;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import lombok.Getter;
import lombok.NonNull;

/**
 * A DES block, the basic component of a DES diagram
 *
 */
public abstract class Block<T> implements MayAcceptInput<T>, SendsOutput<T> {

    @NonNull
    @Getter
    private final String name;

    @NonNull
    protected final DESDiagram<T> des;

    private List<Pipe<T>> out = new LinkedList<>();
    private List<Pipe<T>> in = new LinkedList<>();

    public abstract void start();

    protected void addInput(@NonNull Pipe<T> pipe) {
        in.add(pipe);
    }

    protected void addOutput(@NonNull Pipe<T> pipe) {
        out.add(pipe);
    }

    protected List<Pipe<T>> getInputs() {
        return Collections.unmodifiableList(in);
    }

    protected void clearOutputs() {
        out.clear();
    }

    protected List<Pipe<T>> getOutputs() {
        return Collections.unmodifiableList(out);
    }

    /**
     * Lombok adds null checks for both parameters, so passing null throws.
     */
    public Block(@NonNull String name, @NonNull DESDiagram<T> des) {
        this.name = name;
        this.des = des;
    }

}
