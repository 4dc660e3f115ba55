/*
 * Adds an end date, given as its single LocalDate parameter, to an incoming Rate. The predicate
 * rejects inputs whose properties already duck-type as HasEnd.
 */
package ca.welmeto.indes.lang;

import java.time.LocalDate;
import java.util.Optional;

import lombok.NonNull;

public class EndingMonad extends Monad<Rate, Rate> {

    public EndingMonad(@NonNull String localDateName) {
        super(getDefaultInfo(), (other) -> !other.getProperties().canDuckTypeAs(HasEnd.class),
                new Class<?>[]{LocalDate.class},
                new String[]{localDateName});
    }

    private static MonadInformation<Rate, Rate> getDefaultInfo() {
        Traits traits = Traits.infoOnly(Rate.class, HasEnd.class);
        return new MonadInformation<>(
                traits,
                Optional.of(Rate.class),
                Optional.of(Rate.class)
        );
    }

    @Override
    protected Traits apply(Traits in, Object[] params) {
        // The lambda keeps the params array and casts params[0] on each getEnd call, so a
        // non-LocalDate value fails only then.
        return in.andThen((HasEnd) () -> (LocalDate) params[0]);
    }
}
