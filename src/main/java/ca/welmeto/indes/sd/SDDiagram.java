/*
 * Builds and steps a stock-and-flow model on a discrete-event Engine, using Euler integration with
 * a fixed step dt. Stocks, flows and variables share one namespace, and flows are added through
 * the nested Builder, which records the endpoints and then calls the private addFlow. start
 * schedules cycleIntegrate one dt ahead. Each run reads every flow against the same stock amounts,
 * applies all changes, caches flow and variable values at the current time, then schedules itself
 * again. The SDAdder supplies the arithmetic, so T need not be numeric.
 */
package ca.welmeto.indes.sd;

import ca.welmeto.indes.Engine;
import ca.welmeto.indes.Event;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@Slf4j
// FIXME Need a formulas for stock-and-flow dynamics with discrete events - can show up in manufacturing diagrams etc.
public class SDDiagram<T> {
    private final Engine engine;
    private final String name;
    private final double dt;
    /**
     * This value is cached for each new flow and variable at creation, so get() of a flow returns
     * a value before the first step.
     */
    private final T t0FlowValue;
    private final SDAdder<T> adder;
    private Map<String, Stock<T>> stocks = new HashMap<>();
    private Map<String, Flow<T>> flows = new HashMap<>();
    private Map<String, Variable<T>> variables = new HashMap<>();

    public SDDiagram(Engine engine, String name, double dt, T t0FlowValue, SDAdder<T> adder) {
        this.engine = engine;
        this.name = name;
        this.dt = dt;
        this.t0FlowValue = t0FlowValue;
        this.adder = adder;
    }

    /**
     * Euler update adds or subtracts value times delta; for example, base 10, rate 2 and dt 0.5
     * give 11 for add and 9 for subtract.
     */
    public static SDDiagram<Double> Numeric(Engine engine, String name, double dt, double t0FlowValue) {
        return new SDDiagram<>(engine, name, dt, t0FlowValue, new SDAdder<Double>() {
            public Double add(Double base, Double value, double delta) {
                return base + value * delta;
            };
            public Double subtract(Double base, Double value, double delta) {
                return base - value * delta;
            };
        });
    }

    public double getDt() {
        return dt;
    }

    /**
     * Rejects a name already used by any element kind, so the lookup order in get() cannot hide
     * one element behind another.
     */
    private void assertUniqueName(String name) {
        if (stocks.containsKey(name)) {
            throw new IllegalArgumentException(String.format("Stock %s already exists.", name));
        }
        if (variables.containsKey(name)) {
            throw new IllegalArgumentException(String.format("Variable %s already exists.", name));
        }
        if (flows.containsKey(name)) {
            throw new IllegalArgumentException(String.format("Flow '%s' already exists.", name));
        }
    }

    public SDDiagram<T> addStock(@NonNull String name, @NonNull T initial) {
        assertUniqueName(name);
        var stock = new Stock<T>(name, initial);
        stocks.put(name, stock);
        return this;
    }

    public SDDiagram<T> addVariable(@NonNull String name, @NonNull Supplier<T> formula) {
        assertUniqueName(name);
        var variable = new Variable<T>(name, formula);
        variables.put(name, variable);

        // Init cache value?
        variable.cachePreviousValue(engine.time(), t0FlowValue);
        return this;
    }

    // For special cases where it needs to be exceptionally bounded
    // FIXME Assert unique name
    public void updateStock(@NonNull String name, @NonNull Function<T, T> newValue) {
        if (!stocks.containsKey(name)) {
            throw new IllegalArgumentException("Unknown stock: " + name);
        }
        // get(name) returns the stock amount here, because the name was checked as a stock above.
        stocks.get(name).setAmount(newValue.apply(get(name)));
    }

    public Builder addFlow(String name) {
        return new Builder(name);
    }

    public void start() {
        // The first integration runs one dt after start, not at the current time; calling start
        // twice schedules two cycles that each reschedule themselves.
        this.engine.addEvent(new Event(Optional.of(this.engine.time() + dt), e -> cycleIntegrate()));
    }

