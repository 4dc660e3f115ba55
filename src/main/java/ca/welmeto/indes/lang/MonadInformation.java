package ca.welmeto.indes.lang;

import java.util.Optional;

import lombok.NonNull;

/**
 * Describes a Monad: the traits it provides and its optional in and out types.
 */
public class MonadInformation<A, B> {

    /**
     * The properties & methods available from this Monad.
     */
    @NonNull private final Traits properties;

    /**
     * The inType provided by this Monad.
     */
    @NonNull private final Optional<Class<A>> inType;

    /**
     * The outType provided by this Monad.
     */
    @NonNull private final Optional<Class<B>> outType;


    /**
     * Returns a MonadInfo combining my properties with those of the next Monad,
     * taking the outType of the next Monad.
     */
    public <C> MonadInformation<A,C> getMutableCompositionInfo(Monad<?, C> next) {
        // Combined traits are this Monad's followed by next's. The in-type stays ours and the
        // out-type becomes next's.
        Traits newProperties = this.properties.andThenWithTraits(next.getInfo().getProperties());
        return new MonadInformation<>(
                newProperties,
                this.inType,
                next.getOutType()
        );
    }

    /**
     * Returns a copy of our MonadInfo with a new outType.
     */
    public <C> MonadInformation<A, C> copyMutable(@NonNull Class<C> newType) {
        // Builds a new Traits object from ours and keeps the in-type, swapping in newType as the
        // out-type.
        return new MonadInformation<>(new Traits(this.properties), this.inType, Optional.of(newType));
    }

    /**
     * Returns a copy of the Monad Info in case contained values are modified in ways that shouldn't be global.
     * @return A mutable copy
     */
    public MonadInformation<A,B> copyMutable() {
        // Builds a new Traits object from ours and keeps both types.
        return new MonadInformation<>(new Traits(this.properties), this.inType, this.outType);
    }

    public MonadInformation(@NonNull Traits properties, @NonNull Optional<Class<A>> inType, @NonNull Optional<Class<B>> outType) {
        this.properties = properties;
        this.inType = inType;
        this.outType = outType;
    }

    @NonNull
    public Traits getProperties() {
        return properties;
    }

    @NonNull
    public Optional<Class<A>> getInType() {
        return inType;
    }

    @NonNull
    public Optional<Class<B>> getOutType() {
        return outType;
    }

    @Override
    public String toString() {
        return "MonadInformation(properties=" + this.getProperties() + ", inType=" + this.getInType() + ", outType=" + this.getOutType() + ")";
    }
}
