/*
 * Describes a typed transformation over Traits. MonadInformation records the output properties and
 * the in and out classes, a predicate decides which upstream monad information is acceptable, and
 * a fixed list of named, typed parameters holds the values passed to apply. Subclasses implement
 * apply(Traits, Object[]), and callers use apply(Traits), which passes this instance's own
 * parameterValues. withParameters builds a ComputableMonad wrapper with a fresh value array,
 * optionally filled at creation, that delegates to this monad's apply.
 */
package ca.welmeto.indes.lang;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import lombok.Data;
import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Monad<A, B> {

    private static final Logger log = LoggerFactory.getLogger(Monad.class);

    /**
     * Set once in the constructor from info.copyMutable(), not from the caller's object.
     */
    private MonadInformation<A, B> info;

    /**
     * A predicate A -> Boolean describing what properties must be true about the monad
     * that will evaluate this Monad that is, what properties must be available from the incoming Monad.
     */
    @NonNull private final Predicate<MonadInformation<?, A>> inPredicate;

    @NonNull private final Class<?>[] parameterTypes;
    @NonNull private final String[] parameterNames;
    /**
     * One slot per parameter type, all null until written by subclasses or
     * ComputableMonad.setParameter.
     */
    protected final Object[] parameterValues;
    /**
     * Maps a parameter index to its precondition; an index with no entry accepts any value.
     */
    private final Map<Integer, ParameterChecker> parameterCheckers = new HashMap<>();

    public Optional<Class<A>> getInType() {
        return getInfo().getInType();
    }

    public Optional<Class<B>> getOutType() {
        return getInfo().getOutType();
    }

    /**
     * An empty set of traits useful for things that do not accept input.
     */
    public static Traits NoInput = Traits.infoOnly(None.class);

    /**
     * Convenience for when the user does not care to define in or out validation (both are implicit from the specified types).
     */
    public Monad(@NonNull Class<A> inType, @NonNull Class<B> outType) {
        // Each convenience constructor uses infoOnly(outType) as the properties and declares both
        // types. It accepts any upstream monad unless a predicate is given.
        this(new MonadInformation<>(Traits.infoOnly(outType), Optional.of(inType), Optional.of(outType)), (x) -> true, new Class<?>[]{}, new String[]{});
    }

    public Monad(@NonNull Class<A> inType, @NonNull Class<B> outType, @NonNull Predicate<MonadInformation<?, A>> inPredicate) {
        this(new MonadInformation<>(Traits.infoOnly(outType), Optional.of(inType), Optional.of(outType)), inPredicate, new Class<?>[]{}, new String[]{});
    }

    public Monad(@NonNull Class<A> inType, @NonNull Class<B> outType, @NonNull Class<?> singleParameterType, @NonNull String singleParameterName) {
        this(new MonadInformation<>(Traits.infoOnly(outType), Optional.of(inType), Optional.of(outType)), (x) -> true, new Class<?>[]{singleParameterType}, new String[]{singleParameterName});
    }

    public Monad(@NonNull Class<A> inType, @NonNull Class<B> outType, @NonNull Predicate<MonadInformation<?, A>> inPredicate, @NonNull Class<?> singleParameterType, @NonNull String singleParameterName) {
        this(new MonadInformation<>(Traits.infoOnly(outType), Optional.of(inType), Optional.of(outType)), inPredicate, new Class<?>[]{singleParameterType}, new String[]{singleParameterName});
    }

    public Monad(
            @NonNull MonadInformation<A, B> info,
            @NonNull Predicate<MonadInformation<?, A>> inPredicate,
            @NonNull Class[] parameterTypes, @NonNull String[] parameterNames) {
        // Names and types are matched by index, so a length mismatch is rejected before any field
        // is set.
        if (parameterTypes.length != parameterNames.length) {
            throw new IllegalArgumentException("Parameter types and names must be equal length.");
        }

        this.info = info.copyMutable();
        this.inPredicate = inPredicate;
        this.parameterTypes = parameterTypes;
        this.parameterNames = parameterNames;
        this.parameterValues = new Object[parameterTypes.length];
    }

    /**
     * The wrapper is built from this monad's information, predicate and parameter descriptions. It
     * has its own value array and an empty checker map, so preconditions registered on this
     * instance are not consulted for its values.
     */
    public ComputableMonad<A, B> withParameters() {
        return new ComputableMonad<A, B>(getInfo(), inPredicate, parameterTypes, parameterNames) {
            @Override
            protected Traits apply(Traits in, Object[] params) {
                return Monad.this.apply(in, this.parameterValues);
            }

            @Override
            public Traits apply(Traits in) {
                return this.apply(in, parameterValues);
            }
        };
    }

    public ComputableMonad<A, B> withParameters(@NonNull Object first, @NonNull Object... others) {
        return new ComputableMonad<A, B>(getInfo(), inPredicate, parameterTypes, parameterNames) {
            {
                // At instantiation time, set the parameters.
                setParameter(0, first);
                // Runs after ComputableMonad's constructor has allocated parameterValues. Values
                // fill indices 0, 1, 2 in order, and a rejected value's message is discarded,
                // leaving its slot null. More values than parameters throws: three values for two
                // parameters fail at index 2.
                for(int i = 0; i < others.length; i++) {
                    setParameter(i + 1, others[i]);
                }
            }

            @Override
            protected Traits apply(Traits in, Object[] params) {
                return Monad.this.apply(in, this.parameterValues);
            }

            @Override
            public Traits apply(Traits in) {
                return this.apply(in, parameterValues);
            }
        };
    }

    protected abstract Traits apply(Traits in, Object[] params);

    /**
     * Applies this Monad using its stored parameter values.
     */
    public Traits apply(Traits in) {
        return this.apply(in, parameterValues);
    }

    /**
     * Only subclasses can register checks; a second call for the same index replaces the first.
     */
    protected final void setParameterPrecondition(int index, @NonNull String userHint, @NonNull Predicate<Object> test){
        checkParameterIndex(index);
        parameterCheckers.put(index, new ParameterChecker(userHint, test));
    }

    protected void checkParameterIndex(int index) {
        // Valid indices run from 0 to length - 1, so with one parameter, index 1 throws.
        if(index < 0 || index >= parameterTypes.length) {
            throw new IllegalArgumentException(String.format("Index out of bounds. Was %s, num params is %s", index, parameterTypes.length));
        }
    }

    /**
     * Only tests the value and stores nothing; it returns the checker's hint when the test fails.
     */
    public final Optional<String> checkInput(int index, Object input) {
        checkParameterIndex(index);

        if(!parameterCheckers.containsKey(index)) {
            return Optional.empty();
        }

        boolean success = parameterCheckers.get(index).test.test(input);
        if(!success) {
            return Optional.of(parameterCheckers.get(index).errorMessage);
        } else {
            return Optional.empty();
        }
    }

    public final MonadInformation<A, B> getInfo() {
        return info;
    }

    @NonNull
    public Predicate<MonadInformation<?, A>> getInPredicate() {
        return inPredicate;
    }

    @NonNull
    public Class<?>[] getParameterTypes() {
        return parameterTypes;
    }

    @NonNull
    public String[] getParameterNames() {
        return parameterNames;
    }

    /**
     * These getters return the internal arrays and map themselves, so writes through them change
     * this monad.
     */
    public Object[] getParameterValues() {
        return parameterValues;
    }

    public Map<Integer, ParameterChecker> getParameterCheckers() {
        return parameterCheckers;
    }

    @Data
    public static class ParameterChecker {
        private final String errorMessage;
        private final Predicate<Object> test;

        public ParameterChecker(String errorMessage, Predicate<Object> test) {
            this.errorMessage = errorMessage;
            this.test = test;
        }
    }

    /**
     * Marker input type: MonadRepo offers monads with in-type None as starting options and
     * excludes them from nextOptions.
     */
    public interface None {

    }
}
