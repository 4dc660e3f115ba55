package ca.welmeto.indes.des;

import lombok.NonNull;

public abstract class SingleInputBlock<T> extends Block<T> {

    public SingleInputBlock(@NonNull String name, @NonNull DESDiagram<T> des) {
        super(name, des);
    }

    /**
     * Pushes the entity
     *
     * @param next packet sent to the block
     */
    @Override
    public void onReady(Packet<T> next) {

        // True calls the sender's onAccepted; false calls its onRejected.
        if (take(next.getEntity())) {
            next.accept();
        } else {
            next.reject();
        }
    }

    /**
     * Accepts one entity
     * @param entity the entity to accept
     * @return if accepted or not
     */
    protected abstract boolean take(T entity);

    @Override
    public void start() {
        // Becomes the only listener of each input pipe. A pipe that already has a listener throws.
        getInputs().forEach(pipe -> des.listen(this, pipe));
    }
}