    public void cycleIntegrate() {
        // FIXME This might not be necessary - just call the flows' get(), cache, then apply?
        Map<Stock<T>, Function<T, T>> newAmounts = new HashMap<>();

        // FIXME This needs to be added wholistically - no just-in-time stock access, allows for multiple adds in a single dt if flow has more than one incoming/outgoing

        Map<Flow<T>, T> flowValuesToCache = new HashMap<>();
        // All flow values are read before any stock changes, so every flow in this step sees the
        // same stock amounts.
        flows.values().stream()
            .forEach(flow -> {
                T amount = flow.get();
                flowValuesToCache.put(flow, amount);
            });

        flowValuesToCache.forEach((flow, amount) -> {
            if (flow.getFrom().isPresent()) {
                var from = flow.getFrom().get();
                // Each stock starts with the identity and chains one update per connected flow, so
                // a stock touched by several flows receives all of them; for example, amount 10
                // with outflow 2 and inflow 3 at dt 1 becomes 10 - 2 + 3 = 11.
                newAmounts.putIfAbsent(from, x -> x);
                newAmounts.put(from, newAmounts.get(from).andThen(x -> adder.subtract(x, amount, dt)));
            }
            if (flow.getTo().isPresent()) {
                var to = flow.getTo().get();
                newAmounts.putIfAbsent(to, x -> x);
                newAmounts.put(to, newAmounts.get(to).andThen(x -> adder.add(x, amount, dt)));
            }
        });

        newAmounts.forEach((stock, newAmount) -> {
            // Each chained function is applied once, to the stock's amount from before this step.
            stock.setAmount(newAmount.apply(stock.getAmount()));
        });

        // Caching comes after the stocks are updated, so variables are evaluated against the new
        // amounts while the flow caches keep values computed from the old ones.
        flowValuesToCache.forEach((flow, value) -> flow.cachePreviousValue(this.engine.time(), value));
        variables.values().forEach(variable -> {
            variable.cachePreviousValue(this.engine.time(), variable.get());
        });

        // Reschedules itself, so each run queues the next one a further dt later.
        this.engine.addEvent(new Event(this.engine.time() + dt, e -> cycleIntegrate()));
    }

    /**
     * Stocks are checked first, then flows, then variables; a flow yields the value cached at the
     * last step, while a variable evaluates its formula now.
     */
    public T get(String name) {
        Stock<T> stock = stocks.get(name);
        if (stock != null) {
            return stock.getAmount();
        }
        Flow<T> flow = flows.get(name);
        if (flow != null) {
            return flow.getPreviousValue();
        }
        Variable<T> variable = variables.get(name);
        if (variable != null) {
            return variable.get();
        }
        throw new IllegalArgumentException(String.format("No element '%s' in diagram '%s'", name, this.name));
    }

    /**
     * Fluent steps: from or fromVoid returns From, whose to or toVoid returns To, and at() on
     * either registers the flow. Builder.to leaves from empty.
     */
    public class Builder {
        private final String name;
        private Optional<String> from = Optional.empty();
        private Optional<String> to = Optional.empty();

        public From from(String stock) {
            from = Optional.of(stock);
            return new From();
        }

        public From.To to(String stock) {
            return new From().to(stock);
        }

        public From fromVoid() {
            from = Optional.empty();
            return new From();
        }

        public Builder(String name) {
            this.name = name;
        }

        public class From {
            public To to(String stock) {
                Builder.this.to = Optional.of(stock);
                return new To();
            }
            public To toVoid() {
                Builder.this.to = Optional.empty();
                return new To();
            }

            /**
             * Registers a flow with no to-stock.
             */
            public SDDiagram<T> at(BiFunction<T, T, T> rate) {
                SDDiagram.this.addFlow(Builder.this.name, Builder.this.from, Optional.empty(), rate);
                return SDDiagram.this;
            }

            public class To {
                public SDDiagram<T> at(BiFunction<T, T, T> rate) {
                    SDDiagram.this.addFlow(Builder.this.name, Builder.this.from, Builder.this.to, rate);
                    return SDDiagram.this;
                }
            }

        }

    }

    private void addFlow(@NonNull String name, @NonNull Optional<String> from, @NonNull Optional<String> to, @NonNull BiFunction<T, T, T> rate) {

        assertUniqueName(name);

        // A flow with neither end would change no stock, so it is refused.
        if (!from.isPresent() && !to.isPresent()) {
            throw new IllegalArgumentException("Flows must have at least one stock specified (either from or to)");
        }

        if (from.isPresent() && !stocks.containsKey(from.get())) {
            throw new IllegalArgumentException(String.format("Unknown from-stock '%s'", from.get()));
        }
        if (to.isPresent() && !stocks.containsKey(to.get())) {
            throw new IllegalArgumentException(String.format("Unknown to-stock '%s'", to.get()));
        }

        Optional<Stock<T>> fromStock = Optional.empty();
        if (from.isPresent()) {
            fromStock = Optional.of(stocks.get(from.get()));
        }

        Optional<Stock<T>> toStock = Optional.empty();
        if (to.isPresent()) {
            toStock = Optional.of(stocks.get(to.get()));
        }

        var flow = new Flow<T>(name, fromStock, toStock, rate);

        // Init cache value?
        flow.cachePreviousValue(engine.time(), t0FlowValue);
        flows.put(name, flow);
    }
}
