package ca.welmeto.indes.des;

import lombok.NonNull;

import org.jetbrains.annotations.NotNull;

/**
 * DES Block with a single input pipe and single output pipe
 *
 */
public abstract class SingleInputOutputBlock<T> extends Block<T> implements SendsOutput<T> {

    public SingleInputOutputBlock(@NonNull String name, @NonNull DESDiagram<T> des) {
        super(name, des);
    }

    /**
     * Only one output is allowed; a second call throws.
     */
    protected void setOutput(Pipe<T> out) {
        if (getOutputs().isEmpty() == false) {
            throw new IllegalStateException("Output already set for " + this);
        }
        addOutput(out);
    }

    protected Pipe<T> getOutput() {
        // Throws when there is no output, and also when more than one was added through addOutput.
        if (getOutputs().size() != 1) {
            throw new IllegalStateException(String.format("Output to %s not set.", this));
        }
        return getOutputs().get(0);
    }

    /**
     * Pushes the entity
     *
     * @param next packet sent to the block
     */
    @Override
    public final void onReady(Packet<T> next)
    {
        // Final, so subclasses change behaviour only through take; its result picks accept or
        // reject.
        if (take(next.getEntity())) {
            next.accept();
        } else {
            next.reject();
        }
    }

    @Override
    public void onAccepted(@NotNull Packet<T> entity) {
        // Success!
    }

    /**
     * Accepts one entity and passes it back to the pipe.
     * @param entity the entity to accept
     * @return if accepted or not
     */
    protected abstract boolean take(T entity);

    @Override
    public void start() {
        // Becomes the only listener of each input pipe; starting twice throws from listen.
        getInputs().forEach(pipe -> des.listen(this, pipe));
    }
}
