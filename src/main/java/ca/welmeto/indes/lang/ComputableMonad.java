/*
 * A Monad whose parameter values can be written after construction, each one checked against any
 * precondition for its index. It can also be chained with another such monad into a single monad
 * that runs both transformations in order.
 */
package ca.welmeto.indes.lang;

import java.util.Optional;
import java.util.function.Predicate;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ComputableMonad<A, B> extends Monad<A, B> {

    private static final Logger log = LoggerFactory.getLogger(ComputableMonad.class);

    public ComputableMonad(@NonNull MonadInformation<A, B> info, @NonNull Predicate<MonadInformation<?, A>> inPredicate,
                           @NonNull Class<?>[] parameterTypes, @NonNull String[]  parameterNames) {
        super(info, inPredicate, parameterTypes, parameterNames);
    }


    /**
     * An out-of-range index throws. A rejected value returns the checker's message and leaves the
     * slot unchanged. An accepted value is stored and yields empty.
     */
    protected final Optional<String> setParameter(int index, @NonNull Object value){
        checkParameterIndex(index);

        // Make sure the in value satisfies the pre-condition.
        Optional<String> maybeError = checkInput(index, value);
        if(maybeError.isPresent()) {
            return maybeError;
        }

        // Set the parameter value.
        parameterValues[index] = value;

        return Optional.empty();
    }

    public <C> ComputableMonad<A, C> compose(@NonNull ComputableMonad<?, C> other) {
        MonadInformation<A, C> info = getInfo().getMutableCompositionInfo(other);

        // The composed monad declares no parameters and ignores params. This monad runs with its
        // own stored values, then other runs through its public apply with its own values.
        return new ComputableMonad<A, C>(info, getInPredicate(), new Class<?>[]{}, new String[]{}) {
            @Override
            protected Traits apply(Traits in, Object[] params) {
                // Evaluate this Monad's transformation.
                Traits interm = ComputableMonad.this.apply(in, ComputableMonad.this.parameterValues);

                // Then, evaluate the next Monad's transformation.
                return other.apply(interm);
            }
        };
    }
}
