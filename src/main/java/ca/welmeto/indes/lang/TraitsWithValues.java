/*
 * Stores named, typed, zero-argument value suppliers in two maps kept in step by put, and exposes
 * them by name, by iteration, or through an interface proxy. from() fills the maps by reflection,
 * wrapping each public no-arg method of an object so its value is read only when the supplier is
 * called. canDuckTypeAs checks an interface against the recorded types, and castAs runs that check
 * before building a proxy that routes each call to the supplier of the same name.
 */
package ca.welmeto.indes.lang;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.checkerframework.checker.nullness.qual.NonNull;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class TraitsWithValues {

    @FunctionalInterface
    public interface TraitConsumer {
        public abstract void consume(String name, Class type, Supplier value);
    }

    private Map<String, Supplier> suppliers = new HashMap<>();
    private Map<String, Class> types = new HashMap<>();

    /**
     * Copies both maps shallowly: later puts on either instance stay separate, but the Supplier
     * objects themselves are shared.
     */
    public TraitsWithValues(@NonNull TraitsWithValues toCopy) {
        this.suppliers = new HashMap<String, Supplier>(toCopy.suppliers);
        this.types = new HashMap<String, Class>(toCopy.types);
    }

    public static TraitsWithValues from(Object obj) {
        TraitsWithValues ts = new TraitsWithValues();
        // getMethods includes inherited public methods such as getClass, hashCode and toString, so
        // these become traits too.
        Arrays.asList(obj.getClass().getMethods()).forEach(method -> {
            if (method.getParameterCount() == 0) {
                method.trySetAccessible();
                ts.put(method.getName(), method.getReturnType(), () -> {
                    try {
                        return method.invoke(obj);
                    } catch (Throwable t) {
                        // Reflective failures, including a checked exception thrown by the getter,
                        // reach the caller unchecked.
                        throw new RuntimeException(t);
                    }
                });
            }
        });
        return ts;
    }

    public void put(@NonNull String name, @NonNull Class type, @NonNull Supplier value) {
        suppliers.put(name, value);
        types.put(name, type);
    }

    /**
     * Calls the stored Supplier and returns the value it produces.
     */
    public Object get(@NonNull String name) {
        if (!suppliers.containsKey(name)) {
            throw new IllegalArgumentException("Object does not have trait by name " + name);
        }
        return suppliers.get(name).get();
    }

    /**
     * Passes when every public method of the interface is no-arg, known here, and has a return
     * type assignable from its recorded type. An empty interface passes.
     */
    public boolean canDuckTypeAs(@NonNull Class type) {
        if (!type.isInterface()) {
            return false;
        }
        for (int i = 0; i < type.getMethods().length; i++) {
            var next = type.getMethods()[i];
            boolean matches = next.getParameterCount() == 0 && suppliers.containsKey(next.getName()) &&
                next.getReturnType().isAssignableFrom(types.get(next.getName()));
            if (!matches) {
                return false;
            }
        }
        return true;
    }

    public <T> T castAs(@NonNull Class<T> type) {
        if (!canDuckTypeAs(type)) {
            throw new IllegalArgumentException("Cannot cast to " + type);
        }
        // The check above ensures every interface method has a supplier; call arguments are
        // ignored and only the method name is used.
        return type.cast(Proxy.newProxyInstance(ClassLoader.getSystemClassLoader(), new Class[] {type}, (target, method, args) -> {
            return suppliers.get(method.getName()).get();
        }));
    }

    public void forEach(@lombok.NonNull TraitConsumer action) {
        suppliers.keySet()
            .forEach(name -> {
                action.consume(name, types.get(name), suppliers.get(name));
            });
    }

    /**
     * A missing name yields defaultValue through a temporary supplier; a present one is called and
     * its result cast unchecked to T, so a mismatched type fails only where the caller uses the
     * result.
     */
    public <T> T getOrDefault(String name, T defaultValue) {
        return (T) suppliers.getOrDefault(name, () -> defaultValue).get();
    }
}
