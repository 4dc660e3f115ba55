package ca.welmeto.indes.lang;

import java.util.Optional;
import java.util.function.DoubleSupplier;

/**
 * Monad that represents the amount of money to take processing business.
 */
public class MoneyMonad extends Monad<Monad.None, DoubleSupplier> {

    /**
     * Constructs a MoneyMonad with the given name to be used for the cost.
     *
     * @param moneyParameterName Name of the value to use for the cost.
     */
    public MoneyMonad(String moneyParameterName) {
        // One parameter, typed Number and named by moneyParameterName, so apply can read it as
        // params[0].
        super(new MonadInformation(Traits.infoOnly(DoubleSupplier.class), Optional.of(None.class), Optional.of(DoubleSupplier.class)),
                x -> true,
                new Class[]{
                        Number.class
                },
                new String[]{
                        moneyParameterName
                }
        );
    }

    @Override
    protected Traits apply(Traits in, Object[] params) {
        // params[0] is the single Number parameter declared in the constructor; the supplier
        // converts it to a double each time it is called, not once here.
        return in.andThen((DoubleSupplier) () -> ((Number) params[0]).doubleValue());
    }

    @Override
    public String toString() {
        return String.format("Money(%s)", apply(NoInput));
    }
}
