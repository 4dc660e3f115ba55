/*
 * Adds a start date, named by the constructor argument, to an incoming Rate. Inputs whose
 * properties already duck-type as HasStart are rejected.
 */
package ca.welmeto.indes.lang;

import java.time.LocalDate;
import java.util.Optional;

import lombok.NonNull;

public class StartingMonad extends Monad<Rate, Rate> {

    public StartingMonad(@NonNull String localDateName) {
        super(getDefaultInfo(), (other) -> !other.getProperties().canDuckTypeAs(HasStart.class),
                new Class<?>[]{LocalDate.class},
                new String[]{localDateName});
    }

    private static MonadInformation<Rate, Rate> getDefaultInfo() {
        Traits traits = Traits.infoOnly(Rate.class, HasStart.class);
        return new MonadInformation<>(
                traits,
                Optional.of(Rate.class),
                Optional.of(Rate.class)
        );
    }

    @Override
    protected Traits apply(Traits in, Object[] params) {
        // The lambda keeps the params array and casts params[0] on each getStart call.
        return in.andThen((HasStart) () -> (LocalDate) params[0]);
    }
}
