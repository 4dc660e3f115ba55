package ca.welmeto.indes.lang;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.NonNull;

/**
 * Uses the static inType and the runtime properties of a Monad
 * to determine the possible Monads to apply.
 */
public class MonadRepo {

    /**
     * Raw types so that Monads of any type arguments can be registered together.
     */
    private final List<Monad> monads = new ArrayList<>();

    public void add(@NonNull Monad monad) {
        monads.add(monad);
    }


    public List<Monad> nextOptions(@NonNull Monad A) {
        return nextOptions(A.getInfo());
    }

    /**
     * Candidates come back in registration order and can include A itself if A passes all three
     * filters.
     */
    public List<Monad> nextOptions(@NonNull MonadInformation A) {
        return monads.stream()

                // Filter out any Monad with inType of "None".
                .filter((B) -> !B.getInType().equals(Optional.of(Monad.None.class)))

                // Filter by the ability to call methods from the first.
                .filter((B) -> {
                    // Every registered Monad needs an in-type present; an empty Optional makes
                    // get() throw here and in both getStartingOptions methods.
                    Class<?> bRequirement = (Class<?>) B.getInType().get();
                    Traits aCanProduce = A.getProperties();
                    return aCanProduce.canDuckTypeAs(bRequirement);
                })

                // Filter by the contract contained within the incoming Monad.
                .filter((B) -> B.getInPredicate().test(A))

                .collect(Collectors.toList());
    }

    public List<Monad> getStartingOptions() {
        return monads.stream()
                .filter((A) -> A.getInType().get().equals(Monad.None.class))
                .collect(Collectors.toList());
    }

    /**
     * Keeps starting Monads whose traits can duck-type as outFilter.
     */
    public List<Monad> getStartingOptions(Class outFilter) {
        return monads.stream()
                .filter((A) -> A.getInType().get().equals(Monad.None.class))
                .filter((A) -> A.getInfo().getProperties().canDuckTypeAs(outFilter))
                .collect(Collectors.toList());
    }
}
