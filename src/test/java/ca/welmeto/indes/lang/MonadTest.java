/*
 * Checks composable monads that build Traits step by step: a money amount, a multiplier into a
 * rate, then start and end dates. It also covers parameters set inside a subclass's constructor,
 * the checks on bad arguments and input types, and a repo that lists which monads may come next in
 * a chain.
 */
package ca.welmeto.indes.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.List;
import java.util.function.DoubleSupplier;

import org.junit.jupiter.api.Test;

class MonadTest {
    private final LocalDate start = LocalDate.of(2024, 1, 1);
    private final LocalDate end = LocalDate.of(2025, 1, 1);

    @Test
    void composedMonadsGiveTheRateStartAndEnd() {
        // 100 multiplied by 12 gives the rate of 1200.0, and the start and end monads add their
        // dates to the same Traits.
        Traits out = new MoneyMonad("cost").withParameters(100)
                .compose(new ToRateMonad(12).withParameters())
                .compose(new StartingMonad("start").withParameters(start))
                .compose(new EndingMonad("end").withParameters(end))
                .apply(Monad.NoInput);

        assertEquals(1200.0, out.as(Rate.class).getAsDouble());
        assertEquals(start, out.as(HasStart.class).getStart());
        assertEquals(end, out.as(HasEnd.class).getEnd());
    }

    /**
     * Sets both of its parameters itself and adds them.
     */
    static class SumMonad extends ComputableMonad<Monad.None, DoubleSupplier> {
        SumMonad(Object first, Object second) {
            // Takes the info from a MoneyMonad, an input predicate that accepts anything, and two
            // Number parameters named a and b, then stores the constructor arguments in those two
            // slots.
            super(new MoneyMonad("a").getInfo(), x -> true, new Class<?>[] {Number.class, Number.class}, new String[] {"a", "b"});
            setParameter(0, first);
            setParameter(1, second);
        }

        @Override
        protected Traits apply(Traits in, Object[] params) {
            // Reading both values as Number lets Integer arguments work.
            double sum = ((Number) params[0]).doubleValue() + ((Number) params[1]).doubleValue();
            return in.andThen((DoubleSupplier) () -> sum);
        }
    }

    @Test
    void storedParametersReachApplyThroughACompositionAndInLaterSlots() {
        // 1+2=3, then times 12 gives 36, so the values stored in the constructor still reach apply
        // after compose.
        Traits composed = new SumMonad(1, 2).compose(new ToRateMonad(12).withParameters()).apply(Monad.NoInput);
        assertEquals(36.0, composed.as(Rate.class).getAsDouble());

        // withParameters(3, 4) replaces the stored zeros, so the sum is 7.
        Traits reset = new SumMonad(0, 0).withParameters(3, 4).apply(Monad.NoInput);
        assertEquals(7.0, reset.as(DoubleSupplier.class).getAsDouble());
    }

    @Test
    void refusesAZeroMultiplierAStartTwiceAndTooManyParameters() {
        assertThrows(IllegalArgumentException.class, () -> new ToRateMonad(0));

        StartingMonad starting = new StartingMonad("start");
        // The start monad accepts the rate monad's output but refuses an input that already has a
        // start.
        assertTrue(starting.getInPredicate().test(new ToRateMonad(12).getInfo()));
        assertFalse(starting.getInPredicate().test(starting.getInfo()));

        // The varargs call receives the date and an array, which makes two parameters, and it is
        // refused.
        assertThrows(IllegalArgumentException.class, () -> starting.withParameters(start, new Object[] {end}));
    }

    @Test
    void repoOffersStartingOptionsThenNextOptionsAfterEachStep() {
        MoneyMonad money = new MoneyMonad("cost");
        ToRateMonad toRate = new ToRateMonad(12);
        StartingMonad starting = new StartingMonad("start");
        EndingMonad ending = new EndingMonad("end");
        MonadRepo repo = new MonadRepo();
        repo.add(money);
        repo.add(toRate);
        repo.add(starting);
        repo.add(ending);

        // Only the money monad can start a chain; after money only the rate can follow; after a
        // rate either date can; after a start only the end; and after an end nothing can.
        assertEquals(List.of(money), repo.getStartingOptions());
        assertEquals(List.of(toRate), repo.nextOptions(money));
        ComputableMonad<Monad.None, Rate> chain = money.withParameters(100).compose(toRate.withParameters());
        assertEquals(List.of(starting, ending), repo.nextOptions(chain));
        chain = chain.compose(starting.withParameters(start));
        assertEquals(List.of(ending), repo.nextOptions(chain));
        assertEquals(List.of(), repo.nextOptions(chain.compose(ending.withParameters(end))));
    }
}
