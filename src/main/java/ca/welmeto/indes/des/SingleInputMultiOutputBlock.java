package ca.welmeto.indes.des;

import java.util.function.Function;

import lombok.NonNull;

import org.jetbrains.annotations.NotNull;

/**
 * A DES block with a single input pipe and multiple output pipes.
 *
 */
public abstract class SingleInputMultiOutputBlock<T> extends Block<T> implements SendsOutput<T> {

    /**
     * Picks the destination for each entity. The result must be the receiver of one of this
     * block's output pipes.
     */
    private Function<T, MayAcceptInput<T>> outputSelector;

    public SingleInputMultiOutputBlock(
        @NonNull String name,
        @NonNull DESDiagram<T> des,
        @NonNull Function<T, MayAcceptInput<T>> outputSelector
    ) {
        super(name, des);
        this.outputSelector = outputSelector;
    }

    /**
     * Directs to the output selected
     *
     * @param next packet sent to the block
     */
    @Override
    public final void onReady(Packet<T> next) {
        @NonNull MayAcceptInput<T> output = outputSelector.apply(next.getEntity());
        // Matches by identity against each output pipe's receiver, so an equal but distinct object
        // does not count.
        if (getOutputs().stream().map(pipe -> pipe.getOut()).anyMatch(out -> out == output) == false) {
            throw new IllegalStateException(
                String.format(
                    "%s was told to direct output to %s but no connection exists between the two.",
                    this,
                    output
                )
            );
        }

        // The upstream packet is accepted or rejected only after the destination has handled its
        // own packet.
        if (take(next.getEntity(), output)) {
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
     * Accepts one entity
     * @param entity the entity to accept
     * @param destination the destination of the entity
     * @return if accepted or not
     */
    protected boolean take(T entity, MayAcceptInput<T> destination) {
        // Calls the destination directly, not through the pipe, with this block as sender. The
        // destination's accept or reject therefore comes back to this block. Always reports
        // success.
        destination.onReady(new Packet<>(this, entity));
        return true;
    }

    @Override
    public void start() {
        getInputs().forEach(pipe -> des.listen(this, pipe));
    }
}
